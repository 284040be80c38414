/*
 * Binds timetable rows from a cursor, showing the lesson number, the subject, the room, and either
 * the class name or the teacher name depending on the user role passed in. For rows on today's
 * weekday it compares the lesson number with two values from DataManager to pick a background.
 * Every other case clears the background, so recycled views lose any earlier color.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.Date;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.utils.DataManager;

public class ScheduleAdapter extends ResourceCursorAdapter {

    private int layout;
    /**
     * Compared with DataManager.AUTH_TYPE_TEACHER: that role sees the class name in the teacher
     * slot, and every other role sees the teacher name.
     */
    int user_role;

    public ScheduleAdapter(Context context, int layout, Cursor c, int user_role) {
        super(context, layout, c);
        this.layout = layout;
        this.user_role = user_role;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // All six columns must be present in the cursor, since getColumnIndex returns -1 for a
        // name it can't find.
        int seq_col = cursor.getColumnIndex("subject_seq");
        int subject_name_col = cursor.getColumnIndex("subject_name");
        int teacher_name_col = cursor.getColumnIndex("teacher_name");
        int room_name_col = cursor.getColumnIndex("room_name");
        int week_day_col = cursor.getColumnIndex("week_day");
        int class_name_col = cursor.getColumnIndex("class_name");


        int seq = cursor.getInt(seq_col);
        int weekDay = cursor.getInt(week_day_col);
        String subjectName = cursor.getString(subject_name_col);
        String teacherName = cursor.getString(teacher_name_col);
        String roomName = cursor.getString(room_name_col);
        String className = cursor.getString(class_name_col);

        TextView textViewRoom = view.findViewById(R.id.textViewRoom);
        TextView textViewNumber = view.findViewById(R.id.textViewNumber);
        TextView textViewLesson = view.findViewById(R.id.textViewLesson);
        TextView textViewTeacher = view.findViewById(R.id.textViewTeacher);

        textViewNumber.setText(String.valueOf(seq));
        textViewLesson.setText(subjectName);

        if (user_role == DataManager.AUTH_TYPE_TEACHER) {
        textViewTeacher.setText(className);
        } else textViewTeacher.setText(teacherName);

        textViewRoom.setText(roomName);
        // getDay counts 0 for Sunday up to 6 for Saturday, and week_day must use the same
        // numbering. Rows for other days are cleared.
        Date date = new Date();
        //установка цвета урока в зависимости от расписания звонков
        if (date.getDay() == weekDay) {
            // Both values are read again for each bound row rather than once for the whole list.
            int typeBell = DataManager.getTypeBell(view.getContext());
            int nextBell = DataManager.getTypeNextBell(view.getContext());

            // This check comes first. When getTypeBell returns 0, the row whose number equals
            // getTypeNextBell gets the next-lesson color. Otherwise, the row whose number equals
            // getTypeBell gets the live-lesson color. Example: typeBell 0 and nextBell 3 tint
            // lesson 3, while typeBell 2 tints lesson 2.
            if (typeBell == 0 && seq == nextBell) {
                view.setBackground(view.getResources().getDrawable(R.drawable.color_next_lesson));
            } else if (seq == typeBell) {
                view.setBackground(view.getResources().getDrawable(R.drawable.color_live_lesson));
            } else view.setBackground(null);
        } else view.setBackground(null);
    }
}
