/*
 * Drives the services part of the app under Robolectric: the forms list and where its rows lead,
 * the pass-photo screen for a student and for a staff member, the remote-control buttons as heard
 * by a second socket.io client, and the shop's slider, categories and products. Each test starts
 * from a signed-in main screen built by helpers of the AppTest base. It asserts on views, toasts,
 * started intents and the request paths that the portal object records. Waits use idleUntil with a
 * condition, or idleFor with a fixed span of milliseconds.
 */
package ru.galvoro.harmony;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonArray;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.galvoro.harmony.activity.ACSActivity;
import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.utils.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Services and the pass photo, the remote control and the shop. */
public class ServicesTest extends AppTest {

    /**
     * Student 501 opens Services. Row position 1 must open a page whose URL carries id=2,
     * user_id=501 and the portal's token for that user, while row 0 starts ACSActivity instead of
     * a page. A failing forms/list request during pull-to-refresh must then stop the refresh with
     * the connection-error text.
     */
    @Test
    public void formsOpenTheirPages() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_documents);
        assertEquals("Сервисы", NavActivity.getCustomTitle().getText().toString());
        ListView forms = loaded(nav, R.id.listViewForms);
        assertEquals("Справка об обучении | Заявление на справку", row(forms, 1));
        tap(forms, 1);
        // The expected URL starts with DataManager.API_URL, so the assertion follows whatever base
        // address the app is built with.
        assertEquals(DataManager.API_URL + "forms/url?id=2&user_id=501&token=" + portal.tokenFor(501), page(nav));
        tap(forms, 0);
        started(nav, ACSActivity.class);

        // The failure is set only after the first load, so the pull-to-refresh reload is the
        // request expected to end in the error text.
        portal.fail("forms/list");
        pull(nav, R.id.forms_refresh);
        assertEquals("Ошибка подключения к серверу", stopped(nav, R.id.forms_refresh));
    }

    /**
     * Student 501 has no pass photo yet, so the screen shows the upload button, the rules dialog
     * and the image picker. Staff member 5 must get the upload button hidden (GONE), the image
     * /img/acs5.png requested and a message that the photo is registered.
     */
    @Test
    public void passPhotoUploadWhereAllowed() {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        ACSActivity acs = open(ACSActivity.class, new Intent(nav, ACSActivity.class));
        View upload = acs.findViewById(R.id.acs_upload);
        idleUntil(() -> upload.getVisibility() == View.VISIBLE);
        assertTrue(shown(acs, R.id.acs_message).startsWith("Фото для пропуска не загружено"));

        acs.findViewById(R.id.acs_rules).performClick();
        // A short idle lets the click's work run on the looper before getLatestDialog is read.
        idleFor(10);
        assertEquals("Рекомендации к фото:", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());

        upload.performClick();
        Intent pick = shadowOf(acs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The array holds 12 bytes, which is the size the toast after the pick is expected to
        // report.
        byte[] photo = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 0};
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registering the stream with the shadow content resolver lets the activity read these
        // bytes when it opens the picked URI.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        // receiveResult hands the picker's answer back to the activity as if the user had chosen
        // the image: RESULT_OK, with the URI as the intent's data.
        shadowOf(acs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        idleUntil(() -> toast() != null && toast().startsWith("Фото получено (12 байт)"));
        // The upload is proved by the recorded path for user 501, not by any view, and only then
        // is the message checked for "передано на проверку".
        idleUntil(() -> portal.requests().contains("/acs/photo/501?v=1"));
        assertTrue(shown(acs, R.id.acs_message).contains("передано на проверку"));

        nav = openMainScreen(4, "vasiliev", "staff5");
        ACSActivity fixed = open(ACSActivity.class, new Intent(nav, ACSActivity.class));
        // Both conditions are waited for together, because the hidden button and the image request
        // need not settle in the same looper turn.
        idleUntil(() -> fixed.findViewById(R.id.acs_upload).getVisibility() == View.GONE && portal.requests().contains("/img/acs5.png"));
        assertTrue(shown(fixed, R.id.acs_message).startsWith("Фото для пропуска зарегистрировано"));
    }

    /**
     * A separate socket.io client listens for "control" events while the admin presses the four
     * control buttons; the client must receive them in click order. Leaving the control screen
     * must bring the server's client count back to one. A student afterwards must see start and
     * pause disabled and next enabled.
     */
    @Test
    public void controlReachesTheOtherClients() throws Exception {
        IO.Options options = new IO.Options();
        // forceNew makes IO.socket open its own manager rather than reuse a cached one for the
        // same URL, so this client keeps a connection apart from the app's.
        options.forceNew = true;
        Socket screen = IO.socket(DataManager.SOCKET_URL, options);
        // The listener adds from the socket's event thread while the test thread reads the list,
        // hence a copy-on-write list.
        List<Object> received = new CopyOnWriteArrayList<>();
        screen.on("control", args -> received.add(args[0]));
        screen.connect();
        // The test client connects first, so a count of two on the server means the app's control
        // screen has joined as well.
        idleUntil(screen::connected);

        NavActivity nav = openMainScreen(3, "orlova", "admin1");
        nav.findViewById(R.id.controlButton).performClick();
        idleFor(250);
        // The user taps once the control screen has connected (the other client is the screen).
        idleUntil(() -> control.clients() == 2);
        int[] buttons = {R.id.buttonControlStart, R.id.buttonControlPause, R.id.buttonControlNext, R.id.buttonControlBack};
        for (int id : buttons) nav.findViewById(id).performClick();
        // Waiting for at least four events, then comparing the whole list, makes an extra or
        // reordered event fail the equality check.
        idleUntil(() -> received.size() >= 4);
        assertEquals(List.of("start", "pause", "next", "back"), received);
        // Leaving the control screen lets its connection go.
        openDrawerItem(nav, R.id.nav_news);
        idleUntil(() -> control.clients() == 1);
        screen.disconnect();

        // A student on the same control screen, checked with no other client connected.
        nav = openMainScreen(0, "petrov", "student501");
        nav.findViewById(R.id.controlButton).performClick();
        idleFor(250);
        assertFalse(nav.findViewById(R.id.buttonControlStart).isEnabled());
        assertFalse(nav.findViewById(R.id.buttonControlPause).isEnabled());
        assertTrue(nav.findViewById(R.id.buttonControlNext).isEnabled());
    }

    /**
     * The shop must show the slider on R.drawable.qwerty and advance it by one page per cycle.
     * Category 0 must list 3 products and category 1 must list 8. The test also covers leaving a
     * category or the shop before the reply arrives, a server error, and a single category.
     */
    @Test
    public void shopSliderCategoriesAndProducts() throws InterruptedException {
        NavActivity nav = openMainScreen(0, "petrov", "student501");
        openDrawerItem(nav, R.id.nav_shop);
        assertEquals("Магазин", NavActivity.getCustomTitle().getText().toString());
        SliderView slider = nav.findViewById(R.id.productSlider);
        ImageView page = (ImageView) slider.getChildAt(0);
        // getCreatedFromResId tells which resource the first page's drawable was loaded from.
        assertEquals(R.drawable.qwerty, shadowOf(page.getDrawable()).getCreatedFromResId());
        int first = slider.getCurrentPagePosition();
        // One CYCLE_MILLIS of idle must move the slider exactly one page, for example from page 0
        // to page 1.
        idleFor(SliderView.CYCLE_MILLIS);
        assertEquals(first + 1, slider.getCurrentPagePosition());

        ListView categories = loaded(nav, R.id.listViewCategory);
        assertEquals("Аксессуары", row(categories, 0));
        tap(categories, 0);
        ListView products = loaded(nav, R.id.list_view);
        assertEquals(3, products.getAdapter().getCount());
        assertEquals("Брелок-пропуск | Запасной ключ для проходной", row(products, 0));
        // The recorded path shows the product list was asked for with category_id=0 for row 0.
        assertTrue(portal.requests().contains("/api/shop/products?category_id=0"));

        // Back: Android's Activity.onBackPressed pops the fragments' back stack first; Robolectric's
        // stand-in for it only finishes, so the test does that step as Android does.
        assertTrue(nav.getFragmentManager().popBackStackImmediate());
        // After the pop the products list must be gone from the view tree, so the next tap builds
        // a fresh one.
        assertTrue(nav.findViewById(R.id.list_view) == null);
        tap(categories, 1);
        ListView services = loaded(nav, R.id.list_view);
        assertEquals(8, services.getAdapter().getCount());
        assertTrue(nav.getFragmentManager().popBackStackImmediate());

        // Leaving a category before its products arrive; a category with more products than images.
        categories.performItemClick(null, 0, 0);
        nav.getFragmentManager().executePendingTransactions();
        assertTrue(nav.getFragmentManager().popBackStackImmediate());
        answered("shop/products");
        JsonArray stock = portal.data().getAsJsonObject("shop").getAsJsonArray("products");
        // Eleven copies of the first product are added to the portal's stock. With the 3 products
        // asserted above, the list must reach 3 + 11 = 14 rows.
        for (int i = 0; i < 11; i++) stock.add(stock.get(0));
        tap(categories, 0);
        // The explicit type argument lets getCount be called on the result of findViewById inside
        // the lambda.
        idleUntil(() -> nav.findViewById(R.id.list_view) != null && nav.<ListView>findViewById(R.id.list_view).getCount() == 14);

        // Leaving the shop before its categories arrive; a server error; a single category.
        openDrawerItem(nav, R.id.nav_news);
        // setFragment plus executePendingTransactions put the shop fragment in place
        // synchronously, so leave can run before shop/category is answered.
        nav.setFragment(R.id.nav_shop);
        nav.getFragmentManager().executePendingTransactions();
        leave(nav, R.id.nav_body);
        answered("shop/category");
        portal.fail("shop/category");
        openDrawerItem(nav, R.id.nav_news);
        openDrawerItem(nav, R.id.nav_shop);
        idleUntil(() -> "Ошибка подключения к серверу".equals(toast()));
        // reset clears the failure set above, so the next load of the shop succeeds.
        portal.reset();
        // Gson's asList is a live view of the JsonArray, so clearing indexes 1 and 2 of the
        // sublist changes the portal's data. The list is then expected to show a single category.
        portal.data().getAsJsonObject("shop").getAsJsonArray("categories").asList().subList(1, 3).clear();
        // Going to news and back to the shop makes the category list load again from the changed
        // data.
        openDrawerItem(nav, R.id.nav_news);
        openDrawerItem(nav, R.id.nav_shop);
        assertEquals(1, loaded(nav, R.id.listViewCategory).getCount());
    }
}
