/*
 * Feeds an expandable list with schedule changes: each ChangeData entry is a group headed by its
 * date, and its Change items are the children. The caller supplies the child layout, and the class
 * name field is filled only for layout_item_changes_2. Both group and child ids are plain
 * positions, matching hasStableIds returning false.
 */
package ru.galvoro.harmony.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.models.ChangeData;

public class ChangesAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<ChangeData> changes;

    /**
     * Layout resource inflated for every child row; it is compared against layout_item_changes_2
     * to decide whether a class name view is filled.
     */
    private int layout_item;

    public ChangesAdapter(Context context, List<ChangeData> changes, int layout_item) {
        this.context = context;
        this.changes = changes;

        this.layout_item = layout_item;
    }

    @Override
    public ChangeData.Change getChild(int groupPosition, int childPosition) {
        return changes.get(groupPosition).getChanges().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so layout parameters on the XML root are not applied.
            convertView = inflater.inflate(layout_item, null);
        }

        TextView textChange = convertView.findViewById(R.id.textChange);

        // Only this layout has textViewClassName read and filled; any other child layout gets just
        // the change text.
        if (layout_item == R.layout.layout_item_changes_2) {
            TextView textViewClassName = convertView.findViewById(R.id.textViewClassName);
            textViewClassName.setText(getChild(groupPosition, childPosition).getClassname());
        }


        textChange.setText(getChild(groupPosition, childPosition).getText());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return changes.get(groupPosition).getChanges().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the date value; getGroupView casts it to String for the header text.
        return changes.get(groupPosition).getDate();
    }

    @Override
    public int getGroupCount() {
        return changes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_item_week_day, null);
        }

        TextView textViewWeekDay = convertView.findViewById(R.id.textViewWeekDay);
        // Sets bold every time the view is bound, recycled headers included.
        textViewWeekDay.setTypeface(null, Typeface.BOLD);
        textViewWeekDay.setText((String) getGroup(groupPosition));


        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every change row is reported selectable, whatever its group or position.
        return true;
    }
}
