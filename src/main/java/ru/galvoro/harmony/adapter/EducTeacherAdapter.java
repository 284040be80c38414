/*
 * Lists EducTeacher entries as rows holding a name and a check icon. The checked state lives in a
 * boolean array shared with the caller, not in the items. Entry i of that array belongs to row i,
 * so the array needs at least as many entries as the list. setStatus flips one entry, but the icon
 * changes only the next time getView binds that row, so callers need to refresh the list after
 * toggling. getItemId returns the entry's student id.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.models.EducTeacher;

public class EducTeacherAdapter extends ArrayAdapter<EducTeacher> {
    Context context;
    private LayoutInflater mInflater;
    List<EducTeacher> studentsList;
    boolean[] status;

    /**
     * Only the array reference is kept, so changes made by the caller and by setStatus are both
     * seen on the next bind.
     */
    public EducTeacherAdapter(Context context, List<EducTeacher> studentsList, boolean[] status) {
        super(context, 0, studentsList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.studentsList = studentsList;
        this.status = status;
    }

    @Override
    public EducTeacher getItem(int position) {
        return studentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getStudentId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_item_food_teacher, parent, false);
            holder = ViewHolder.create((ConstraintLayout) convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EducTeacher item = getItem(position);

        holder.textStudentName.setText(item.getStudentName());

        // Chooses the true or false check drawable from status[position]; an array shorter than
        // the list throws ArrayIndexOutOfBoundsException here.
        holder.checkBoxStudent.setImageDrawable(status[position] ?
                getContext().getResources().getDrawable(R.drawable.ic_check_true) :
                getContext().getResources().getDrawable(R.drawable.ic_check_false));

        return holder.rootView;
    }

    public void setStatus(int itemPosition) {
        // Toggles the entry in place, so false becomes true and true becomes false; an index
        // outside the array throws.
        status[itemPosition] = !status[itemPosition];
    }

    private static class ViewHolder {
        public final TextView textStudentName;
        public final ImageView checkBoxStudent;
        public final ConstraintLayout rootView;

        private ViewHolder(
                ConstraintLayout rootView,
                TextView textStudentName,
                ImageView checkBoxStudent
        ) {
            this.rootView = rootView;
            this.textStudentName = textStudentName;
            this.checkBoxStudent = checkBoxStudent;
        }

        public static ViewHolder create(ConstraintLayout rootView) {
            TextView textStudentName = rootView.findViewById(R.id.textStudentName);
            ImageView checkBoxStudent = rootView.findViewById(R.id.checkBoxStudent);
            return new ViewHolder(rootView, textStudentName, checkBoxStudent);
        }
    }
}
