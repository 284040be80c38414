/*
 * Covers the account side of the app under Robolectric: signing in for each role, as a guest and
 * with bad input, password recovery, the header and drawer each role gets, and the live lesson
 * line driven by the bell table. It also covers signing out and the password and email settings.
 * Tests read outcomes from shared preferences, the app's SQLite tables, started intents, toasts
 * and the requests the portal records. Private helpers find started activities, count table rows,
 * read the drawer and its header, and fill the settings dialogs. Several tests also check a server
 * failure and a reply that arrives after its screen has gone.
 */
package ru.galvoro.harmony;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.galvoro.harmony.activity.AuthActivity;
import ru.galvoro.harmony.activity.MainActivity;
import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, the main screen per role, sign out and settings. */
public class UserJobsTest extends AppTest {

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so a second call gives the
     * activity started after it. If nothing was started, it gives null and this helper fails with
     * a NullPointerException.
     */
    private static String started(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The query has no selection, so the count covers every row of the table, read through a new
     * DBHelper on the application context.
     */
    private static int rows(String table) {
        return new DBHelper(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query(table, null, null, null, null, null, null).getCount();
    }

    /**
     * An empty login is refused on the device with no request sent, and a wrong password stores no
     * user id. Each role's sign-in stores its own data, and the guest button reaches NavActivity
     * with the name "Гость".
     */
    @Test
    public void signInPerRoleAsGuestAndRefused() {
        int asked = portal.requests().size();
        AuthActivity auth = fillSignIn(0, "", "student501");
        assertEquals("Необходимо заполнить поле ввода", toast());
        // An unchanged request count proves the empty field was caught before any call to the
        // portal.
        assertEquals(asked, portal.requests().size());

        fillSignIn(0, "petrov", "wrong");
        idleUntil(() -> "Неверный логин или пароль".equals(toast()));
        assertFalse(prefs().contains(DataManager.AUTH_USER_ID));

        auth = (AuthActivity) signIn(0, "petrov", "student501");
        assertEquals(NavActivity.class.getName(), started(auth));
        assertEquals(501, prefs().getInt(DataManager.AUTH_USER_ID, 0));
        assertEquals(DataManager.AUTH_TYPE_STUDENT, prefs().getInt(DataManager.AUTH_ROLE, 0));
        assertEquals(portal.tokenFor(501), prefs().getString(DataManager.AUTH_TOKEN, ""));
        assertEquals("petrov", prefs().getString(DataManager.AUTH_LOGINNAME, ""));
        assertEquals("student501", prefs().getString(DataManager.AUTH_PASSWORD, ""));
        assertEquals("Петров", prefs().getString(DataManager.AUTH_SURNAME, ""));
        assertEquals("5А", prefs().getString(DataManager.AUTH_CLASSNAME, ""));

        signIn(1, "petrova", "parent4");
        // Parent 4 gets two child rows, and the selected child is 501, whose class 5А is stored as
        // the current class.
        assertEquals(2, rows(DBHelper.TABLE_MY_STYDENTS));
        assertEquals(501, prefs().getInt(DataManager.AUTH_SELECT_CHILD, 0));
        assertEquals("5А", prefs().getString(DataManager.AUTH_CLASSNAME, ""));

        signIn(2, "smirnova", "teacher2");
        assertEquals(DataManager.AUTH_TYPE_TEACHER, prefs().getInt(DataManager.AUTH_ROLE, 0));
        assertEquals(1, rows(DBHelper.TABLE_MY_CLASSES));
        // The teacher's sign-in leaves the students table empty, so the parent's two rows from the
        // step before were removed. One class row is stored, with class id 5.
        assertEquals(0, rows(DBHelper.TABLE_MY_STYDENTS));
        assertEquals(5, prefs().getInt(DataManager.AUTH_CLASSID, 0));

        auth = Robolectric.setupActivity(AuthActivity.class);
        auth.findViewById(R.id.guest_button).performClick();
        assertEquals(NavActivity.class.getName(), started(auth));
        NavActivity nav = Robolectric.setupActivity(NavActivity.class);
        assertEquals("Гость", ((TextView) nav.findViewById(R.id.navName)).getText().toString());
    }

    /**
     * Recovery checks the empty field first, then a malformed address, then sends a valid one. A
     * failing users/recover must show the connection-error text. The sign-in button must start
     * AuthActivity again and finish this one. The last step sends a request whose reply comes
     * after the container has gone.
     */
    @Test
    public void passwordRecovery() throws InterruptedException {
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        auth.findViewById(R.id.recover_text).performClick();
        // The idle lets the recovery form open before its views are looked up.
        idleFor(10);
        EditText email = auth.findViewById(R.id.email_input);
        View send = auth.findViewById(R.id.recover_button);
        send.performClick();
        assertEquals("Необходимо заполнить поле ввода", toast());
        email.setText("petrov@");
        send.performClick();
        assertEquals("Почта введена неверно", toast());
        email.setText("ivan.petrov@mail.example");
        send.performClick();
        idleUntil(() -> toast().contains("отправлено на ivan.petrov@mail.example"));
        portal.fail("users/recover");
        send.performClick();
        idleUntil(() -> "Ошибка подключения к серверу".equals(toast()));

        auth.findViewById(R.id.auth_button).performClick();
        assertEquals(AuthActivity.class.getName(), started(auth));
        assertTrue(auth.isFinishing());

        // An answer that comes after the screen has gone shows nothing.
        send.performClick();
        leave(auth, R.id.recover_container);
        answered("users/recover");
    }

    /**
     * Reads the text of a view inside the drawer's first header view.
     */
    private static String header(NavActivity nav, int id) {
        return ((TextView) ((NavigationView) nav.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** The drawer items a role sees, by title. */
    private static List<String> drawer(NavActivity nav) {
        Menu menu = ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu();
        List<String> titles = new ArrayList<>();
        // Only visible items count, in menu order, so items hidden for a role drop out of the
        // list.
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /**
     * Each row holds the role index, login, password, expected header name, expected header type
     * and drawer titles. The two users with role 2 must differ as class teacher and plain teacher.
     * After the loop the staff member's screen is used for the journal link and the bell schedule,
     * which must list 11 rows starting with 08:30 - 09:15.
     */
    @Test
    public void mainScreenPerRole() {
        String common = "Новости, Уведомления, Изменения, Расписание уроков, ";
        Object[][] roles = {
                {0, "petrov", "student501", "Иван Петров", "Класс 5А", common + "Мой профиль, Питание, Сервисы, Магазин, Комплексы питания"},
                {1, "petrova", "parent4", "Анна Петрова", "Родитель 5А", common + "Мои дети, Сервисы, Магазин"},
                {2, "smirnova", "teacher2", "Ольга Смирнова", "Классный руководитель", common + "Мои классы, Мои курсы, Питание, Сервисы, Магазин"},
                {2, "kuznetsov", "teacher3", "Андрей Кузнецов", "Учитель", common + "Мои курсы, Сервисы, Магазин"},
                {3, "orlova", "admin1", "Елена Орлова", "Администратор", common + "Мои классы, Мои курсы, Питание, Сервисы, Магазин"},
                {4, "vasiliev", "staff5", "Николай Васильев", "Тех. персонал", common + "Сервисы, Магазин"}};
        // The roles table is never empty, so nav is set by the loop before it is used after it.
        NavActivity nav = null;
        for (Object[] role : roles) {
            nav = openMainScreen((int) role[0], (String) role[1], (String) role[2]);
            assertEquals(role[3], header(nav, R.id.navName));
            assertEquals(role[4], header(nav, R.id.navType));
            assertEquals(role[5], String.join(", ", drawer(nav)));
        }

        nav.findViewById(R.id.journalButton).performClick();
        Intent journal = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, journal.getAction());
        // The last user in the table is vasiliev, whose login and password must appear as query
        // parameters of the journal link.
        assertEquals("https://diary.example/fastlogin.asp?login=vasiliev&password=staff5", journal.getDataString());

        ((NavigationView) nav.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.bell_button).performClick();
        idleFor(250);
        assertEquals("Расписание звонков", NavActivity.getCustomTitle().getText().toString());
        ListView bells = nav.findViewById(R.id.listViewBalls);
        idleUntil(() -> bells.getAdapter() != null);
        assertEquals(11, bells.getAdapter().getCount());
        assertTrue(row(bells, 0), row(bells, 0).contains("08:30 - 09:15"));
    }

    /**
     * A pause and resume must leave the number of Timer threads as it was. Then, for three bell
     * tables in turn, the line must read "Идет 3 урок", "Перемена" or "Внеурочное время". Every
     * change of the lesson text must come from the test thread.
     */
    @Test
    public void liveLessonLineFollowsTheBellTable() {
        signIn(0, "petrov", "student501");
        ActivityController<NavActivity> screen = Robolectric.buildActivity(NavActivity.class).setup();
        NavActivity nav = screen.get();
        // Paused and resumed under a dialog: the line keeps one timer.
        long timers = timerThreads();
        screen.pause().resume();
        idleUntil(() -> timerThreads() == timers);
        List<Thread> writers = new CopyOnWriteArrayList<>();
        TextView lesson = nav.findViewById(R.id.textLiveLessin);
        lesson.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                writers.add(Thread.currentThread());
            }
        });
        SQLiteDatabase db = new DBHelper(nav).getWritableDatabase();
        TextView time = nav.findViewById(R.id.textLiveTime);
        Date now = new Date();
        // Minutes since local midnight. A bell from minute - 10 to minute + 30 covers the present;
        // at 10:00 (600) it runs from 590 to 630.
        int minute = now.getHours() * 60 + now.getMinutes();
        String[] expected = {"Идет 3 урок", "Перемена", "Внеурочное время"};
        // Types 3 and 0 each insert one bell. -1 inserts nothing, leaving the table empty.
        int[] types = {3, 0, -1};
        for (int i = 0; i < types.length; i++) {
            db.delete(DBHelper.TABLE_BELL, null, null);
            if (types[i] >= 0) {
                ContentValues bell = new ContentValues();
                bell.put(DBHelper.KEY_BEGIN_TIME_BELL, minute - 10);
                bell.put(DBHelper.KEY_END_TIME_BELL, minute + 30);
                bell.put(DBHelper.KEY_TYPE, types[i]);
                db.insert(DBHelper.TABLE_BELL, null, bell);
            }
            // The bell ends 30 minutes after the sampled minute, and a minute may pass before the
            // check, hence 29 or 30. With no bell, the time line must be empty, since matches("")
            // accepts only an empty string.
            String text = expected[i], left = types[i] >= 0 ? "До окончания: (29|30) минут" : "";
            idleUntil(() -> text.equals(lesson.getText().toString()) && time.getText().toString().matches(left));
        }
        // Only the UI thread changes the views.
        assertTrue(writers.stream().allMatch(t -> t == Thread.currentThread()));
    }

    /**
     * java.util.Timer names its thread "Timer-" followed by a serial number unless it is given a
     * name, so this counts live default-named timers of the process.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    /**
     * A parent signs out from the header. AuthActivity must start and NavActivity must finish, the
     * listed preference keys must be removed and four tables emptied, and the delete-token count
     * must rise. A MainActivity launched afterwards must finish and start AuthActivity, as no user
     * remains.
     */
    @Test
    public void signOutClearsTheUserAndReturnsToSignIn() {
        NavActivity nav = openMainScreen(1, "petrova", "parent4");
        assertEquals(2, rows(DBHelper.TABLE_MY_STYDENTS));
        // The count is read before the click so only calls made by sign-out make the later wait
        // succeed.
        int asked = FirebaseMessaging.getDeleteTokenCalls();
        ((NavigationView) nav.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navExit).performClick();

        assertEquals(AuthActivity.class.getName(), started(nav));
        assertTrue(nav.isFinishing());
        for (String key : new String[]{DataManager.AUTH_USER_ID, DataManager.AUTH_TOKEN, DataManager.AUTH_FIRSTNAME, DataManager.AUTH_CLASSNAME, DataManager.AUTH_SELECT_CHILD}) {
            assertFalse(key, prefs().contains(key));
        }
        for (String table : new String[]{DBHelper.TABLE_SCHEDULE, DBHelper.TABLE_MY_CLASSES, DBHelper.TABLE_MY_STYDENTS, DBHelper.TABLE_CHANGES}) {
            assertEquals(table, 0, rows(table));
        }
        idleUntil(() -> FirebaseMessaging.getDeleteTokenCalls() > asked);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idleUntil(main::isFinishing);
        assertEquals(AuthActivity.class.getName(), started(main));
    }

    private static AlertDialog openSetting(NavActivity nav, int position) {
        ListView settings = nav.findViewById(R.id.listViewSettings);
        // The adapter's view for the row is built fresh and passed in, with the position used both
        // as position and as id.
        settings.performItemClick(settings.getAdapter().getView(position, null, settings), position, position);
        idleFor(10);
        // The latest dialog is the one this click opened, provided the click opened any.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Depth-first walk, so EditTexts are collected in view-tree order and the same list is
     * returned filled.
     */
    private static List<EditText> fields(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        else if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    private static void submit(AlertDialog dialog, String... values) {
        List<EditText> inputs = fields(dialog.getWindow().getDecorView(), new ArrayList<>());
        // Values go into the first EditTexts in tree order. More values than fields throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) inputs.get(i).setText(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The password dialog rejects empty fields, then mismatched ones, then closes on a match. The
     * email dialog rejects an empty value, then a malformed one, then closes and the settings row
     * shows the new address. A reply after leaving still stores the address, and a server error
     * keeps either dialog open. Finally the old password is refused and "secret7" is accepted.
     */
    @Test
    public void settingsChangePasswordAndEmail() throws InterruptedException {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        nav.findViewById(R.id.infoButton).performClick();
        idleFor(250);
        assertEquals("Настройки", NavActivity.getCustomTitle().getText().toString());

        AlertDialog password = openSetting(nav, 0);
        // Empty fields are reported before the two passwords are compared.
        submit(password, "", "");
        assertEquals("Необходимо заполнить поле ввода", toast());
        submit(password, "secret7", "secret8");
        assertEquals("Пароли не совпадают", toast());
        submit(password, "secret7", "secret7");
        idleUntil(() -> !password.isShowing());
        assertEquals("Пароль изменён", toast());

        AlertDialog email = openSetting(nav, 1);
        submit(email, "");
        assertEquals("Необходимо заполнить поле ввода", toast());
        submit(email, "ivan@petrov");
        assertEquals("Почта введена неверно", toast());
        submit(email, "ivan@school.example");
        idleUntil(() -> !email.isShowing());
        assertEquals("Адрес электронной почты изменён на ivan@school.example", toast());
        nav.findViewById(R.id.infoButton).performClick();
        idleFor(250);
        assertTrue(row(nav.findViewById(R.id.listViewSettings), 1).endsWith(" | ivan@school.example"));

        // An answer after the user has left the settings shows nothing; the address is still kept.
        submit(openSetting(nav, 1), "ivan@mail.example");
        leave(nav, R.id.nav_body);
        answered("users/update-email");
        // The address sent just before leaving is stored even though its reply came after the
        // settings were gone.
        assertEquals("ivan@mail.example", prefs().getString(DataManager.AUTH_EMAIL, ""));
        // A server error is told as such, and the dialog stays open to try again.
        nav.findViewById(R.id.infoButton).performClick();
        idleFor(250);
        portal.fail("users/update-password");
        portal.fail("users/update-email");
        String[][] values = {{"secret9", "secret9"}, {"ivan@mail.example"}};
        for (int item = 0; item < 2; item++) {
            AlertDialog dialog = openSetting(nav, item);
            // Both items fail with the same text, so toasts are cleared first; otherwise the
            // second wait would be met by the first item's toast.
            ShadowToast.reset();
            submit(dialog, values[item]);
            idleUntil(() -> "Ошибка подключения к серверу".equals(toast()));
            assertTrue(dialog.isShowing());
        }

        fillSignIn(0, "petrov", "student501");
        idleUntil(() -> "Неверный логин или пароль".equals(toast()));
        // The new password from earlier in the test must now lead to NavActivity.
        assertEquals(NavActivity.class.getName(), started(signIn(0, "petrov", "secret7")));
    }
}
