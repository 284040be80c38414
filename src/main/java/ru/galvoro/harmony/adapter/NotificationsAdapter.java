/*
 * Binds notification rows from a database cursor, showing a short date and time, a title and a
 * message. It also tints rows whose id is above a threshold. The threshold is set on the first
 * bindView call from that row's id minus number and then stays fixed for the adapter's life. When
 * number is 0, the tint logic is skipped entirely.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import ru.galvoro.harmony.R;

public class NotificationsAdapter extends ResourceCursorAdapter {

    private int layout;
    private int number;
    /**
     * -1 marks the threshold as not yet set.
     */
    private int lastNumber = -1;

    public NotificationsAdapter(Context context, int layout, Cursor c, int number) {
        super(context, layout, c);
        this.layout = layout;
        this.number = number;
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

        int id_col = cursor.getColumnIndex("_id");
        int title_col = cursor.getColumnIndex("title_notifications");
        int message_col = cursor.getColumnIndex("message_notifications");
        int date_col = cursor.getColumnIndex("date");


        int id = cursor.getInt(id_col);
        String title = cursor.getString(title_col);
        String message = cursor.getString(message_col);


        TextView textDate = view.findViewById(R.id.textDate);
        TextView textTitle = view.findViewById(R.id.textTitle);
        TextView textMessage = view.findViewById(R.id.textMessage);

        Date date = new Date();
        // The column holds seconds. Multiplying by 1000L keeps the product in long range, since
        // for example 1,700,000,000 × 1000 would overflow an int.
        date.setTime(cursor.getInt(date_col) * 1000L);
        textDate.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date));

        // With no title, the message moves into the title view. INVISIBLE hides the message view
        // but keeps its space in the layout.
        if (title == null) {

            textTitle.setText(message);
            textMessage.setVisibility(View.INVISIBLE);

        } else {
            textTitle.setText(title);
            if (message == null) {
                textMessage.setVisibility(View.INVISIBLE);
            } else {
                textMessage.setVisibility(View.VISIBLE);
                textMessage.setText(message);
            }
        }
        if (number != 0) {
            if (lastNumber == -1) {
                // Example: if the first row bound has id 50 and number is 3, the threshold is 47,
                // and rows with ids 48 and above get the tinted background.
                lastNumber = id - number;
            }
            if (id > lastNumber) {
                view.setBackground(view.getResources().getDrawable(R.drawable.color_blue_lighten));

            } else {
                // Clearing the background matters because views are reused, and a recycled tinted
                // row would otherwise stay tinted.
                view.setBackground(null);
            }
        }
    }
}
