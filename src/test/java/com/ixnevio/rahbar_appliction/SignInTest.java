/*
 * Tests the patient and caregiver sign-in screens, which share PatientLoginForm_Activity as their
 * base. open() picks PK in the country picker and types the national digits, so 3001234567 must
 * become PHONE. user() seeds a Users record with a role, an approval flag and a name. One test per
 * role follows a successful login and the sign-up link, and a table-driven test checks each
 * refusal message.
 */
package com.ixnevio.rahbar_appliction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTest {

    /**
     * The bound on the screen parameter lets the caregiver screen, a subclass, be opened by the
     * same code.
     */
    private static PatientLoginForm_Activity open(Class<? extends PatientLoginForm_Activity> screen, String phone) {
        PatientLoginForm_Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.ccp.setCountryForNameCode("PK");
        activity.et_Phone.setText(phone);
        return activity;
    }

    private static void user(String phone, String registerAs, boolean approved) {
        put("Users", phone, "phone", phone, "register_as", registerAs, "req_approval", approved, "name", "Ali");
    }

    /** An approved patient reaches the dashboard with the number saved; links lead on. */
    @Test
    public void approvedPatientSignsIn() {
        user(PHONE, "Patient", true);
        Activity activity = open(PatientLoginForm_Activity.class, "3001234567");
        click(activity, R.id.btn_Login);
        assertEquals(Dashboard_Activity.class.getName(), started(activity));
        // The login saves the full international number, country prefix included, which
        // savedPhone() reads back.
        assertEquals(PHONE, savedPhone());

        click(activity, R.id.txt_signUp);
        assertEquals(PatientRegisterForm_Activity.class.getName(), started(activity));
        // Back from patient sign-in starts the launcher screen rather than only closing.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    /** The same for an approved caregiver on the caregiver's screen. */
    @Test
    public void approvedCaregiverSignsIn() {
        user(PHONE, "Caregiver", true);
        Activity activity = open(CaregiverLoginForm_Activity.class, "3001234567");
        click(activity, R.id.btn_Login);
        assertEquals(Dashboard_Activity.class.getName(), started(activity));
        assertEquals(PHONE, savedPhone());

        click(activity, R.id.txt_signUp);
        assertEquals(CaregiverRegisterForm_Activity.class.getName(), started(activity));
    }

    @Test
    public void refusedNumbersGetTheirMessages() {
        user("+923001111111", "Patient", false);
        user("+923002222222", "Caregiver", true);
        user("+923003333333", "Patient", true);
        // Each row is screen, typed digits and expected snackbar. The seeded users cover an
        // unapproved patient, a caregiver tried on the patient screen and a patient tried on the
        // caregiver screen.
        String[][] cases = {
                {"patient", "", "Please enter patient phone number."},
                {"patient", "12345", "The phone number is incorrect."},
                {"patient", "3009999999", "The phone number is not registered."},
                {"patient", "3001111111", "Login rights are not provided."},
                {"patient", "3002222222", "The phone number does not match with the patient."},
                {"caregiver", "", "Please enter caregiver phone number."},
                {"caregiver", "3003333333", "The phone number does not match with the caregiver."},
        };
        for (String[] c : cases) {
            Activity activity = open(c[0].equals("patient") ? PatientLoginForm_Activity.class
                    : CaregiverLoginForm_Activity.class, c[1]);
            click(activity, R.id.btn_Login);
            // The typed digits serve as the assertion message, which identifies the failing row.
            assertEquals(c[1], c[2], snackbar(activity));
            assertNull(started(activity));
            // The wait separates the rows, so each snackbar read belongs to its own attempt.
            idle(2000);
        }
        // No refused attempt may leave a saved phone number behind.
        assertNull(savedPhone());
    }
}
