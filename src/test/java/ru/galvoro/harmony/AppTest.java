package ru.galvoro.harmony;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.galvoro.harmony.activity.AuthActivity;
import ru.galvoro.harmony.activity.BrowserActivity;
import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.stubs.ControlServer;
import ru.galvoro.harmony.stubs.PortalServer;
import ru.galvoro.harmony.utils.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test setup: starts the stand-in servers on a free loopback port and points the app's
 * settings at them (unless the settings are given from outside), and does the Android host's part
 * that Robolectric skips.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static PortalServer portal;
    protected static ControlServer control;

    static {
        // On a device the VM is Dalvik, and Retrofit then delivers callbacks on the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        if (System.getProperty("harmony.api_url") == null) {
            try {
                portal = PortalServer.start(0);
                control = ControlServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            String site = "http://127.0.0.1:" + portal.port();
            System.setProperty("harmony.api_url", site + "/api/");
            System.setProperty("harmony.cdn_url", site + "/");
            System.setProperty("harmony.site_url", site);
            System.setProperty("harmony.socket_url", "http://127.0.0.1:" + control.port());
        }
    }

    @Before
    public void setUpHost() {
        if (portal != null) portal.reset();
        // Android creates the manifest's providers when the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Idles the main looper until the condition holds (answers arrive from other threads). */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 12000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Signs in on the sign-in screen as a user does; role is the spinner's position. */
    protected static AuthActivity fillSignIn(int role, String login, String password) {
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        ((Spinner) auth.findViewById(R.id.spinner_role)).setSelection(role);
        ((EditText) auth.findViewById(R.id.login_input)).setText(login);
        ((EditText) auth.findViewById(R.id.password_input)).setText(password);
        auth.findViewById(R.id.sign_in_button).performClick();
        return auth;
    }

    protected static Activity signIn(int role, String login, String password) {
        AuthActivity auth = fillSignIn(role, login, password);
        idleUntil(auth::isFinishing);
        return auth;
    }

    /** Signs in and opens the main screen, as the sign-in screen does. */
    protected static NavActivity openMainScreen(int role, String login, String password) {
        signIn(role, login, password);
        return Robolectric.setupActivity(NavActivity.class);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
    }

    /** Lets the main looper run for a while (e.g. the drawer's delayed screen change). */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a drawer item, as a user does, and waits for the drawer's delayed screen change. */
    protected static void openDrawerItem(NavActivity nav, int id) {
        ((NavigationView) nav.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idleFor(250);
    }

    /** Picks an item of the list dialog that has just been asked for. */
    protected static void chooseInDialog(int item) {
        idleFor(10);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idleFor(10);
    }

    protected static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idleFor(10);
    }

    /** The ticks a list shows, one character a row: + ticked, - not. */
    protected static String ticks(ListView list, int box) {
        StringBuilder ticks = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ImageView image = list.getAdapter().getView(i, null, list).findViewById(box);
            ticks.append(shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_check_true ? '+' : '-');
        }
        return ticks.toString();
    }

    /** The screen the activity started, checked to be of the given type. */
    protected static Intent started(Activity activity, Class<?> type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The address the activity opened in the in-app browser. */
    protected static String page(Activity activity) {
        return started(activity, BrowserActivity.class).getStringExtra(DataManager.URL_BROWSER);
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list once its rows have arrived. */
    protected static ListView loaded(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** A message's text once it shows. */
    protected static String shown(Activity activity, int id) {
        TextView text = activity.findViewById(id);
        idleUntil(() -> text.getVisibility() == View.VISIBLE);
        return text.getText().toString();
    }

    /** Waits until the stand-in has answered the last request to this path and the app has had it. */
    protected static void answered(String path) throws InterruptedException {
        idleUntil(() -> portal.requests().get(portal.requests().size() - 1).startsWith("/api/" + path));
        Thread.sleep(300);
        idleFor(10);
    }

    /** Pulls the main screen's list down to refresh it: the spinner shows and the screen reloads. */
    protected static void pull(Activity activity, int refresh) {
        activity.<SwipeRefreshLayout>findViewById(refresh).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getFragmentManager().findFragmentById(R.id.nav_body)).onRefresh();
    }

    /** The user leaves the screen shown in this container (its fragment goes at once). */
    protected static void leave(Activity activity, int container) {
        activity.getFragmentManager().beginTransaction().remove(activity.getFragmentManager().findFragmentById(container)).commitNow();
    }

    /** Waits for a refresh spinner to stop and gives the latest toast. */
    protected static String stopped(Activity activity, int refresh) {
        SwipeRefreshLayout layout = activity.findViewById(refresh);
        idleUntil(() -> !layout.isRefreshing());
        return toast();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts that a list row shows, joined by " | ". */
    protected static String row(ListView list, int position) {
        StringBuilder texts = new StringBuilder();
        collectTexts(list.getAdapter().getView(position, null, list), texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.append(texts.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
