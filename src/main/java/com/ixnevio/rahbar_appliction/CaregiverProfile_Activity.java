package com.ixnevio.rahbar_appliction;

/**
 * Caregiver's profile: the same fields and update rules as the patient's profile, for the user
 * document under the saved phone number. The slide menu opens it for users not registered as
 * patients.
 */
public class CaregiverProfile_Activity extends PatientProfile_Activity {
}
