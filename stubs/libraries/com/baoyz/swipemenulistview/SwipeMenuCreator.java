/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), written for this
 * project: SwipeMenuListView calls create once for each row view it makes, to fill that row's menu.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
