/*
 * Opens and versions the app's SQLite file, names the tables and columns that other code queries
 * by, and creates seven tables on first open. The bell table holds begin and end times as minutes
 * since midnight, plus a type that its readers treat as a break when it is 0. Android calls
 * onCreate for a new file and onUpgrade when the stored version is below DATABASE_VERSION. One
 * upgrade step keeps the data; every other step rebuilds the schema and discards all rows.
 */
package ru.galvoro.harmony.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes Android run onUpgrade on the next open. A schema change also needs
     * matching statements in both onCreate and onUpgrade, so that new and existing installs end up
     * with the same tables.
     */
    public static final int DATABASE_VERSION = 9;
    public static final String DATABASE_NAME = "school97";

    public static final String TABLE_NOTIFICATIONS_OLD = "notifications";
    public static final String TABLE_NOTIFICATIONS = "notifications2";
    public static final String TABLE_SCHEDULE = "schedule";
    public static final String TABLE_BELL = "bell";
    public static final String TABLE_MY_CLASSES = "classes";
    public static final String TABLE_MY_STYDENTS = "students";
    public static final String TABLE_CHANGES = "changes";
    public static final String TABLE_SHOP_CATEGORY = "category";

    /**
     * Android's cursor adapters expect a column named _id, and every table here uses it as its
     * integer primary key.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_DATE = "date";
    public static final String KEY_TYPE = "type";
    public static final String KEY_TITLE_NOTIFICATIONS = "title_notifications";
    public static final String KEY_MESSAGE_NOTIFICATIONS = "message_notifications";
    public static final String KEY_DATA_NOTIFICATIONS = "data_notifications";
    public static final String KEY_ADDRESS_NOTIFICATIONS = "address_notifications";

    public static final String KEY_BEGIN_TIME_BELL = "begin_time";
    public static final String KEY_END_TIME_BELL = "end_time";

    public static final String KEY_WEEK_DAY_SCHEDULE= "week_day";
    public static final String KEY_SUBJECT_NAME_SCHEDULE = "subject_name";
    public static final String KEY_TEACHER_NAME_SCHEDULE= "teacher_name";
    public static final String KEY_ROOM_NAME_SCHEDULE= "room_name";
    public static final String KEY_SUBJECT_SEQ_SCHEDULE = "subject_seq";
    /**
     * Shared column name: the schedule, classes, students and changes tables all use class_name,
     * and the classes and students tables also share KEY_CLASS_ID.
     */
    public static final String KEY_CLASS_NAME= "class_name";
    public static final String KEY_LESSON_ID_SCHEDULE = "subject_lesson_id";

    public static final String KEY_CLASS_ID = "class_id";
    public static final String KEY_STUDENT_ID_STUDENTS = "student_id";
    public static final String KEY_STUDENT_NAME_STUDENTS = "student_name";

    public static final String KEY_STATUS = "status";
    public static final String KEY_TEXT = "text";

    public static final String KEY_CATEGORY_NAME = "category_name";

    /**
     * Passing no cursor factory selects the default one; the file is opened only when a readable
     * or writable database is first requested.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // New installs get both notification tables, and the older one has no address column.
        db.execSQL("CREATE TABLE " +TABLE_NOTIFICATIONS_OLD+"("+
                KEY_ID + " integer primary key,"+
                KEY_DATE + " integer,"+
                KEY_TYPE + " integer,"+
                KEY_TITLE_NOTIFICATIONS + " text,"+
                KEY_MESSAGE_NOTIFICATIONS + " text,"+
                KEY_DATA_NOTIFICATIONS + " text" +
                ")");
        db.execSQL("CREATE TABLE "+ TABLE_NOTIFICATIONS + "(" +
                KEY_ID + " integer primary key," +
                KEY_DATE + " integer," +
                KEY_TYPE + " integer," +
                KEY_ADDRESS_NOTIFICATIONS + " text," +
                KEY_TITLE_NOTIFICATIONS + " text," +
                KEY_MESSAGE_NOTIFICATIONS + " text," +
                KEY_DATA_NOTIFICATIONS + " text" +
                ")");
        db.execSQL("CREATE TABLE "+ TABLE_SCHEDULE +"("+
                KEY_ID + " integer primary key,"+
                KEY_LESSON_ID_SCHEDULE + " integer,"+
                KEY_CLASS_NAME + " text,"+
                KEY_SUBJECT_SEQ_SCHEDULE + " text,"+
                KEY_WEEK_DAY_SCHEDULE + " integer,"+
                KEY_SUBJECT_NAME_SCHEDULE + " integer,"+
                KEY_TEACHER_NAME_SCHEDULE + " text,"+
                KEY_ROOM_NAME_SCHEDULE + " text"+
                ")");
        // begin_time and end_time are integers in minutes since midnight, which BellTimer and
        // DataManager compare with the current minute.
        db.execSQL("CREATE TABLE "+ TABLE_BELL +"("+
                KEY_ID + " integer primary key,"+
                KEY_BEGIN_TIME_BELL + " integer,"+
                KEY_END_TIME_BELL + " integer,"+
                KEY_TYPE + " integer"+
                ")");
        db.execSQL("CREATE TABLE "+ TABLE_MY_CLASSES +"("+
                KEY_ID + " integer primary key,"+
                KEY_CLASS_ID + " integer,"+
                KEY_CLASS_NAME + " text"+
                ")");
        db.execSQL("CREATE TABLE "+ TABLE_MY_STYDENTS +"("+
                KEY_ID + " integer primary key,"+
                KEY_STUDENT_ID_STUDENTS + " integer,"+
                KEY_STUDENT_NAME_STUDENTS + " text,"+
                KEY_CLASS_ID + " integer,"+
                KEY_CLASS_NAME + " text"+
                ")");
        db.execSQL("CREATE TABLE "+ TABLE_CHANGES +"("+
                KEY_ID + " integer primary key,"+
                KEY_CLASS_NAME + " text,"+
                KEY_STATUS + " integer,"+
                KEY_TEXT + " text,"+
                KEY_DATE + " integer"+
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(DataManager.LOG_TAG, "onUpgrade: "+oldVersion+" "+newVersion);
        // The step from 8 to 9 only adds the newer notifications table and returns, so all
        // existing rows survive; it must not reach the drop-and-recreate path below. Any other
        // pair, for example 7 to 9, falls through to that path.
        if (oldVersion == 8 && newVersion == 9){
            db.execSQL("CREATE TABLE "+ TABLE_NOTIFICATIONS + "(" +
                    KEY_ID + " integer primary key," +
                    KEY_DATE + " integer," +
                    KEY_TYPE + " integer," +
                    KEY_ADDRESS_NOTIFICATIONS + " text," +
                    KEY_TITLE_NOTIFICATIONS + " text," +
                    KEY_MESSAGE_NOTIFICATIONS + " text," +
                    KEY_DATA_NOTIFICATIONS + " text" +
                    ")");
            return;
        }
        // Drops every table that onCreate makes and rebuilds them empty, so all stored rows are
        // lost. IF EXISTS keeps a drop from failing when an older schema lacked one of these
        // tables.
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NOTIFICATIONS_OLD);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_SCHEDULE);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_BELL);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_MY_CLASSES);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_MY_STYDENTS);
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_CHANGES);
        onCreate(db);
    }
}
