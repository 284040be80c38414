/*
 * Checks the changes list, the weekday lesson schedule for each role, the teacher and room views
 * opened from a lesson, the search form, and the bell timetable per building. Expected rows are
 * literal strings, except where they depend on today's weekday; those are read from the schedule
 * array of the portal's data through lessonsOf. pickFromTitle opens the toolbar title's dialog and
 * picks an item, which is how weekdays and change scopes are switched. change reads one child row
 * of an expandable list by building it through the adapter.
 */
package ru.galvoro.harmony;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.activity.ScheduleActivity;
import ru.galvoro.harmony.activity.ScheduleSearchActivity;
import ru.galvoro.harmony.utils.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Changes, the lesson schedule, schedule search and bells, reached from the main screen. */
public class ScheduleTest extends AppTest {

    /**
     * Indexed by weekday minus one, Monday to Saturday; with no Sunday entry, today's day is
     * raised to at least 1 before indexing.
     */
    static final String[] WEEKDAYS = {"Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота"};

    /** Taps the toolbar title and picks an item of the dialog it opens. */
    private static void pickFromTitle(int item) {
        NavActivity.getCustomTitle().performClick();
        chooseInDialog(item);
    }

    /**
     * Builds the child view from the adapter with no recycled view, then joins class name and
     * change text with " | ", skipping a view that is absent; a row without a class name gives the
     * change text alone.
     */
    private static String change(ExpandableListView list, int group, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder texts = new StringBuilder();
        View row = adapter.getChildView(group, child, false, null, list);
        for (int id : new int[]{R.id.textViewClassName, R.id.textChange}) {
            TextView text = row.findViewById(id);
            if (text != null) texts.append(texts.length() == 0 ? "" : " | ").append(text.getText());
        }
        return texts.toString();
    }

    /** The lessons of a class on a weekday in the stand-in's data, as "subject". */
    private static JsonArray lessonsOf(int classId, int weekday) {
        // Scans every day object for a matching class_id and week_day and returns its lessons,
        // each an array whose first element is the subject.
        for (JsonElement day : portal.data().getAsJsonArray("schedule")) {
            JsonObject d = day.getAsJsonObject();
            if (d.get("class_id").getAsInt() == classId && d.get("week_day").getAsInt() == weekday) return d.getAsJsonArray("lessons");
        }
        // With no matching day an empty array is returned, so zero rows are expected.
        return new JsonArray();
    }

    @Test
    public void changesMineAndAll() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_changes);
        assertEquals("Мои изменения", NavActivity.getCustomTitle().getText().toString());
        ExpandableListView list = nav.findViewById(R.id.eListView_changes);
        idleUntil(() -> list.getExpandableListAdapter() != null);
        // Two groups for the student's own changes; their rows carry no class name.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("2 урок: Математика пройдёт в каб. 112", change(list, 0, 0));
        assertEquals("3 урок: вместо Истории Русский язык (Смирнова О. И.)", change(list, 1, 0));

        // Item 1 switches to all changes, whose rows put the class name first.
        pickFromTitle(1);
        assertEquals("Все изменения", NavActivity.getCustomTitle().getText().toString());
        ExpandableListView all = nav.findViewById(R.id.eListView_changes);
        // The view is found again and waited on until three groups load, since the earlier list
        // held two.
        idleUntil(() -> all.getExpandableListAdapter() != null && all.getExpandableListAdapter().getGroupCount() == 3);
        // The first group holds two changes; the second one carries the class prefix.
        assertEquals(2, all.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("6Б | 2 урок: Английский язык заменён на Историю", change(all, 0, 1));

        // The role-4 staff login has no changes and gets the empty message instead of a list.
        nav = openMainScreen(4, "vasiliev", "staff5");
        openDrawerItem(nav, R.id.nav_changes);
        assertEquals("Изменений в расписание уроков нет", shown(nav, R.id.alert_changes));
    }

    @Test
    public void lessonScheduleByWeekdayPerRole() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_lesson_schedule);
        // Date.getDay is 0 on Sunday, so Sunday opens as Monday: max(0, 1) = 1, index 0 of
        // WEEKDAYS.
        int today = Math.max(new Date().getDay(), 1);
        assertEquals(WEEKDAYS[today - 1], NavActivity.getCustomTitle().getText().toString());
        ListView lessons = nav.findViewById(R.id.listView_schedule);
        idleUntil(() -> lessons.getAdapter() != null);
        // Lessons of class 5 for that day; rows are compared with the data instead of fixed
        // strings because the day varies.
        JsonArray expected = lessonsOf(5, today);
        assertEquals(expected.size(), lessons.getAdapter().getCount());
        for (int i = 0; i < expected.size(); i++) {
            // Each row starts with its lesson number counted from 1 and contains that lesson's
            // subject.
            assertTrue(row(lessons, i), row(lessons, i).startsWith((i + 1) + " | ") && row(lessons, i).contains(expected.get(i).getAsJsonArray().get(0).getAsString()));
        }

        // Item 1 of the weekday dialog is Tuesday.
        pickFromTitle(1);
        assertEquals("Вторник", NavActivity.getCustomTitle().getText().toString());
        ListView tuesday = nav.findViewById(R.id.listView_schedule);
        idleUntil(() -> tuesday.getAdapter() != null);
        assertEquals("1 | Каб. 310 | Математика | Кузнецов А. П.", row(tuesday, 0));
        assertEquals("4 | Спортзал | Физкультура | Кузнецов А. П.", row(tuesday, 3));

        nav = openMainScreen(2, "smirnova", "teacher2");
        openDrawerItem(nav, R.id.nav_lesson_schedule);
        pickFromTitle(1);
        ListView teacher = nav.findViewById(R.id.listView_schedule);
        idleUntil(() -> teacher.getAdapter() != null);
        // A teacher's row ends with the class instead of a teacher's name.
        assertEquals("1 | Каб. 204 | Русский язык | 6Б", row(teacher, 0));

        nav = openMainScreen(1, "petrova", "parent4");
        // Child 601 is stored as the parent's selection before the schedule opens, so that child's
        // lessons appear.
        prefs().edit().putInt(DataManager.AUTH_SELECT_CHILD, 601).commit();
        openDrawerItem(nav, R.id.nav_lesson_schedule);
        pickFromTitle(1);
        ListView child = nav.findViewById(R.id.listView_schedule);
        idleUntil(() -> child.getAdapter() != null);
        assertEquals("1 | Каб. 204 | Русский язык | Смирнова О. И.", row(child, 0));

        nav = openMainScreen(4, "vasiliev", "staff5");
        openDrawerItem(nav, R.id.nav_lesson_schedule);
        // The staff login has no lessons and gets the notice instead of a list.
        assertEquals("У вас нет занятий", shown(nav, R.id.schedule_notification));
    }

    @Test
    public void lessonTeacherScheduleAndRoomUse() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_lesson_schedule);
        // The day after today, wrapping: Monday 1 gives 1 % 6 + 1 = 2, Tuesday; Saturday 6 gives
        // 1, Monday; Sunday counts as Monday. Dialog items count from 0, hence day - 1.
        int day = Math.max(new Date().getDay(), 1) % 6 + 1;
        pickFromTitle(day - 1);
        ListView lessons = nav.findViewById(R.id.listView_schedule);
        idleUntil(() -> lessons.getAdapter() != null);
        // Splits the first row into number, room, subject and teacher.
        String[] lesson = row(lessons, 0).split(" \\| ");
        String[] titles = {"Расписание учителя", "Занятость кабинета"};
        for (int item = 0; item < 2; item++) {
            tap(lessons, 0);
            // Dialog item 0 opens the teacher's schedule, item 1 the room's use.
            chooseInDialog(item);
            Intent open = shadowOf(nav).getNextStartedActivity();
            ScheduleActivity found = Robolectric.buildActivity(ScheduleActivity.class, open).setup().get();
            assertEquals(titles[item], found.getTitle().toString());
            ListView list = found.findViewById(R.id.listViewSchedule);
            idleUntil(() -> list.getAdapter() != null);
            // The request carries the dialog item and must end with the weekday chosen above.
            String asked = "schedule/lesson?item=" + item + "&lesson=";
            assertTrue(portal.requests().stream().anyMatch(r -> r.contains(asked) && r.endsWith("&weekday=" + day)));
            assertTrue(list.getAdapter().getCount() > 0);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Every row of the teacher view names that teacher (field 3), every row of the
                // room view that room (field 1).
                assertTrue(row(list, i), row(list, i).contains(item == 0 ? lesson[3] : lesson[1]));
            }
        }
    }

    @Test
    public void scheduleSearch() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_lesson_schedule);
        shadowOf(nav).clickMenuItem(R.id.action_search);
        // The search menu item's intent is replayed into a built ScheduleSearchActivity.
        ScheduleSearchActivity search = Robolectric.buildActivity(ScheduleSearchActivity.class, shadowOf(nav).getNextStartedActivity()).setup().get();
        Spinner classes = search.findViewById(R.id.spinner_class);
        // Spinners fill once their lists load; each starts with the all option.
        idleUntil(() -> classes.getAdapter() != null);
        Spinner teachers = search.findViewById(R.id.spinner_teacher);
        Spinner rooms = search.findViewById(R.id.spinner_room);
        assertEquals("Все", classes.getAdapter().getItem(0));
        assertEquals("5А", classes.getAdapter().getItem(1));
        assertEquals("Все", teachers.getAdapter().getItem(0));
        assertEquals("Все", rooms.getAdapter().getItem(0));

        ((Spinner) search.findViewById(R.id.spinner_day)).setSelection(1);
        // Day item 1 and class item 1 are chosen while teacher and room stay on all, which yields
        // four lessons with the class in brackets.
        classes.setSelection(1);
        search.findViewById(R.id.button_search).performClick();
        ScheduleActivity found = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ListView list = found.findViewById(R.id.listViewSchedule);
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("1 | Каб. 310 | Математика [5А] | Кузнецов А. П.", row(list, 0));

        // Room item 4 is the gym; adding it narrows the same search to one lesson.
        rooms.setSelection(4);
        assertEquals("Спортзал", rooms.getSelectedItem());
        // The same search screen is used again, so the earlier day and class choices still apply.
        search.findViewById(R.id.button_search).performClick();
        found = Robolectric.buildActivity(ScheduleActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        ListView gym = found.findViewById(R.id.listViewSchedule);
        idleUntil(() -> gym.getAdapter() != null);
        assertEquals(1, gym.getAdapter().getCount());
        assertEquals("4 | Спортзал | Физкультура [5А] | Кузнецов А. П.", row(gym, 0));
    }

    @Test
    public void bellsPerHousing() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        ((NavigationView) nav.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.bell_button).performClick();
        // The idle lets the work posted by the bell button click run before the list is looked up.
        idleFor(250);
        ListView bells = nav.findViewById(R.id.listViewBalls);
        idleUntil(() -> bells.getAdapter() != null);
        // Eleven bells for the first building.
        assertEquals(11, bells.getAdapter().getCount());

        shadowOf(nav).clickMenuItem(R.id.action_housing);
        // Item 1 picks building 2, stored as HOUSING_NUMBER; the list is looked up again each time
        // because the view may be replaced.
        chooseInDialog(1);
        idleUntil(() -> prefs().getInt(DataManager.HOUSING_NUMBER, 1) == 2 && nav.<ListView>findViewById(R.id.listViewBalls).getAdapter() != null
                && nav.<ListView>findViewById(R.id.listViewBalls).getAdapter().getCount() == 9);
        assertTrue(row(nav.findViewById(R.id.listViewBalls), 0).contains("09:00 - 09:40"));

        shadowOf(nav).clickMenuItem(R.id.action_housing);
        // Building 3 has no bells, so the alert text shows instead.
        chooseInDialog(2);
        idleUntil(() -> nav.<TextView>findViewById(R.id.alert_bells).getVisibility() == View.VISIBLE);
        assertEquals("Расписание звонков отсутствует", nav.<TextView>findViewById(R.id.alert_bells).getText().toString());

        // A failed load keeps the building it would replace, so picking the new one again loads it.
        portal.fail("bells/list");
        // With bell loads failing, item 0 asks for building 1; once the dialog closes the stored
        // building is still 3.
        shadowOf(nav).clickMenuItem(R.id.action_housing);
        chooseInDialog(0);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, prefs().getInt(DataManager.HOUSING_NUMBER, 1));
        portal.reset();
        shadowOf(nav).clickMenuItem(R.id.action_housing);
        // Picking building 1 again after reset loads its eleven bells, which shows the failed
        // choice was not stored.
        chooseInDialog(0);
        idleUntil(() -> nav.<ListView>findViewById(R.id.listViewBalls).getAdapter() != null
                && nav.<ListView>findViewById(R.id.listViewBalls).getAdapter().getCount() == 11);
    }
}
