/*
 * Covers three smaller behaviours using AppTest's helpers: the emergency screen's dial intent, the
 * update screen's store link with its Not now and back handling, and a restart after a thread dies
 * with an uncaught exception. Each test builds its activity with Robolectric and reads the intents
 * it starts from that activity's shadow.
 */
package com.ixnevio.rahbar_appliction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherScreensTest extends AppTest {

    /** A tap dials the emergency number that the screen shows. */
    @Test
    public void emergencyNumberIsDialled() {
        EmergencyCall_Activity activity = Robolectric.buildActivity(EmergencyCall_Activity.class).setup().get();
        // The label and the dialled number are checked against the same digits, so changing one
        // without the other fails here.
        assertEquals("1122", activity.btn_Call.getText().toString());
        activity.btn_Call.performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1122", dial.getDataString());
    }

    /** Update opens the store page, Not now the first screen, and back closes the app. */
    @Test
    public void updateScreen() {
        Update_Screen_Act activity = Robolectric.buildActivity(Update_Screen_Act.class).setup().get();
        activity.btn_Update_App.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the end of the URI is checked, so the host and path may change as long as the id
        // query names this package.
        assertTrue(store.getDataString().endsWith("id=com.ixnevio.rahbar_appliction"));
        activity.txt_notnow.performClick();
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first one is already finishing after Not now.
        Update_Screen_Act other = Robolectric.buildActivity(Update_Screen_Act.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    /** An uncaught exception on another thread restarts the screen, and the JVM goes on. */
    @Test
    public void uncaughtExceptionRestartsTheScreen() throws Exception {
        // The screen is built first so that the restart after the crash can be read from its
        // shadow.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        thread.start();
        // join() waits for the thread to die, so its uncaught exception has been handled before
        // the restart intent is read, and the test reaching the asserts shows the process kept
        // running.
        thread.join();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
