/*
 * Drives the dashboard against a store emptied before each test. Each test seeds Users and Sets
 * documents for a saved phone number, builds the screen, taps tiles and reads back either the
 * screen that started or the Snackbar text. The tests cover per-set flags, a user with no Sets
 * document, the day-count unlocking of sets 5 and 6 and its write-back to the store, and the
 * logout confirmation.
 */
package com.ixnevio.rahbar_appliction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixnevio.rahbar_appliction.CustomClass.CustomDashboard;
import com.ixnevio.rahbar_appliction.DashboardActivities.Emergency_Resp_Activity;
import com.ixnevio.rahbar_appliction.DashboardActivities.Intro_to_Stroke_Activity;
import com.ixnevio.rahbar_appliction.DashboardActivities.Medication_Activity;
import com.ixnevio.rahbar_appliction.DashboardActivities.Rehab_Skills_Activity;
import com.ixnevio.rahbar_appliction.DashboardActivities.Safe_Swallowing_Lang_Activity;
import com.ixnevio.rahbar_appliction.DashboardActivities.Stroke_Prevention_Activity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DashboardTest extends AppTest {

    /**
     * The Snackbar text expected when a set's flag is off.
     */
    static final String UNAVAILABLE = "This video set is unavailable.";

    /** A signed-in user registered the given number of days ago, with sets 1-4 on and 5-6 off. */
    static void registered(int daysAgo) {
        signIn(PHONE);
        // Subtracts daysAgo whole days in milliseconds. The long literal makes the product long
        // arithmetic. For example, registered(8) stores the calendar day eight days before now, in
        // the same "MMMM dd , yyyy" form.
        String date = new SimpleDateFormat("MMMM dd , yyyy").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        put("Users", PHONE, "phone", PHONE, "name", "Ali", "register_as", "Patient", "req_approval", true,
                "register_date", date, "caregiver_cnic", "");
        // Calling registered again replaces both documents, so set_5 and set_6 return to false
        // each time.
        put("Sets", PHONE, "set_1", true, "set_2", true, "set_3", true, "set_4", true, "set_5", false, "set_6", false,
                "set_1_date", 0, "set_2_date", 0, "set_3_date", 0, "set_4_date", 0, "set_5_date", 0, "set_6_date", 0);
    }

    static Dashboard_Activity dashboard() {
        // setup runs create, start and resume, and the idle lets the store's first answers arrive
        // before any tap.
        Dashboard_Activity activity = Robolectric.buildActivity(Dashboard_Activity.class).setup().get();
        idle(100);
        return activity;
    }

    /** Taps a tile; returns the screen it opened, or else the message it showed. */
    static String tap(Dashboard_Activity activity, int tile) {
        activity.findViewById(tile).performClick();
        idle(1600);
        // Taken before the second idle. started() consumes the intent, so each tap sees only the
        // screen it opened.
        String screen = started(activity);
        String message = snackbar(activity);
        idle(2500);
        // A started screen wins over any message; otherwise the result is the message, or null if
        // neither appeared.
        return screen != null ? screen : message;
    }

    /** Each tile reads the user's sets and opens its screen or says it is unavailable. */
    @Test
    public void tilesOpenTheirSets() {
        registered(3);
        Dashboard_Activity activity = dashboard();
        assertEquals(Intro_to_Stroke_Activity.class.getName(), tap(activity, R.id.relative_ITS));
        assertEquals(Emergency_Resp_Activity.class.getName(), tap(activity, R.id.relative_ER));
        assertEquals(Rehab_Skills_Activity.class.getName(), tap(activity, R.id.relative_RS));
        assertEquals(Safe_Swallowing_Lang_Activity.class.getName(), tap(activity, R.id.relative_SSL));
        assertEquals(UNAVAILABLE, tap(activity, R.id.relative_Med));
        assertEquals(UNAVAILABLE, tap(activity, R.id.relative_SP));

        // The same activity is reused, so this passes only if the tile reads Sets again on every
        // tap.
        update("Sets", PHONE, "set_3", false);
        assertEquals(UNAVAILABLE, tap(activity, R.id.relative_RS));
        // Turning the flag back on, with a nonzero date as well, opens the set again.
        update("Sets", PHONE, "set_3", true, "set_3_date", 5);
        assertEquals(Rehab_Skills_Activity.class.getName(), tap(activity, R.id.relative_RS));
    }

    @Test
    public void withoutSetsEveryTileSaysSo() {
        signIn(PHONE);
        // A Users document with no Sets document at all.
        put("Users", PHONE, "phone", PHONE, "register_date", "January 01 , 2026");
        Dashboard_Activity activity = dashboard();
        // Both the first and the last tile report the missing Sets document the same way.
        assertEquals("No sets exist in database.", tap(activity, R.id.relative_ITS));
        assertEquals("No sets exist in database.", tap(activity, R.id.relative_SP));
    }

    @Test
    public void medicationOpensAfterSevenDaysAndPreventionAfterFourteen() {
        // At seven days Medication stays locked, and set_5 remains false in the store.
        registered(7);
        assertEquals(UNAVAILABLE, tap(dashboard(), R.id.relative_Med));
        assertFalse(get("Sets", PHONE).toObject(CustomDashboard.class).isSet_5());

        // At eight days the tap opens Medication and writes set_5 true, but set_6 stays false.
        registered(8);
        Dashboard_Activity activity = dashboard();
        assertEquals(Medication_Activity.class.getName(), tap(activity, R.id.relative_Med));
        assertTrue(get("Sets", PHONE).toObject(CustomDashboard.class).isSet_5());
        assertEquals(UNAVAILABLE, tap(activity, R.id.relative_SP));
        assertFalse(get("Sets", PHONE).toObject(CustomDashboard.class).isSet_6());

        // At fifteen days Prevention opens and set_6 is written true.
        registered(15);
        assertEquals(Stroke_Prevention_Activity.class.getName(), tap(dashboard(), R.id.relative_SP));
        assertTrue(get("Sets", PHONE).toObject(CustomDashboard.class).isSet_6());
    }

    /** Back asks before logging out; Yes opens the first screen, No stays. */
    @Test
    public void backAsksBeforeLogout() {
        registered(3);
        Dashboard_Activity activity = dashboard();
        // Back shows a confirmation dialog instead of leaving.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dismisses the dialog, and the activity neither finishes nor starts a screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertNull(started(activity));

        // The logout text goes through the same dialog; Yes starts MainActivity and finishes the
        // dashboard.
        click(activity, R.id.tv_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }
}
