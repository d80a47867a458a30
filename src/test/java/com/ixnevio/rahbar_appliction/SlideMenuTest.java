/*
 * Exercises the dashboard's slide menu. drag() synthesises a horizontal swipe at a fixed height as
 * one down, ten moves and an up event, and menuShown() counts the menu as open when its profile
 * entry is shown. The tests open and close the menu by edge drag and by ClassListener.openClose(),
 * follow each menu entry to its screen, dialog or store record, and cover the profile entry when
 * the signed-in number has no user.
 */
package com.ixnevio.rahbar_appliction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ixnevio.rahbar_appliction.slider.ClassListener;
import com.ixnevio.rahbar_appliction.slider.SlideMenu;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SlideMenuTest extends AppTest {

    private static void drag(SlideMenu menu, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move covers a tenth of the distance 10 ms after the last. For example, a drag
            // from 5 to 250 sends moves at 29.5, 54 and so on up to 250.
            menu.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, 200, 0));
        }
        menu.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, 200, 0));
        // The wait lets the open or close movement settle before visibility is checked.
        idle(400);
    }

    private static boolean menuShown(Dashboard_Activity activity) {
        return activity.findViewById(R.id.txt_profile).isShown();
    }

    /** The menu opens by an edge drag and by openClose(), and closes again. */
    @Test
    public void menuOpensAndCloses() {
        DashboardTest.registered(3);
        Dashboard_Activity activity = DashboardTest.dashboard();
        SlideMenu menu = activity.getSlideMenu();
        assertFalse(menuShown(activity));

        // A drag starting at x=150 is away from the left edge and is ignored, while the one from
        // x=5 opens the menu.
        drag(menu, 150, 300);
        assertFalse("a drag away from the edge leaves it shut", menuShown(activity));
        drag(menu, 5, 250);
        assertTrue(menuShown(activity));
        // A leftward drag from 300 to 20 closes the open menu.
        drag(menu, 300, 20);
        assertFalse(menuShown(activity));

        // A ClassListener built on the same menu toggles it, and each openClose() flips the state,
        // so two calls leave it closed again.
        ClassListener listener = new ClassListener(activity, menu);
        listener.openClose();
        idle(400);
        assertTrue(menuShown(activity));
        listener.openClose();
        idle(400);
        assertFalse(menuShown(activity));
    }

    @Test
    public void menuEntriesDoTheirPart() {
        DashboardTest.registered(3);
        Dashboard_Activity activity = DashboardTest.dashboard();

        click(activity, R.id.txt_profile);
        assertEquals(PatientProfile_Activity.class.getName(), started(activity));
        // The profile entry reads register_as when tapped, so changing it to Caregiver switches
        // the target to the caregiver profile screen.
        update("Users", PHONE, "register_as", "Caregiver");
        click(activity, R.id.txt_profile);
        assertEquals(CaregiverProfile_Activity.class.getName(), started(activity));

        click(activity, R.id.txt_emergency);
        assertEquals(EmergencyCall_Activity.class.getName(), started(activity));
        // The cancel icon starts the dashboard again.
        click(activity, R.id.image_cancel);
        assertEquals(Dashboard_Activity.class.getName(), started(activity));

        click(activity, R.id.txt_support);
        TextView support = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView);
        Spanned text = (Spanned) support.getText();
        // The support text carries a clickable span over the help-desk address. Clicking the first
        // span starts a chooser whose wrapped intent names that address as the recipient.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("helpdesk.team@mails.example",
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(support);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("helpdesk.team@mails.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(activity, R.id.txt_terms);
        // The terms entry opens a dialog of three entries, each opening a further dialog. The
        // privacy dialog holds its content as one child of the inset layout and closes on OK.
        Dialog points = ShadowAlertDialog.getLatestAlertDialog();
        points.findViewById(R.id.text_privacy_policy).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertEquals(1, ((LinearLayout) privacy.findViewById(R.id.inset_web_view_privacypolicy)).getChildCount());
        privacy.findViewById(R.id.txt_okay).performClick();
        assertFalse(privacy.isShowing());
        points.findViewById(R.id.text_term_of_use).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_okay).performClick();
        points.findViewById(R.id.text_disclaimer).performClick();
        // The disclaimer dialog confirms with text_ok, while the other two use txt_okay.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_ok).performClick();
        idle(100);
        // Confirming the terms-of-use and disclaimer dialogs each writes a record for PHONE with
        // today's date. Only the first match is checked, and getResult() is read directly, so the
        // writes must have finished during the waits above.
        for (String collection : new String[] {"TermsofUse", "Disclaimer"}) {
            DocumentSnapshot record = FirebaseFirestore.getInstance().collection(collection)
                    .whereEqualTo("user_phone", PHONE).get().getResult().getDocuments().get(0);
            // The collection name is passed as the failure message.
            assertEquals(collection, record.getString("date"),
                    new SimpleDateFormat("MMMM dd , yyyy").format(new Date()));
        }
    }

    @Test
    public void profileWithoutUserSaysNone() {
        // The signed-in number has no Users document, so the profile entry shows a None toast and
        // starts nothing.
        signIn("+923009999999");
        Dashboard_Activity activity = DashboardTest.dashboard();
        click(activity, R.id.txt_profile);
        assertEquals("None", ShadowToast.getTextOfLatestToast());
        assertNull(started(activity));
    }
}
