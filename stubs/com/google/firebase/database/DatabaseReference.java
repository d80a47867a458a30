/*
 * Stand-in for the Firebase Realtime Database reference type. The app only declares a field of
 * this type and never uses it, so the type is all that is here.
 */
package com.google.firebase.database;

public class DatabaseReference {
}
