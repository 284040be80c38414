/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written for this
 * project: the items of one row's menu, in the order they are shown.
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
