/*
 * Smoke-tests the app shell: the launcher screen, with no user signed in, finishes and starts the
 * sign-in screen, and each activity the manifest declares is built through setup with one shared
 * intent and must end up alive with a content view.
 */
package ru.galvoro.harmony;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.galvoro.harmony.activity.AuthActivity;
import ru.galvoro.harmony.activity.MainActivity;
import ru.galvoro.harmony.models.FoodOrder;
import ru.galvoro.harmony.utils.DataManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BuildTest extends AppTest {

    @Test
    public void launcherWithoutUserOpensSignIn() {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        idleUntil(main::isFinishing);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void everyScreenOfTheManifestOpens() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("ru.galvoro.harmony", PackageManager.GET_ACTIVITIES).activities;
        // The screen count is fixed, so adding or removing an activity in the manifest fails here
        // until the number is changed.
        assertEquals(19, activities.length);
        for (ActivityInfo info : activities) {
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            // FoodOrderDoneActivity is always handed the order it shows.
            Intent intent = new Intent().putExtra(DataManager.OBJECT, new Gson().fromJson("{categorys:[],places:[],times:[]}", FoodOrder.class));
            // Every screen is built with the same intent, whose order has empty, not absent,
            // category, place and time lists.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The class name is the assert message, so a failure names the screen.
            assertFalse(info.name, activity.isDestroyed());
            assertTrue(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content) != null);
        }
    }
}
