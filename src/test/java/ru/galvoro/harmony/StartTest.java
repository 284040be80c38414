/*
 * Checks a cold start of MainActivity for signed-in student 501 whose stored housing number is 2.
 * MainActivity must fill the bell table for that housing, store three new notifications, finish
 * itself, and start NavActivity with the "changes" extra. That extra must open the "Мои изменения"
 * screen.
 */
package ru.galvoro.harmony;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.galvoro.harmony.activity.MainActivity;
import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void signedInUserStartsWithBellsOfHisHousingAndNewNotifications() {
        signIn(0, "petrov", "student501");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        // commit writes synchronously, so the housing number is stored before MainActivity is
        // built and reads it.
        prefs.edit().putInt(DataManager.HOUSING_NUMBER, 2).commit();

        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(DataManager.OPEN_ELEM, "changes");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Everything below is read only after MainActivity has finished, once its start-up work is
        // done.
        idleUntil(main::isFinishing);

        SQLiteDatabase db = new DBHelper(main).getReadableDatabase();
        // Housing 2: five lessons from 09:00 to 13:10 and the four breaks between them.
        Cursor bells = db.query(DBHelper.TABLE_BELL, null, null, null, null, null, DBHelper.KEY_BEGIN_TIME_BELL);
        // Rows are ordered by begin time. With nine rows, the first begins at 9 * 60 = 540 minutes
        // and the last ends at 13 * 60 + 10 = 790.
        assertEquals(9, bells.getCount());
        bells.moveToFirst();
        assertEquals(9 * 60, bells.getInt(bells.getColumnIndex(DBHelper.KEY_BEGIN_TIME_BELL)));
        assertEquals(1, bells.getInt(bells.getColumnIndex(DBHelper.KEY_TYPE)));
        bells.moveToLast();
        assertEquals(13 * 60 + 10, bells.getInt(bells.getColumnIndex(DBHelper.KEY_END_TIME_BELL)));

        assertEquals(3, prefs.getInt(DataManager.NOTIFICATIONS_NUMBER_ADS, 0));
        // The count of three rows with address "4_501" must agree with the counter of three in the
        // preferences.
        assertEquals(3, db.query(DBHelper.TABLE_NOTIFICATIONS, null, "address_notifications = ?", new String[]{"4_501"}, null, null, null).getCount());

        Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(NavActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("changes", next.getStringExtra(DataManager.OPEN_ELEM));
        // NavActivity is built from the very intent MainActivity started, so its extra decides the
        // first screen.
        Robolectric.buildActivity(NavActivity.class, next).setup();
        assertEquals("Мои изменения", NavActivity.getCustomTitle().getText().toString());
    }
}
