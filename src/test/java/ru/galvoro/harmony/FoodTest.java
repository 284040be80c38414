/*
 * Drives the food screens as a user would: a student builds an order dish by dish across menu
 * categories and sends it, a student ticks complexes per date, and a teacher marks class food
 * lists and one student's complexes. Checks cover the totals and counts shown, what the portal
 * server stores after each save, the saved ticks on reload, and screens that must stay usable when
 * a load fails or returns nothing.
 */
package ru.galvoro.harmony;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.galvoro.harmony.activity.FoodComplexActivity;
import ru.galvoro.harmony.activity.FoodOrderActivity;
import ru.galvoro.harmony.activity.FoodOrderDoneActivity;
import ru.galvoro.harmony.activity.FoodStudentActivity;
import ru.galvoro.harmony.activity.FoodTeacherResultActivity;
import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.utils.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Food orders and complexes for students, and the teacher's food lists. */
public class FoodTest extends AppTest {

    /**
     * Reads a text view's text under any root, including dialogs and the window's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens a dish's card, once its details have arrived. */
    private static View openDish(FoodOrderActivity order, ListView dishes, int position, String title) {
        tap(dishes, position);
        // The dish card is the dialog fragment tagged dialog; its view exists at once but its
        // texts fill in later, hence the wait on the title.
        View product = ((DialogFragment) order.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        idleUntil(() -> text(product, R.id.textTitle).equals(title));
        return product;
    }

    /**
     * An order across two categories, traced through the subtitle total: porridge 45.5 × 2 = 91.0,
     * cocoa and three teas bring 166.0, and clearing the tea count drops it to 121.0, so cocoa
     * costs 30.0 and each tea 15.0.
     */
    @Test
    public void studentOrdersDishes() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_food);
        ListView types = loaded(nav, R.id.listViewFood);
        assertEquals("Завтрак", row(types, 0));
        tap(types, 0);
        FoodOrderActivity order = open(FoodOrderActivity.class, started(nav, FoodOrderActivity.class));
        ListView dishes = loaded(order, R.id.listViewFoodOrder);
        assertEquals("Каши", order.getSupportActionBar().getTitle());
        assertTrue(row(dishes, 0), row(dishes, 0).startsWith("Каша овсяная | С маслом и изюмом | 45.5 руб."));
        Button back = order.findViewById(R.id.buttonFoodBack);
        String firstDate = back.getText().toString();
        // Before the first category the back button offers a date; its text is kept so it can be
        // compared after going back.
        assertTrue(firstDate, firstDate.matches("Выбрать дату \\(\\d{4}-\\d\\d-\\d\\d\\)"));

        View product = openDish(order, dishes, 0, "Каша овсяная");
        assertEquals("180.0", text(product, R.id.textKcal));
        idleUntil(() -> portal.requests().contains("/img/food111.png"));
        // Three plus and one minus from an empty count leave 2.
        product.findViewById(R.id.imageButtonPlus).performClick();
        product.findViewById(R.id.imageButtonPlus).performClick();
        product.findViewById(R.id.imageButtonPlus).performClick();
        product.findViewById(R.id.imageButtonMinus).performClick();
        assertEquals("2", text(product, R.id.editTextNumberCount));
        product.findViewById(R.id.buttonSelect).performClick();
        assertEquals("91.0 руб.", order.getSupportActionBar().getSubtitle());

        // Next moves to the following category, after which back returns instead of offering a
        // date.
        order.findViewById(R.id.buttonFoodNext).performClick();
        assertEquals("Напитки", order.getSupportActionBar().getTitle());
        assertEquals("Вернуться", back.getText().toString());
        View cocoa = openDish(order, dishes, 1, "Какао");
        cocoa.findViewById(R.id.imageButtonPlus).performClick();
        cocoa.findViewById(R.id.buttonSelect).performClick();
        View tea = openDish(order, dishes, 0, "Чай с лимоном");
        ((EditText) tea.findViewById(R.id.editTextNumberCount)).setText("3");
        tea.findViewById(R.id.buttonSelect).performClick();
        assertEquals("166.0 руб.", order.getSupportActionBar().getSubtitle());
        tea = openDish(order, dishes, 0, "Чай с лимоном");
        assertEquals("3", text(tea, R.id.editTextNumberCount));
        ((EditText) tea.findViewById(R.id.editTextNumberCount)).setText("");
        // Select with an empty count takes the dish out of the order, so the done screen lists two
        // dishes.
        tea.findViewById(R.id.buttonSelect).performClick();
        assertEquals("121.0 руб.", order.getSupportActionBar().getSubtitle());

        // Next on the last category opens the done screen with the order; place and time start on
        // their first entries.
        order.findViewById(R.id.buttonFoodNext).performClick();
        FoodOrderDoneActivity done = open(FoodOrderDoneActivity.class, started(order, FoodOrderDoneActivity.class));
        ListView chosen = done.findViewById(R.id.listViewOrder);
        assertEquals(2, chosen.getAdapter().getCount());
        assertEquals("Каша овсяная | 2 шт.", row(chosen, 0));
        assertEquals("Какао | 1 шт.", row(chosen, 1));
        assertEquals("121.0", text(done.getWindow().getDecorView(), R.id.textViewOrderPrice));
        assertEquals("Столовая, 1 этаж", text(done.getWindow().getDecorView(), R.id.buttonPlace));
        assertEquals("После 2 урока", text(done.getWindow().getDecorView(), R.id.buttonTime));
        done.findViewById(R.id.buttonPlace).performClick();
        chooseInDialog(1);
        done.findViewById(R.id.buttonTime).performClick();
        chooseInDialog(1);
        // Sending with the second place and time: the toast repeats the order, and the portal
        // keeps items as dish id to count (111 is the porridge whose picture food111 was loaded)
        // with place_id and time_id 2.
        done.findViewById(R.id.buttonSend).performClick();
        idleUntil(() -> toast() != null && toast().contains("принят"));
        assertTrue(toast(), toast().endsWith("принят: Каша овсяная × 2, Какао × 1. Сумма 121.0 руб. Место: Буфет, 2 этаж, время: После 4 урока."));
        JsonObject kept = portal.data().getAsJsonObject("orders").entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("{\"111\":2,\"122\":1}", kept.get("items").toString());
        assertEquals(2, kept.get("place_id").getAsInt());
        assertEquals(2, kept.get("time_id").getAsInt());

        // The first back press returns to the first category and the date label; the second opens
        // the date dialog, and another date starts the order over at 0.0 in the first category.
        back.performClick();
        assertEquals(firstDate, back.getText().toString());
        back.performClick();
        chooseInDialog(1);
        idleUntil(() -> !back.getText().toString().equals(firstDate) && "0.0 руб.".equals(order.getSupportActionBar().getSubtitle()));
        assertEquals("Каши", order.getSupportActionBar().getTitle());
        portal.fail("food/types");
        pull(nav, R.id.food_student_refresh);
        assertEquals("Ошибка подключения к серверу", stopped(nav, R.id.food_student_refresh));

        // A menu with no categories: Next has nowhere to go.
        FoodOrderActivity none = open(FoodOrderActivity.class, new Intent(order.getIntent()).putExtra(DataManager.ID, 99));
        assertEquals("Ничего не найдено", shown(none, R.id.alert_order));
        // Queued starts are cleared so the null check sees only what Next does on an empty menu.
        shadowOf(none).clearNextStartedActivities();
        none.findViewById(R.id.buttonFoodNext).performClick();
        assertEquals(null, shadowOf(none).getNextStartedActivity());
    }

    /**
     * Complexes by date: ticks are toggled per row or by the all action, saved, and reload for
     * their date after switching to another date and back.
     */
    @Test
    public void studentComplexesByDate() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_food_complex);
        FoodStudentActivity complexes = open(FoodStudentActivity.class, started(nav, FoodStudentActivity.class));
        ListView list = loaded(complexes, R.id.listViewFoodStudent);
        assertEquals("Завтрак | Каша, бутерброд, чай", row(list, 0));
        assertEquals("--", ticks(list, R.id.checkBoxComplex));
        tap(list, 1);
        assertEquals("-+", ticks(list, R.id.checkBoxComplex));
        // The all action ticks every row on one press and clears every row on the next.
        shadowOf(complexes).clickMenuItem(R.id.action_all);
        assertEquals("++", ticks(list, R.id.checkBoxComplex));
        shadowOf(complexes).clickMenuItem(R.id.action_all);
        assertEquals("--", ticks(list, R.id.checkBoxComplex));
        tap(list, 0);
        complexes.findViewById(R.id.buttonFoodSave).performClick();
        idleUntil(() -> toast() != null && toast().startsWith("Заявки на питание сохранены: Завтрак на "));

        Button date = complexes.findViewById(R.id.buttonFoodDate);
        String first = date.getText().toString();
        date.performClick();
        chooseInDialog(1);
        idleUntil(() -> !date.getText().toString().equals(first));
        // The second date has nothing chosen, so its list loads with no ticks.
        assertEquals("--", ticks(loaded(complexes, R.id.listViewFoodStudent), R.id.checkBoxComplex));
        date.performClick();
        chooseInDialog(0);
        idleUntil(() -> date.getText().toString().equals(first));
        assertEquals("+-", ticks(complexes.findViewById(R.id.listViewFoodStudent), R.id.checkBoxComplex));

        // The load failed: the date button and "all" find nothing to work on.
        portal.fail("food/student");
        FoodStudentActivity failed = open(FoodStudentActivity.class, complexes.getIntent());
        // The presses wait for the latest dialog to close first.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        failed.findViewById(R.id.buttonFoodDate).performClick();
        shadowOf(failed).clickMenuItem(R.id.action_all);
        assertEquals(0, ((ListView) failed.findViewById(R.id.listViewFoodStudent)).getCount());
    }

    /**
     * Teacher food lists: class, complex and date spinners lead to a class sheet where requests
     * are marked, and ticks are saved per sheet id and reload from the portal.
     */
    @Test
    public void teacherFoodLists() {
        NavActivity nav = openMainScreen(2, "smirnova", "teacher2");
        openDrawerItem(nav, R.id.nav_food);
        Spinner classes = nav.findViewById(R.id.spinnerСlass);
        Spinner complexes = nav.findViewById(R.id.spinnerComplex);
        Spinner dates = nav.findViewById(R.id.spinnerDate);
        idleUntil(() -> dates.getAdapter().getCount() > 1);
        assertEquals("5А", classes.getAdapter().getItem(0));
        assertEquals("Завтрак", complexes.getSelectedItem());
        complexes.setSelection(1);
        // Choosing the second complex asks food/data for complex_id=2 and refills the dates, so
        // both waits are needed before a date is picked.
        idleUntil(() -> portal.requests().stream().anyMatch(r -> r.contains("food/data") && r.endsWith("complex_id=2")));
        idleUntil(() -> "Обед".equals(complexes.getSelectedItem()) && dates.getAdapter().getCount() > 1);
        dates.setSelection(1);
        idleFor(10);
        nav.findViewById(R.id.buttonFoodTeacher).performClick();
        Intent open = started(nav, FoodTeacherResultActivity.class);
        assertEquals(5, open.getIntExtra(DataManager.CLASS_ID, 0));
        int item = open.getIntExtra(DataManager.ID, 0);
        // Only the last digit of the sheet id is checked: 2, the chosen complex.
        assertEquals(2, item % 10);

        // Gives the eighth user in the portal's users a food request for this sheet, so one row
        // shows the request mark and the info line counts one request.
        portal.data().getAsJsonArray("users").get(7).getAsJsonObject().add("food_requests", JsonParser.parseString("[" + item + "]"));
        FoodTeacherResultActivity result = open(FoodTeacherResultActivity.class, open);
        ListView students = loaded(result, R.id.listViewFoodTeacher);
        assertEquals(3, students.getAdapter().getCount());
        assertTrue(row(students, 1), row(students, 1).endsWith(" (заявка)"));
        assertTrue(text(result.getWindow().getDecorView(), R.id.textViewInfo), text(result.getWindow().getDecorView(), R.id.textViewInfo).endsWith("питаются 0, заявок 1"));
        assertEquals("---", ticks(students, R.id.checkBoxStudent));
        tap(students, 1);
        assertEquals("-+-", ticks(students, R.id.checkBoxStudent));
        shadowOf(result).clickMenuItem(R.id.action_all);
        assertEquals("+++", ticks(students, R.id.checkBoxStudent));
        // After ticking all, unticking the first row leaves students 502 and 503, stored under the
        // sheet id and shown again on reopening.
        tap(students, 0);
        result.findViewById(R.id.buttonFoodTeacher).performClick();
        idleUntil(() -> toast() != null && toast().contains("питаются 2 из 3"));
        assertEquals("[502,503]", portal.data().getAsJsonObject("food_ticks").get(String.valueOf(item)).toString());
        assertEquals("-++", ticks(loaded(open(FoodTeacherResultActivity.class, open), R.id.listViewFoodTeacher), R.id.checkBoxStudent));

        portal.fail("food/teacher");
        FoodTeacherResultActivity failed = open(FoodTeacherResultActivity.class, open);
        // Once the latest dialog closes, the all action on the empty list must leave it empty.
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(failed).clickMenuItem(R.id.action_all);
        assertEquals(0, ((ListView) failed.findViewById(R.id.listViewFoodTeacher)).getCount());
    }

    /**
     * A teacher opens one student's complexes from the class list: saved choices show ticked, and
     * a save replaces them on the portal and reloads.
     */
    @Test
    public void complexesOfAStudent() {
        NavActivity nav = openMainScreen(2, "smirnova", "teacher2");
        openDrawerItem(nav, R.id.nav_childs);
        ListView students = loaded(nav, R.id.listViewStudents);
        tap(students, 0);
        chooseInDialog(0);
        Intent open = started(nav, FoodComplexActivity.class);
        FoodComplexActivity complexes = open(FoodComplexActivity.class, open);
        assertTrue(complexes.getTitle().toString().startsWith("Петров Иван"));
        ListView list = loaded(complexes, R.id.listViewFoodComplex);
        assertEquals("Завтрак", row(list, 0));
        assertEquals("++-", ticks(list, R.id.checkBoxStudent));
        tap(list, 0);
        assertEquals("-+-", ticks(list, R.id.checkBoxStudent));
        shadowOf(complexes).clickMenuItem(R.id.action_all);
        assertEquals("+++", ticks(list, R.id.checkBoxStudent));
        // The second all press clears every tick, so tapping the third row leaves only it, saved
        // as [3] for the seventh portal user.
        shadowOf(complexes).clickMenuItem(R.id.action_all);
        tap(list, 2);
        complexes.findViewById(R.id.buttonFoodComplex).performClick();
        idleUntil(() -> toast() != null && toast().endsWith("сохранены: Полдник"));
        assertEquals("[3]", portal.data().getAsJsonArray("users").get(6).getAsJsonObject().get("complexes").toString());
        assertEquals("--+", ticks(loaded(open(FoodComplexActivity.class, open), R.id.listViewFoodComplex), R.id.checkBoxStudent));

        // Gson's asList is a view backed by the portal's array, so clearing it empties the
        // complexes the server sends; the reopened screen shows the empty message and the all
        // action must not fail on no rows.
        portal.data().getAsJsonObject("food").getAsJsonArray("complexes").asList().clear();
        FoodComplexActivity none = open(FoodComplexActivity.class, open);
        assertEquals("Ничего не найдено", shown(none, R.id.alert_food_complex));
        shadowOf(none).clickMenuItem(R.id.action_all);
    }
}
