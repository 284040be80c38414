/*
 * Shows Schedule search results as lesson rows, with the subject followed by its class in
 * brackets, plus the teacher and the room. Rows are inflated once and reused through a ViewHolder
 * kept in the view's tag. On every bind the background is reset. A result on today's weekday is
 * colored by the same lesson-number rule that ScheduleAdapter uses, with values from DataManager,
 * and any other result is cleared so a reused row drops an earlier color.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.models.Schedule;
import ru.galvoro.harmony.utils.DataManager;

public class ScheduleSearchAdapter extends ArrayAdapter<Schedule> {
    Context context;
    private LayoutInflater mInflater;
    List<Schedule> scheduleList;

    public ScheduleSearchAdapter(Context context, List<Schedule> scheduleList) {
        super(context, 0, scheduleList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.scheduleList = scheduleList;
    }

    @Override
    public Schedule getItem(int position) {

        return scheduleList.get(position);
    }

    private static class ViewHolder {
        public final RelativeLayout rootView;
        public final TextView textViewRoom;
        public final TextView textViewNumber;
        public final TextView textViewLesson;
        public final TextView textViewTeacher;

        private ViewHolder(RelativeLayout rootView, TextView textViewRoom, TextView textViewNumber, TextView textViewLesson, TextView textViewTeacher) {
            this.rootView = rootView;
            this.textViewRoom = textViewRoom;
            this.textViewNumber = textViewNumber;
            this.textViewLesson = textViewLesson;
            this.textViewTeacher = textViewTeacher;
        }

        public static ViewHolder create(RelativeLayout rootView) {
            TextView textViewRoom = rootView.findViewById(R.id.textViewRoom);
            TextView textViewNumber = rootView.findViewById(R.id.textViewNumber);
            TextView textViewLesson = rootView.findViewById(R.id.textViewLesson);
            TextView textViewTeacher = rootView.findViewById(R.id.textViewTeacher);
            return new ViewHolder(rootView, textViewRoom, textViewNumber, textViewLesson, textViewTeacher);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            final View view = mInflater.inflate(R.layout.layout_item_lesson, parent, false);
            // The cast requires layout_item_lesson to have a RelativeLayout root, and the holder
            // keeps the four TextViews so reuse skips the lookups.
            holder = ViewHolder.create((RelativeLayout) view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Schedule schedule = getItem(position);

        holder.textViewRoom.setText(schedule.getRoomName());
        holder.textViewNumber.setText(String.valueOf(schedule.getSubjectSeq()));
        // Example: subject Math with class 5A shows as Math [5A].
        holder.textViewLesson.setText(schedule.getSubjectName() + " [" + schedule.getClassName() + "]");
        holder.textViewTeacher.setText(schedule.getTeacherName());

        Date date = new Date();

        // The weekday is compared on getDay's numbering, 0 for Sunday to 6 for Saturday. Results
        // for other days are cleared.
        if (date.getDay() == schedule.getWeekDay()) {
            // Both values are read again for each bound result, using the row view's context.
            int typeBell = DataManager.getTypeBell(holder.rootView.getContext());
            int nextBell = DataManager.getTypeNextBell(holder.rootView.getContext());

            // When getTypeBell returns 0, the result matching getTypeNextBell gets the next-lesson
            // color. Otherwise, a result matching getTypeBell gets the live-lesson color. Example:
            // typeBell 0 and nextBell 4 tint lesson 4, while typeBell 4 gives it the live color
            // instead.
            if (typeBell == 0 && schedule.getSubjectSeq() == nextBell) {
                holder.rootView.setBackground(holder.rootView.getResources().getDrawable(R.drawable.color_next_lesson));
            } else if (schedule.getSubjectSeq() == typeBell) {
                holder.rootView.setBackground(holder.rootView.getResources().getDrawable(R.drawable.color_live_lesson));
            } else holder.rootView.setBackground(null);
        } else holder.rootView.setBackground(null);
        // Returns the holder's root, which is the same view as the recycled convertView when one
        // was given.
        return holder.rootView;

    }
}
