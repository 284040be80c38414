/*
 * Binds bell-schedule cursor rows (_id, begin_time, end_time, type) to list items showing a break
 * or lesson title and a formatted time range. The row whose _id matches the id from
 * DataManager.getIdBell gets a highlighted background.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.utils.DataManager;

public class BellAdapter extends ResourceCursorAdapter {

    private int layout;

    public BellAdapter(Context context, int layout, Cursor c) {
        super(context, layout, c);
        this.layout = layout;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int id_col = cursor.getColumnIndex("_id");
        final int begin_time_col = cursor.getColumnIndex("begin_time");
        final int end_time_col = cursor.getColumnIndex("end_time");
        final int type_col = cursor.getColumnIndex("type");

        int id = cursor.getInt(id_col);
        int begin_time = cursor.getInt(begin_time_col);
        int end_time = cursor.getInt(end_time_col);
        int type = cursor.getInt(type_col);

        TextView textTitle = view.findViewById(R.id.textBellTitle);
        TextView textTime = view.findViewById(R.id.textBellTime);

        int idBell = DataManager.getIdBell(view.getContext());

        // Non-matching rows clear the background, so a recycled row that was highlighted earlier
        // does not keep the highlight.
        if (idBell == id)
            view.setBackground(view.getResources().getDrawable(R.drawable.color_blue_lighten));
        else view.setBackground(null);

        // Times are counted in minutes: a begin_time of 505 gives hour 8 and minute 25.
        int hour_begin = begin_time / 60;
        int minute_begin = begin_time % 60;

        int hour_end = end_time / 60;
        int minute_end = end_time % 60;

        String title;

        // Type 0 marks a break; any other type is used as the lesson number, so 3 reads as lesson
        // 3.
        if (type == 0) title = "Перемена";
        else title = "Урок " + type;

        textTitle.setText(title);
        // Values below 10 get a leading zero, so 505 and 550 display as 08:25 - 09:10.
        textTime.setText((hour_begin > 9 ? hour_begin : "0" + hour_begin) + ":" + (minute_begin > 9 ? minute_begin : "0" + minute_begin) + " - " + (hour_end > 9 ? hour_end : "0" + hour_end) + ":" + (minute_end > 9 ? minute_end : "0" + minute_end));
    }
}
