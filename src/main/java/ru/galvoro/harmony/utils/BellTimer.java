/*
 * Runs as a timer task that finds the bell-schedule row covering the current minute of the day. It
 * then shows, in the activity's two text views, which lesson or break is going on and how many
 * minutes remain. The database helper, the database and the views are fetched on the first run and
 * reused after that. The cursor is kept in a field so that cancel can close it.
 */
package ru.galvoro.harmony.utils;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.TextView;

import java.util.Date;
import java.util.TimerTask;

import ru.galvoro.harmony.R;

public class BellTimer extends TimerTask{
    private Activity mActivity;
    private DBHelper dbHelper;
    private SQLiteDatabase db;
    private Cursor cursor;
    private TextView textLiveLessin;
    private TextView textLiveTime;

    public BellTimer(Activity activity){
        mActivity = activity;
    }

    @Override
    public void run() {
        try{
            Log.d(DataManager.LOG_TAG, "run: Timer");
            if (dbHelper == null)
                dbHelper = new DBHelper(mActivity);
            if (db == null)
                db = dbHelper.getWritableDatabase();
            if (textLiveLessin == null)
                textLiveLessin = (TextView)mActivity.findViewById(R.id.textLiveLessin);
            if (textLiveTime == null)
                textLiveTime = (TextView)mActivity.findViewById(R.id.textLiveTime);
            Date currentDate = new Date();
            // Minutes since midnight, the unit of the bell table's begin and end columns; 8:30
            // gives 8*60+30 = 510.
            int current_minute = currentDate.getHours()*60 + currentDate.getMinutes();
            // Both bounds are inclusive. At a minute where one row ends and the next begins, both
            // rows match and only the first one read is used.
            cursor = db.query(DBHelper.TABLE_BELL, null, DBHelper.KEY_BEGIN_TIME_BELL + " <= ? AND " + DBHelper.KEY_END_TIME_BELL + " >= ?", new String[] {String.valueOf(current_minute), String.valueOf(current_minute)}, null, null,null);
            String lesson, time;
            if (cursor.moveToFirst()) {
                int type = cursor.getInt(cursor.getColumnIndex(DBHelper.KEY_TYPE));
                // For example, an end of 555 at minute 510 leaves 45.
                int ostalos_vremeni = cursor.getInt(cursor.getColumnIndex(DBHelper.KEY_END_TIME_BELL))-current_minute;
                // Type 0 is shown as a break; any other type is shown as that lesson's number.
                if (type == 0) {
                    lesson = "Перемена";
                }
                else {
                    lesson = "Идет " + type + " урок";
                }
                time = "До окончания: " + ostalos_vremeni + " минут";
            }
            else {
                lesson = "Внеурочное время";
                time = "";
            }
            // Views are changed on the UI thread only; this runs on the Timer's thread.
            mActivity.runOnUiThread(() -> {
                textLiveLessin.setText(lesson);
                textLiveTime.setText(time);
            });
            if (cursor != null)
                cursor.close();
        }
        catch (Exception e){
            if (cursor != null)
                cursor.close();
            Log.d(DataManager.LOG_TAG, "error running thread "+e.getMessage());
        }

    }

    @Override
    public boolean cancel() {
        if (cursor != null)
            cursor.close();
        Log.d(DataManager.LOG_TAG, "cancel: Timer");
        return super.cancel();
    }
}
