/*
 * Holds app-wide constants: log and preference names, extra and preference keys, server addresses,
 * and numeric role and notification codes. It also has static helpers over the shared preferences
 * and the bell table. exitUser clears the signed-in user's cached tables and preference entries.
 * Each of the three bell helpers opens its own DBHelper, runs one query against the current minute
 * of the day and closes the helper before returning, so no state is kept between calls.
 */
package ru.galvoro.harmony.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;

public class DataManager {
    /**
     * Log tag used by BellTimer, DBHelper and this class.
     */
    public static String LOG_TAG = "school";
    public static String PREF_TAG = "sPref";
    public static String URL_PRIVACY_POLICY = "https://portal.example/policy/";
    public static String URL_BROWSER = "url_browser";
    public static String OPEN_ELEM = "action";

    public static String SEARCH_WEEK_DAY_SCHEDULE = "search_week_day";
    public static String SEARCH_CLASSES_SCHEDULE = "search_classes";
    public static String SEARCH_TEACHER_SCHEDULE = "search_teacher";
    public static String SEARCH_ROOM_SCHEDULE = "search_room";
    public static String HOUSING_NUMBER = "housing"; //Номер корпуса ОУ

    public static String NOTIFICATIONS_NUMBER_ADS = "notifications_number_ads";

    public static String AUTH_LOGINNAME = "login";
    public static String AUTH_PASSWORD = "password";
    public static String AUTH_FIRSTNAME = "firstname";
    public static String AUTH_SECONDNAME = "secondname";
    public static String AUTH_SURNAME = "surname";
    public static String AUTH_EMAIL = "email";
    public static String AUTH_USER_ID = "user_id";
    public static String AUTH_ROLE = "role";
    public static String AUTH_CLASSID = "class_id";
    public static String AUTH_CLASSNAME = "classname";
    public static String AUTH_TOKEN = "token";
    public static String AUTH_SELECT_CHILD = "child";

    public static String CHANGES_SELECTION = "changes_selection";
    public static String SCHEDULE_SELECTION = "schedule_selection";
    public static String ANNOUNCEMENT_SELECTION = "announcement_selection";

    public static String ID = "id";
    public static String ID_2 = "id_2";
    public static String CLASS_ID= "class_id";
    public static String NAME = "name";
    public static String USER_ID = "user_id";
    public static String TYPE = "type";
    public static String ACCOUNT = "account";
    public static String ARRAY = "array";
    public static String OBJECT = "object";
    public static String DATE = "date";

    /**
     * Each address can be replaced by a JVM system property of the given name, and the default
     * applies when the property is unset. The values are read once, when the class loads.
     */
    public static String API_URL = System.getProperty("harmony.api_url", "https://cdn.portal.example/api/");
    public static String CDN_URL = System.getProperty("harmony.cdn_url", "https://cdn.portal.example/");
    public static String MAIN_SITE_URL = System.getProperty("harmony.site_url", "https://portal.example");
    public static String SOCKET_URL = System.getProperty("harmony.socket_url", "https://socket.example");
    public static int API_VERSION = 1;

    public static int AUTH_TYPE_GUEST = 0; //Не автоиризованне пользователи
    public static int AUTH_TYPE_ADMIN = 1; //Администраторы сайта
    public static int AUTH_TYPE_TEACHER = 3; //Педагоги
    public static int AUTH_TYPE_STUDENT = 4; //Обучающиеся
    public static int AUTH_TYPE_PARENT = 5; //Родители
    public static int AUTH_TYPE_STAFF = 6; //Обслуживающий персонал 

    public static int NOTIFICATION_TYPE_URL = 1;
    public static int NOTIFICATION_TYPE_PORTAL = 2;
    public static int NOTIFICATION_TYPE_DEPOSIT = 3;

    /**
     * Signs the user out. It always removes the listed auth keys from preferences; only when a
     * user id is stored does it also delete the messaging token and empty the cached tables.
     */
    public static void exitUser(Context context){
        SharedPreferences sPref = context.getSharedPreferences(PREF_TAG, Context.MODE_PRIVATE);
        // A missing user id reads as AUTH_TYPE_GUEST, which is 0, so the cleanup block runs only
        // when some nonzero id is stored.
        if (sPref.getInt(AUTH_USER_ID,AUTH_TYPE_GUEST) != AUTH_TYPE_GUEST) {
            // Token deletion runs on a separate thread, and exitUser returns without waiting for
            // it to finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    FirebaseMessaging.getInstance().deleteToken();
                }
            }).start();
            DBHelper dbHelper = new DBHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The bell table and both notification tables are not cleared here, so they outlive
            // sign-out.
            db.delete(DBHelper.TABLE_SCHEDULE, null, null);
            db.delete(DBHelper.TABLE_MY_CLASSES, null, null);
            db.delete(DBHelper.TABLE_MY_STYDENTS, null, null);
            db.delete(DBHelper.TABLE_CHANGES, null, null);
            dbHelper.close();
        }
        // Keys not removed here, such as AUTH_LOGINNAME, AUTH_PASSWORD, AUTH_EMAIL and AUTH_ROLE,
        // stay stored. apply writes to disk asynchronously but updates the in-memory preferences
        // at once, so a read right after this call sees the removals.
        SharedPreferences.Editor ed = sPref.edit();
        ed.remove(AUTH_USER_ID);
        ed.remove(AUTH_FIRSTNAME);
        ed.remove(AUTH_SECONDNAME);
        ed.remove(AUTH_SURNAME);
        ed.remove(AUTH_CLASSID);
        ed.remove(AUTH_CLASSNAME);
        ed.remove(AUTH_TOKEN);
        ed.remove(AUTH_SELECT_CHILD);
        ed.remove(NOTIFICATIONS_NUMBER_ADS);
        ed.apply();
    }
    /**
     * Returns the type of the first row the query yields whose begin_time is at or after the
     * current minute and whose type is not 0. It returns 0 when no such row is left for the day.
     * For example, at minute 600 a row beginning at 600 still counts.
     */
    public static int getTypeNextBell(Context context){
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Date currentDate = new Date();
        int current_minute = currentDate.getHours()*60 + currentDate.getMinutes();
        Cursor cursor = db.query(DBHelper.TABLE_BELL, null, DBHelper.KEY_BEGIN_TIME_BELL + " >= ? AND " + DBHelper.KEY_TYPE + " != 0", new String[]{String.valueOf(current_minute)}, null, null, null);
        if (cursor.moveToFirst()) {
            int typeIndex = cursor.getColumnIndex(DBHelper.KEY_TYPE);
            int type = cursor.getInt(typeIndex);
            cursor.close();
            dbHelper.close();
            return type;
        }
        else {
            cursor.close();
            dbHelper.close();
            return 0;
        }
    }

    /**
     * Returns the _id of the first bell row whose inclusive range covers the current minute, or -1
     * when no row does.
     */
    public static int getIdBell(Context context){
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Date currentDate = new Date();
        int current_minute = currentDate.getHours()*60 + currentDate.getMinutes();
        Cursor cursor = db.query(DBHelper.TABLE_BELL, null, DBHelper.KEY_BEGIN_TIME_BELL + " <= ? AND " + DBHelper.KEY_END_TIME_BELL + " >= ?", new String[] {String.valueOf(current_minute), String.valueOf(current_minute)}, null, null,null);
        if (cursor.moveToFirst()){
            int id = cursor.getInt(cursor.getColumnIndex(DBHelper.KEY_ID));
            cursor.close();
            dbHelper.close();
            return id;
        }
        else {
            cursor.close();
            dbHelper.close();
            return -1;
        }
    }

    /**
     * Runs the same range query as getIdBell but returns the type. 0 comes back both for a break
     * row and when no row covers the current minute, so callers cannot tell the two cases apart
     * from this value alone.
     */
    public static int getTypeBell(Context context){
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Date currentDate = new Date();
        int current_minute = currentDate.getHours()*60 + currentDate.getMinutes();
        Cursor cursor = db.query(DBHelper.TABLE_BELL, null, DBHelper.KEY_BEGIN_TIME_BELL + " <= ? AND " + DBHelper.KEY_END_TIME_BELL + " >= ?", new String[] {String.valueOf(current_minute), String.valueOf(current_minute)}, null, null,null);
        if (cursor.moveToFirst()) {
            int typeIndex = cursor.getColumnIndex(DBHelper.KEY_TYPE);
            int type = cursor.getInt(typeIndex);
            cursor.close();
            dbHelper.close();
            return type;
        }
        else {
            cursor.close();
            dbHelper.close();
            return 0;
        }
    }

}
