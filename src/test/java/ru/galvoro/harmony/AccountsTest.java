/*
 * Drives the account, course and attendance screens as a user would, signing in by role position
 * through the AppTest helpers; the logins here pair 0 with a student, 1 with a parent, 2 with
 * teachers and 3 with an administrator. Each check reads back what the screen shows, with a row's
 * texts joined by " | ", or what left the app: intents taken with started(), browser addresses
 * from page(), and the requests and stored data of the portal server, which is reset before every
 * test. The ids, balances and counts asserted come from that server's data.
 */
package ru.galvoro.harmony;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.galvoro.harmony.activity.AccountHistoryActivity;
import ru.galvoro.harmony.activity.EducCurriculumActivity;
import ru.galvoro.harmony.activity.EducServicesActivity;
import ru.galvoro.harmony.activity.EducStudentsActivity;
import ru.galvoro.harmony.activity.EducTeacherResultActivity;
import ru.galvoro.harmony.activity.FoodComplexActivity;
import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts of students, parents and staff, account history, courses and attendance. */
public class AccountsTest extends AppTest {

    /**
     * A student's own profile: name and class are asserted at once, while the balance is awaited
     * because it comes after the screen shows; the four entries lead, in order, to courses, the
     * deposit page, the account/other page and the history of account 0.
     */
    @Test
    public void studentProfile() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_account);
        assertEquals("Мой профиль", NavActivity.getCustomTitle().getText().toString());
        assertEquals("Петров Иван Алексеевич", nav.<TextView>findViewById(R.id.textAccountName).getText().toString());
        assertEquals("Лицевой счет №501\nУченик 5А", nav.<TextView>findViewById(R.id.textAccountClass).getText().toString());
        TextView balance = nav.findViewById(R.id.textAccountBalance);
        idleUntil(() -> balance.getText().toString().equals("Баланс: 350.0 руб."));

        ListView items = nav.findViewById(R.id.listViewStudentItem);
        tap(items, 0);
        // Extras are read with defaults the expected values never equal, so a missing extra fails
        // instead of passing.
        assertEquals(501, started(nav, EducServicesActivity.class).getIntExtra(DataManager.USER_ID, 0));
        tap(items, 1);
        assertEquals(DataManager.API_URL + "account/deposit?v=1&student_id=501", page(nav));
        tap(items, 2);
        assertEquals(DataManager.API_URL + "account/other?v=1&student_id=501", page(nav));
        tap(items, 3);
        Intent history = started(nav, AccountHistoryActivity.class);
        assertEquals(501, history.getIntExtra(DataManager.USER_ID, 0));
        assertEquals(0, history.getIntExtra(DataManager.ACCOUNT, -1));
    }

    @Test
    public void accountHistory() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_account);
        tap(nav.findViewById(R.id.listViewStudentItem), 3);
        AccountHistoryActivity history = open(AccountHistoryActivity.class, started(nav, AccountHistoryActivity.class));
        ListView list = loaded(history, R.id.listViewHistory);
        assertEquals(2, list.getAdapter().getCount());
        // The date part is matched with .+ so the check does not depend on how dates are
        // formatted.
        assertTrue(row(list, 0), row(list, 0).matches("-650.0 \\| Списание средств \\| .+ \\| Питание: обеды за неделю"));
        assertTrue(row(list, 1), row(list, 1).matches("1000.0 \\| Пополнение онлайн \\| .+ \\| Пополнение через личный кабинет"));
        // The whole query string is compared, so its parameter order and the per-user token from
        // the portal must both match.
        assertTrue(portal.requests().contains("/api/account/history?user_id=501&student_id=501&account=0&token=" + portal.tokenFor(501) + "&v=1"));

        // Account 5014, the contract the student's course list shows under moderation, has no
        // operations, so the empty-history message is expected.
        Intent none = new Intent(history, AccountHistoryActivity.class).putExtra(DataManager.USER_ID, 501).putExtra(DataManager.ACCOUNT, 5014);
        assertEquals("Операций не найдено", shown(open(AccountHistoryActivity.class, none), R.id.alert_history));
    }

    /**
     * Parent view: the list holds the parent's children plus one local row the server knows
     * nothing about, and picking a child changes the selected child, the class and the cached
     * schedule.
     */
    @Test
    public void parentChildren() {
        NavActivity nav = openMainScreen(1, "petrova", "parent4");
        // Adds child 999 to the local children table before the screen opens, giving a third row
        // for which the server sends no balance.
        ContentValues unknown = new ContentValues();
        unknown.put(DBHelper.KEY_STUDENT_ID_STUDENTS, 999);
        new DBHelper(nav).getWritableDatabase().insert(DBHelper.TABLE_MY_STYDENTS, null, unknown);
        openDrawerItem(nav, R.id.nav_account);
        assertEquals("Мои дети", NavActivity.getCustomTitle().getText().toString());
        ListView children = nav.findViewById(R.id.listViewChilds);
        // Balances arrive after the rows, so the test waits for the second row's balance before
        // reading the first row.
        idleUntil(() -> row(children, 1).endsWith("780.0 руб."));
        assertEquals("Петров Иван | Лицевой счет №501\nУченик 5А | 350.0 руб.", row(children, 0));
        // A child the server sends no balance for shows none, also in a row recycled from another.
        View recycled = children.getAdapter().getView(0, null, children);
        assertEquals("", children.getAdapter().getView(2, recycled, children).<TextView>findViewById(R.id.textAccountBalance).getText().toString());

        // A cached lesson is stored first so the check below can show that choosing a child
        // empties the local schedule table.
        ContentValues lesson = new ContentValues();
        lesson.put(DBHelper.KEY_SUBJECT_NAME_SCHEDULE, "Математика");
        new DBHelper(nav).getWritableDatabase().insert(DBHelper.TABLE_SCHEDULE, null, lesson);
        tap(children, 1);
        // The first dialog entry makes the second child (601) the selected one: its id and class 6
        // go to the preferences and the drawer header switches to that class.
        chooseInDialog(0);
        assertEquals(601, prefs().getInt(DataManager.AUTH_SELECT_CHILD, 0));
        assertEquals(6, prefs().getInt(DataManager.AUTH_CLASSID, 0));
        assertEquals("Родитель 6Б", ((TextView) ((NavigationView) nav.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.navType)).getText().toString());
        assertEquals(0, new DBHelper(nav).getReadableDatabase().query(DBHelper.TABLE_SCHEDULE, null, null, null, null, null, null).getCount());

        // Each pass reopens the dialog for child 601 and picks entry item: 0 opens courses, 3 the
        // history, and 1 and 2 the pages at pages[item - 1], so item 2 gives account/other; unlike
        // the student's own links these carry account=0.
        String[] pages = {"account/deposit", "account/other"};
        for (int item = 0; item < 4; item++) {
            tap(children, 1);
            chooseInDialog(item);
            if (item == 0) assertEquals(601, started(nav, EducServicesActivity.class).getIntExtra(DataManager.USER_ID, 0));
            else if (item == 3) assertEquals(601, started(nav, AccountHistoryActivity.class).getIntExtra(DataManager.USER_ID, 0));
            else assertEquals(DataManager.API_URL + pages[item - 1] + "?v=1&student_id=601&account=0", page(nav));
        }
    }

    /**
     * Teacher and administrator class lists: the teacher sees one class with three students, the
     * administrator every class; a student's dialog leads to food complexes (entry 0), courses (1)
     * or account history (2).
     */
    @Test
    public void classesAndStudentsForTeacherAndAdmin() {
        NavActivity nav = openMainScreen(2, "smirnova", "teacher2");
        openDrawerItem(nav, R.id.nav_childs);
        assertEquals("Мои классы", NavActivity.getCustomTitle().getText().toString());
        Spinner classes = nav.findViewById(R.id.spinner_class);
        assertEquals(1, classes.getAdapter().getCount());
        ListView students = loaded(nav, R.id.listViewStudents);
        assertEquals(3, students.getAdapter().getCount());
        assertTrue(row(students, 1), row(students, 1).matches("Лебедева Софья.* \\| Лицевой счет №502 \\| 120.5 руб."));

        tap(students, 2);
        chooseInDialog(2);
        assertEquals("Операций не найдено", shown(open(AccountHistoryActivity.class, started(nav, AccountHistoryActivity.class)), R.id.alert_history));
        tap(students, 2);
        chooseInDialog(1);
        EducServicesActivity courses = open(EducServicesActivity.class, started(nav, EducServicesActivity.class));
        assertTrue(courses.getTitle().toString().startsWith("Морозов Дмитрий"));
        assertEquals("Список курсов пуст.", shown(courses, R.id.alert_educ_services));

        // Signed in again as the administrator, the class spinner fills only after its data
        // arrives, hence the wait on a null adapter and a count of 2.
        nav = openMainScreen(3, "orlova", "admin1");
        openDrawerItem(nav, R.id.nav_childs);
        Spinner all = nav.findViewById(R.id.spinner_class);
        idleUntil(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2);
        // Choosing the second class reloads the students, and the wait ends only once the list
        // holds student 601.
        all.setSelection(1);
        ListView sixth = nav.findViewById(R.id.listViewStudents);
        idleUntil(() -> sixth.getAdapter() != null && row(sixth, 0).contains("№601"));
        assertEquals(2, sixth.getAdapter().getCount());

        tap(sixth, 0);
        chooseInDialog(0);
        Intent complexes = started(nav, FoodComplexActivity.class);
        assertEquals(601, complexes.getIntExtra(DataManager.USER_ID, 0));
        tap(sixth, 0);
        chooseInDialog(1);
        courses = open(EducServicesActivity.class, started(nav, EducServicesActivity.class));
        // In the courses opened for student 601, tapping the first contract opens the history of
        // its own account 6011, still for user 601.
        ListView contracts = loaded(courses, R.id.listViewServices);
        tap(contracts, 0);
        Intent history = started(courses, AccountHistoryActivity.class);
        assertEquals(6011, history.getIntExtra(DataManager.ACCOUNT, 0));
        assertEquals(601, history.getIntExtra(DataManager.USER_ID, 0));
    }

    /**
     * A student's courses: active contracts show their account and balance, a moderated one opens
     * its contract page, and the add action opens the catalogue, where tapping a course opens a
     * new contract form with its service_id.
     */
    @Test
    public void studentCoursesAndCatalogue() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_account);
        tap(nav.findViewById(R.id.listViewStudentItem), 0);
        EducServicesActivity courses = open(EducServicesActivity.class, started(nav, EducServicesActivity.class));
        assertEquals("Мои курсы", courses.getTitle().toString());
        ListView list = loaded(courses, R.id.listViewServices);
        assertEquals("Робототехника | Лицевой счет №5011\nБаланс: 1200.0руб.", row(list, 0));
        assertTrue(row(list, 1), row(list, 1).endsWith("Договор на модерации"));

        // The moderated contract opens the contract page on the CDN address with the contract id
        // and the user's token from the portal.
        tap(list, 1);
        String token = portal.tokenFor(501);
        assertEquals(DataManager.CDN_URL + "educ/contract?mobile=mobile&student_id=501&contract_id=5014&user_id=501&token=" + token, page(courses));
        // An active contract instead asks through a dialog, whose entry 2 opens its account's
        // history.
        tap(list, 0);
        chooseInDialog(2);
        assertEquals(5011, started(courses, AccountHistoryActivity.class).getIntExtra(DataManager.ACCOUNT, 0));

        shadowOf(courses).clickMenuItem(R.id.action_add);
        Intent add = started(courses, EducServicesActivity.class);
        // TYPE 1 switches the same activity into catalogue mode, as the title checked below shows.
        assertEquals(1, add.getIntExtra(DataManager.TYPE, 0));
        EducServicesActivity catalogue = open(EducServicesActivity.class, add);
        assertEquals("Список курсов", catalogue.getTitle().toString());
        ListView offered = loaded(catalogue, R.id.listViewServices);
        assertTrue(row(offered, 1), row(offered, 1).startsWith("Английский клуб"));
        tap(offered, 1);
        assertEquals(DataManager.CDN_URL + "educ/contract?mobile=mobile&student_id=501&service_id=2&user_id=501&token=" + token, page(catalogue));

        // A server error stops the spinner and says so, in both lists.
        portal.fail("educ/contracts");
        portal.fail("educ/services");
        for (Intent intent : new Intent[]{courses.getIntent(), add}) {
            // Clearing toasts first makes stopped() return the toast of this opening, not the
            // previous pass's.
            ShadowToast.reset();
            assertEquals("Ошибка подключения к серверу", stopped(open(EducServicesActivity.class, intent), R.id.educ_services_refresh));
        }
    }

    /**
     * Staff side of courses, with the teacher as user 3: a moderated course opens its service
     * page, an active one leads to its students or curriculum, and a lesson leads to an attendance
     * sheet whose ticks are saved to the server and reload from it.
     */
    @Test
    public void staffCoursesStudentsAndAttendance() {
        NavActivity nav = openMainScreen(2, "kuznetsov", "teacher3");
        openDrawerItem(nav, R.id.nav_educ);
        ListView courses = loaded(nav, R.id.listViewServices);
        assertEquals(2, courses.getAdapter().getCount());
        assertEquals("Шахматы | Курс на модерации", row(courses, 1));
        tap(courses, 1);
        assertEquals(DataManager.CDN_URL + "educ/service?mobile=mobile&service_id=3&user_id=3&token=" + portal.tokenFor(3), page(nav));

        // Entry 0 of an active course's dialog opens its students, entry 1 its curriculum.
        tap(courses, 0);
        chooseInDialog(0);
        EducStudentsActivity students = open(EducStudentsActivity.class, started(nav, EducStudentsActivity.class));
        ListView accounts = loaded(students, R.id.listViewHistory);
        assertEquals(3, accounts.getAdapter().getCount());
        assertTrue(row(accounts, 2), row(accounts, 2).matches("Петрова Мария.* \\| Лицевой счет №6011 \\| -200.0 руб."));
        tap(accounts, 2);
        Intent history = started(students, AccountHistoryActivity.class);
        assertEquals(6011, history.getIntExtra(DataManager.ACCOUNT, 0));
        assertEquals(601, history.getIntExtra(DataManager.USER_ID, 0));

        tap(courses, 0);
        chooseInDialog(1);
        EducCurriculumActivity curriculum = open(EducCurriculumActivity.class, started(nav, EducCurriculumActivity.class));
        ListView lessons = loaded(curriculum, R.id.listViewHistory);
        assertEquals(4, lessons.getAdapter().getCount());
        assertEquals("Знакомство с конструктором", row(lessons, 0));
        tap(lessons, 0);
        Intent sheet = started(curriculum, EducTeacherResultActivity.class);
        EducTeacherResultActivity result = open(EducTeacherResultActivity.class, sheet);
        ListView marks = loaded(result, R.id.listViewEducTeacher);
        assertEquals("++-", ticks(marks, R.id.checkBoxStudent));
        tap(marks, 2);
        assertEquals("+++", ticks(marks, R.id.checkBoxStudent));
        // Pressed twice on a fully ticked sheet, the all action ends with nothing ticked: the
        // first press ticks every row and the second clears them.
        shadowOf(result).clickMenuItem(R.id.action_all);
        shadowOf(result).clickMenuItem(R.id.action_all);
        assertEquals("---", ticks(marks, R.id.checkBoxStudent));
        // Only the second row ends ticked, and the save stores [502] under lesson key 11, so that
        // row is student 502; reopening the sheet shows the stored ticks.
        tap(marks, 1);
        result.findViewById(R.id.buttonEducTeacher).performClick();
        idleUntil(() -> toast() != null && toast().contains("сохранен"));
        JsonElement kept = portal.data().getAsJsonArray("services").get(0).getAsJsonObject().getAsJsonObject("attendance").get("11");
        assertEquals("[502]", kept.toString());
        assertEquals("-+-", ticks(loaded(open(EducTeacherResultActivity.class, sheet), R.id.listViewEducTeacher), R.id.checkBoxStudent));

        portal.fail("educ/services");
        pull(nav, R.id.educ_services_refresh);
        assertEquals("Ошибка подключения к серверу", stopped(nav, R.id.educ_services_refresh));
    }
}
