package ru.galvoro.harmony;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.galvoro.harmony.activity.AuthActivity;
import ru.galvoro.harmony.stubs.ControlServer;
import ru.galvoro.harmony.stubs.PortalServer;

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
        // Android creates the manifest's providers when the app starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Idles the main looper until the condition holds (answers arrive from other threads). */
    protected static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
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
}
