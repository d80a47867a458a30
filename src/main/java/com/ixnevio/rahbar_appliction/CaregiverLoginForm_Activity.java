package com.ixnevio.rahbar_appliction;

/**
 * Caregiver sign-in: the patient's sign-in screen and flow, for numbers registered as caregivers,
 * with its sign-up link leading to the caregiver's form.
 */
public class CaregiverLoginForm_Activity extends PatientLoginForm_Activity {

    public CaregiverLoginForm_Activity() {
        register_as = "Caregiver";
        registerForm = CaregiverRegisterForm_Activity.class;
    }
}
