/*
 * Shows each student of a FoodTeacher list as a row with the name and a check image. The check
 * state comes from a boolean array that runs parallel to the list, not from the student object.
 * getView inflates a row only once, keeps its views in a ViewHolder stored as the view's tag, and
 * on reuse just rebinds the text and the image. setStatus flips one entry of that array, and the
 * row shows the new image only when the list next redraws it.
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
import ru.galvoro.harmony.models.FoodTeacher;

public class FoodTeacherAdapter extends ArrayAdapter<FoodTeacher.Student> {
    Context context;
    private LayoutInflater mInflater;
    List<FoodTeacher.Student> studentsList;
    /**
     * Indexed by list position, so it must be at least as long as studentsList and must stay
     * aligned with it if the list is reordered.
     */
    boolean status[];

    public FoodTeacherAdapter(Context context, List<FoodTeacher.Student> studentsList, boolean[] status) {
        super(context, 0, studentsList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.studentsList = studentsList;
        this.status = status;
    }

    @Override
    public FoodTeacher.Student getItem(int position) {

        return studentsList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the student's own id, not the position.
        return getItem(i).getStudentId();
    }

    private static class ViewHolder {
        public final ConstraintLayout rootView;
        public final TextView textStudentName;
        public final ImageView checkBoxStudent;

        private ViewHolder(ConstraintLayout rootView, TextView textStudentName, ImageView checkBoxStudent) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            final View view = mInflater.inflate(R.layout.layout_item_food_teacher, parent, false);
            // The cast requires layout_item_food_teacher to have a ConstraintLayout as its root.
            holder = ViewHolder.create((ConstraintLayout) view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FoodTeacher.Student student = getItem(position);

        // A status of 0 appends a fixed suffix to the name, and any other value shows the name
        // alone.
        holder.textStudentName.setText(student.getStudentName() + (student.getStatus()==0 ? " (заявка)" : ""));
        holder.checkBoxStudent.setImageDrawable(status[position] ? getContext().getResources().getDrawable(R.drawable.ic_check_true) : getContext().getResources().getDrawable(R.drawable.ic_check_false));
        return holder.rootView;

    }

    public void setStatus(int pos) {
        // Changes only the array entry and sends no notification, so the caller has to make the
        // list redraw before the new image shows.
        status[pos] = !status[pos];
    }
}
