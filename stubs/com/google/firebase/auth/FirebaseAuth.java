/*
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. The app only
 * asks for the instance; it signs users in by phone number against the "Users" collection itself.
 */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }
}
