/*
 * Drives the two registration forms end to end. patientForm() and caregiverForm() fill every field
 * with PK selected, and agree() ticks the three consent boxes through their dialogs. register()
 * taps register, accepts the disclaimer dialog and returns the screen started next, after which
 * assertRegistered() reads the Users and Sets documents under PHONE. Further tests walk the order
 * of the form checks, duplicate phone, MR number and CNIC, failed store queries, and the dashes
 * the fields insert while typing.
 */
package com.ixnevio.rahbar_appliction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ixnevio.rahbar_appliction.CustomClass.CustomDashboard;
import com.ixnevio.rahbar_appliction.CustomClass.UserInformation;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SignUpTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Ticks the three boxes as a user does: the authorization, then OK in each text's dialog. */
    private static void agree(Activity activity) {
        // check_1 is ticked directly, while the second and third boxes are ticked by confirming
        // the dialog their text opens. Each dialog is confirmed before the next tap opens another,
        // since getLatestDialog only sees the newest one.
        click(activity, R.id.check_1);
        click(activity, R.id.txt_checkbox_2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_okay).performClick();
        click(activity, R.id.txt_checkbox_3);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_okay).performClick();
        idle(100);
    }

    private static PatientRegisterForm_Activity patientForm(String phone, String mr, String cnic) {
        PatientRegisterForm_Activity activity = Robolectric.buildActivity(PatientRegisterForm_Activity.class).setup().get();
        activity.ccp.setCountryForNameCode("PK");
        type(activity, R.id.edit_Name, "Ali Khan");
        type(activity, R.id.edit_Phone, phone);
        type(activity, R.id.edit_mr, mr);
        type(activity, R.id.edit_caregiver, "Sara Khan");
        // Passing an empty cnic leaves the caregiver CNIC blank, which the successful patient
        // sign-up relies on.
        type(activity, R.id.edit_caregiver_cnic, cnic);
        return activity;
    }

    private static CaregiverRegisterForm_Activity caregiverForm() {
        CaregiverRegisterForm_Activity activity = Robolectric.buildActivity(CaregiverRegisterForm_Activity.class).setup().get();
        activity.ccp.setCountryForNameCode("PK");
        type(activity, R.id.edit_PatientName, "Ali Khan");
        type(activity, R.id.edit_PatientMR, "123-45-67");
        type(activity, R.id.edit_CaregiverName, "Sara Khan");
        type(activity, R.id.edit_caregiver_cnic, "12345-1234567-1");
        // The caregiver form has its own phone field id, but the same digits, so the record again
        // lands under PHONE.
        type(activity, R.id.edit_CaregiverPhoneNumber, "3001234567");
        return activity;
    }

    /** Registers, accepting the disclaimer, and returns the screen opened after it. */
    private static String register(Activity activity) {
        click(activity, R.id.btn_Register);
        // Register opens a disclaimer dialog whose OK is tapped before the next screen is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_register_ok).performClick();
        idle(2000);
        return started(activity);
    }

    private static void assertRegistered(String registerAs) {
        UserInformation user = get("Users", PHONE).toObject(UserInformation.class);
        assertEquals(registerAs, user.getRegister_as());
        assertFalse(user.isReq_approval());
        // The register date is stored as text built from today's date: full month name, two-digit
        // day, a space before the comma, then the year.
        assertEquals(new SimpleDateFormat("MMMM dd , yyyy").format(new Date()), user.getRegister_date());
        assertEquals("123-45-67", user.getMr_number());
        assertEquals("Sara Khan", user.getCaregiver_name());
        CustomDashboard sets = get("Sets", PHONE).toObject(CustomDashboard.class);
        // A new account gets the first four sets switched on and the fifth and sixth off.
        assertTrue(sets.isSet_1() && sets.isSet_2() && sets.isSet_3() && sets.isSet_4());
        assertFalse(sets.isSet_5() || sets.isSet_6());
    }

    /** A complete patient sign-up writes the user and the sets, then opens patient sign-in. */
    @Test
    public void patientSignsUp() {
        PatientRegisterForm_Activity activity = patientForm("3001234567", "123-45-67", "");
        agree(activity);
        assertTrue(activity.check_2.isChecked() && activity.check_3.isChecked());
        assertEquals(PatientLoginForm_Activity.class.getName(), register(activity));
        assertRegistered("Patient");
        // The phone field holds the full number built from PK and 3001234567.
        assertEquals(PHONE, get("Users", PHONE).getString("phone"));
    }

    /** The same for a caregiver, who then gets caregiver sign-in. */
    @Test
    public void caregiverSignsUp() {
        CaregiverRegisterForm_Activity activity = caregiverForm();
        agree(activity);
        assertEquals(CaregiverLoginForm_Activity.class.getName(), register(activity));
        assertRegistered("Caregiver");
        // The CNIC is checked on the caregiver form only, since the patient sign-up above left it
        // blank.
        assertEquals("12345-1234567-1", get("Users", PHONE).getString("caregiver_cnic"));
    }

    @Test
    public void usedPhoneMrNumberOrCnicIsRefused() {
        // Three existing users: one holds PHONE, one holds the MR number 123-45-67 and one holds
        // the CNIC used in the last row.
        put("Users", PHONE, "phone", PHONE, "mr_number", "999-99-99", "caregiver_cnic", "");
        put("Users", "+923007654321", "phone", "+923007654321", "mr_number", "123-45-67", "caregiver_cnic", "");
        put("Users", "+923001111111", "phone", "+923001111111", "mr_number", "111-11-11", "caregiver_cnic", "12345-1234567-1");
        // Each row is phone digits, MR number, CNIC and expected message, and each row clashes
        // with exactly one seeded user. The message therefore shows which check refused it.
        String[][] cases = {
                {"3001234567", "555-55-55", "", "The phone number is already registered."},
                {"3009999999", "123-45-67", "", "The patient MR number is already registered."},
                {"3009999999", "555-55-55", "12345-1234567-1", "The CNIC number is already registered."},
        };
        for (String[] c : cases) {
            PatientRegisterForm_Activity activity = patientForm(c[0], c[1], c[2]);
            agree(activity);
            click(activity, R.id.btn_Register);
            assertEquals(c[3], snackbar(activity));
            // Neither the seeded documents nor the new numbers gain a name, so a refused sign-up
            // wrote nothing.
            assertNull(get("Users", "+92" + c[0]).getString("name"));
            idle(2000);
        }
    }

    @Test
    public void failedMrNumberOrCnicCheckSaysSo() throws Exception {
        for (String field : new String[] {"mr_number", "caregiver_cnic"}) {
            // Each round starts with no users, so the second field's failure is tested on its own.
            emptyStore();
            // A failing query on this field must stop registration with a connection message
            // instead of writing the user.
            failUsersQueriesOn(field);
            PatientRegisterForm_Activity activity = patientForm("3001234567", "123-45-67", "12345-1234567-1");
            agree(activity);
            click(activity, R.id.btn_Register);
            assertEquals("Check internet connection", snackbar(activity));
            assertFalse(get("Users", PHONE).exists());
            idle(2000);
        }
    }

    @Test
    public void formChecksGiveTheirMessages() {
        PatientRegisterForm_Activity patient = Robolectric.buildActivity(PatientRegisterForm_Activity.class).setup().get();
        patient.ccp.setCountryForNameCode("PK");
        // Each step changes one field and then taps register. The expected text is the first check
        // that still fails, which pins down the order of checks. For example, a malformed email is
        // reported while the phone is still empty, and once the email is fixed the empty-phone
        // message returns. Likewise a malformed MR number or CNIC is reported before the bad
        // phone.
        Object[][] patientSteps = {
                {0, "", "Please enter patient name."},
                {R.id.edit_Name, "Ali", "Please enter patient MR number."},
                {R.id.edit_mr, "123-45-67", "Please enter patient phone number."},
                {R.id.edit_Email, "ali@mail", "Email address is incorrect."},
                {R.id.edit_Email, "ali@mail.com", "Please enter patient phone number."},
                {R.id.edit_Phone, "12345", "The phone number is incorrect."},
                {R.id.edit_mr, "123-45", "The MR number is incorrect."},
                {R.id.edit_mr, "123-45-67", "The phone number is incorrect."},
                {R.id.edit_caregiver_cnic, "12345-123", "The CNIC number is incorrect."},
                {R.id.edit_caregiver_cnic, "", "The phone number is incorrect."},
                {R.id.edit_Phone, "3001234567", "Please confirm the authorization."},
                {R.id.check_1, null, "Please read privacy policy."},
        };
        CaregiverRegisterForm_Activity caregiver = Robolectric.buildActivity(CaregiverRegisterForm_Activity.class).setup().get();
        caregiver.ccp.setCountryForNameCode("PK");
        // On the caregiver form, a missing phone is reported before the malformed CNIC entered in
        // the step above it, and the CNIC message appears only once the phone is filled.
        Object[][] caregiverSteps = {
                {R.id.edit_PatientName, "Ali", "Please enter patient MR number."},
                {R.id.edit_PatientMR, "123-45-67", "Please enter caregiver name."},
                {R.id.edit_CaregiverName, "Sara", "Please enter caregiver CNIC."},
                {R.id.edit_caregiver_cnic, "12345-123", "Please enter caregiver phone number."},
                {R.id.edit_CaregiverPhoneNumber, "3001234567", "The CNIC number is incorrect."},
        };
        for (Object[][] steps : new Object[][][] {patientSteps, caregiverSteps}) {
            Activity activity = steps == patientSteps ? patient : caregiver;
            for (Object[] step : steps) {
                int id = (Integer) step[0];
                // A text step types into its field, a null text taps the view (check_1), and id 0
                // presses register on the untouched form.
                if (step[1] != null && id != 0) {
                    type(activity, id, (String) step[1]);
                } else if (id != 0) {
                    click(activity, id);
                }
                click(activity, R.id.btn_Register);
                assertEquals(step[2], snackbar(activity));
                // The wait keeps each step's snackbar apart from the next.
                idle(2000);
            }
        }
        // after privacy OK the terms are still asked for, and nothing reaches the store
        click(patient, R.id.txt_checkbox_2);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_okay).performClick();
        click(patient, R.id.btn_Register);
        assertEquals("Please read terms of use.", snackbar(patient));
        // None of the refused attempts wrote a Users document.
        assertFalse(get("Users", PHONE).exists());
    }

    @Test
    public void dashesAreInsertedWhileTyping() {
        PatientRegisterForm_Activity activity = Robolectric.buildActivity(PatientRegisterForm_Activity.class).setup().get();
        EditText mr = activity.findViewById(R.id.edit_mr);
        EditText cnic = activity.findViewById(R.id.edit_caregiver_cnic);
        // Characters are appended one at a time so the field's text watcher runs after each one,
        // as it does for typing.
        for (char c : "123".toCharArray()) {
            mr.append(String.valueOf(c));
        }
        // A dash appears as soon as the third MR digit is in, before the fourth is typed.
        assertEquals("123-", mr.getText().toString());
        // deleting back over a dash does not put it back
        mr.getText().delete(3, 4);
        // Deleting the dash leaves 123, and the watcher does not add it back.
        assertEquals("123", mr.getText().toString());
        for (char c : "4567".toCharArray()) {
            mr.append(String.valueOf(c));
        }
        // The result fits a dash being added when the text reaches 3 or 6 characters: normally 123
        // becomes 123- and 123-45 becomes 123-45-, but here 123456 reaches six characters with no
        // dash, becomes 123456-, and then takes the 7.
        assertEquals("123456-7", mr.getText().toString());
        for (char c : "1234512345671".toCharArray()) {
            cnic.append(String.valueOf(c));
        }
        // The CNIC field places its dashes to give the 5-7-1 digit form.
        assertEquals("12345-1234567-1", cnic.getText().toString());
    }
}
