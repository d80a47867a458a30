/*
 * One Robolectric test of the launcher screen. It resolves the package's launch intent, checks
 * that the intent names MainActivity, builds that activity through setup(), and then taps the
 * patient and caregiver buttons in turn. Each started intent is read from the activity's shadow.
 */
package com.ixnevio.rahbar_appliction;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher screen starts and leads to both sign-in screens. */
    @Test
    public void launcherLeadsToBothSignIns() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest, so this checks the launcher declaration as
        // well as the screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        main.findViewById(R.id.btn_patient).performClick();
        assertEquals(PatientLoginForm_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity takes the intent it returns off the shadow's queue, so this check
        // sees only the caregiver tap's intent.
        main.findViewById(R.id.btn_caregiver).performClick();
        assertEquals(CaregiverLoginForm_Activity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
