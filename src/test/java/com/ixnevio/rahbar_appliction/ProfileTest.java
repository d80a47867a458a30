/*
 * Checks both profile screens against seeded user documents. profile() signs in with PHONE, writes
 * a full Users record, opens the screen and waits for it to load. save() taps update and returns
 * either the next screen or the snackbar text. The last test walks through the name and caregiver
 * CNIC checks, including a duplicate, an empty value and a failed store query.
 */
package com.ixnevio.rahbar_appliction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.junit.Test;

public class ProfileTest extends AppTest {

    /**
     * The bound on T lets CaregiverProfile_Activity be opened with the same code, which compiles
     * only because it is a subclass of PatientProfile_Activity.
     */
    private static <T extends PatientProfile_Activity> T profile(Class<T> screen, String registerAs) {
        signIn(PHONE);
        put("Users", PHONE, "phone", PHONE, "name", "Ali Khan", "email", "ali@mail.com", "mr_number", "123-45-67",
                "caregiver_name", "Sara Khan", "caregiver_cnic", "12345-1234567-1", "register_as", registerAs,
                "req_approval", true);
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The wait lets the screen finish loading the user document before any field is read.
        idle(1200);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Saves the form and returns the screen opened after it, or else the message shown. */
    private static String save(Activity activity) {
        click(activity, R.id.btn_Update);
        // The snackbar is read right after the tap, before any idling, so a validation message is
        // caught. The longer waits then let the store write and a screen change happen.
        String message = snackbar(activity);
        idle(3000);
        String screen = started(activity);
        idle(1000);
        // A started screen takes precedence over a message, so a successful save returns
        // Dashboard_Activity's class name.
        return screen != null ? screen : message;
    }

    /** The patient's fields load into the form, and an update is written. */
    @Test
    public void patientUpdatesProfile() {
        PatientProfile_Activity activity = profile(PatientProfile_Activity.class, "Patient");
        assertEquals("Ali Khan", text(activity, R.id.edit_Name));
        assertEquals(PHONE, text(activity, R.id.edit_Phone));
        assertEquals("123-45-67", text(activity, R.id.edit_MR));
        assertEquals("12345-1234567-1", text(activity, R.id.edit_Caregiver_CNIC));
        activity.et_Name.setText("Ali Raza");
        assertEquals(Dashboard_Activity.class.getName(), save(activity));
        assertEquals("Ali Raza", get("Users", PHONE).getString("name"));
    }

    /** The same for a caregiver. */
    @Test
    public void caregiverUpdatesProfile() {
        CaregiverProfile_Activity activity = profile(CaregiverProfile_Activity.class, "Caregiver");
        assertEquals("Sara Khan", text(activity, R.id.edit_Caregiver));
        activity.et_Caregiver.setText("Sara Ali");
        activity.et_Email.setText("sara@mail.com");
        assertEquals(Dashboard_Activity.class.getName(), save(activity));
        assertEquals("Sara Ali", get("Users", PHONE).getString("caregiver_name"));
        assertEquals("sara@mail.com", get("Users", PHONE).getString("email"));
    }

    @Test
    public void updateChecksNameAndCnic() throws Exception {
        // A second user already holds this CNIC, so entering it later on the patient's profile
        // must be refused as a duplicate.
        put("Users", "+923007654321", "phone", "+923007654321", "caregiver_cnic", "54321-7654321-1");
        PatientProfile_Activity activity = profile(PatientProfile_Activity.class, "Patient");
        activity.et_Name.setText("");
        assertEquals("Please enter patient name.", save(activity));
        activity.et_Name.setText("Ali Khan");
        activity.et_Caregiver_CNIC.setText("12345-12");
        // The value 12345-12 is too short for the 5-7-1 digit CNIC form, so the format check
        // refuses it.
        assertEquals("The CNIC number is incorrect.", save(activity));
        activity.et_Caregiver_CNIC.setText("54321-7654321-1");
        assertEquals("The CNIC number is already registered.", save(activity));
        // A refused duplicate leaves the stored CNIC unchanged.
        assertEquals("12345-1234567-1", get("Users", PHONE).getString("caregiver_cnic"));

        activity.et_Caregiver_CNIC.setText("");
        // An empty CNIC is accepted and stored as an empty string.
        assertEquals(Dashboard_Activity.class.getName(), save(activity));
        assertEquals("", get("Users", PHONE).getString("caregiver_cnic"));
        activity.et_Caregiver_CNIC.setText("11111-1111111-1");
        assertEquals(Dashboard_Activity.class.getName(), save(activity));
        assertEquals("11111-1111111-1", get("Users", PHONE).getString("caregiver_cnic"));
        assertNull(started(activity));
        // With queries on caregiver_cnic made to fail, the uniqueness check cannot complete. The
        // screen reports no connection and the stored CNIC keeps its previous value.
        failUsersQueriesOn("caregiver_cnic");
        activity.et_Caregiver_CNIC.setText("22222-2222222-2");
        assertEquals("There is no Internet Connection.", save(activity));
        assertEquals("11111-1111111-1", get("Users", PHONE).getString("caregiver_cnic"));
    }
}
