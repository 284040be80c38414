package ru.galvoro.harmony;

import android.os.Looper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test setup: does the Android host's part that Robolectric skips.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static {
        // On a device the VM is Dalvik, and Retrofit then delivers callbacks on the main looper.
        System.setProperty("java.vm.name", "Dalvik");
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
}
