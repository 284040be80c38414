/*
 * Lists Students as account rows showing the student's name, an account label built from the
 * student id, and a balance with a currency suffix. getView inflates a row only when no recycled
 * view is given, keeps its three TextViews in a ViewHolder set as the view's tag, and rebinds them
 * on each call. Item ids are the student ids, not positions.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.models.Students;

public class StudentsAdapter extends ArrayAdapter<Students> {
    Context context;
    private LayoutInflater mInflater;
    List<Students> studentsList;

    public StudentsAdapter(Context context, List<Students> studentsList) {
        super(context, 0, studentsList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.studentsList = studentsList;
    }

    @Override
    public Students getItem(int position) {

        return studentsList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Uses the same id that the account label shows, so list callbacks that receive an id get
        // the student id directly.
        return getItem(i).getStudent_id();
    }

    private static class ViewHolder {
        public final ConstraintLayout rootView;
        public final TextView textAccountName;
        public final TextView textAccountClass;
        public final TextView textAccountBalance;


        private ViewHolder(ConstraintLayout rootView, TextView textAccountName, TextView textAccountClass,
                           TextView textAccountBalance
        ) {
            this.rootView = rootView;
            this.textAccountName = textAccountName;
            this.textAccountClass = textAccountClass;
            this.textAccountBalance = textAccountBalance;
        }

        public static ViewHolder create(ConstraintLayout rootView) {

            TextView textAccountName = rootView.findViewById(R.id.textAccountName);
            TextView textAccountClass = rootView.findViewById(R.id.textAccountClass);
            TextView textAccountBalance = rootView.findViewById(R.id.textAccountBalance);

            return new ViewHolder(rootView, textAccountName, textAccountClass, textAccountBalance);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            final View view = mInflater.inflate(R.layout.layout_item_childs, parent, false);
            // The cast requires layout_item_childs to have a ConstraintLayout root.
            holder = ViewHolder.create((ConstraintLayout) view);
            view.setTag(holder);
        } else {
            // A reused row carries the holder that was set when it was inflated, so no lookups
            // repeat here.
            holder = (ViewHolder) convertView.getTag();
        }
        Students students = getItem(position);

        holder.textAccountName.setText(students.getStudentName());
        // The id is appended after a fixed label text, so id 1024 shows as that label followed by
        // 1024.
        holder.textAccountClass.setText("Лицевой счет №" + students.getStudent_id());
        // The balance comes before a fixed currency suffix, so a balance of 150 shows as 150
        // followed by the suffix.
        holder.textAccountBalance.setText(students.getBalance() + " руб.");

        return holder.rootView;

    }
}
