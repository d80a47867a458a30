package com.ixnevio.rahbar_appliction;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** What the app's tests share: an empty store for each test, and ways to drive and read screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static final String PHONE = "+923001234567";

    @Before
    public void emptyStore() throws Exception {
        Field instance = FirebaseFirestore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // SpotsDialog animates forever; with the Choreographer paused, idle() below still ends.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Runs the main looper (store answers, handlers, frames and so animations) for the given time,
     * in frame-sized steps: one idleFor runs only what is due when it starts.
     */
    static void idle(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(600);
    }

    /** The text of the newest Snackbar on the screen, or null. */
    static String snackbar(Activity activity) {
        TextView[] found = new TextView[1];
        find(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, found);
        return found[0] == null ? null : found[0].getText().toString();
    }

    private static void find(View view, int id, TextView[] found) {
        if (view.getId() == id) {
            found[0] = (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** The class name of the next screen the activity started, or null. */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void put(String collection, String id, Object... fieldsAndValues) {
        FirebaseFirestore.getInstance().collection(collection).document(id).set(fields(fieldsAndValues));
    }

    static void update(String collection, String id, Object... fieldsAndValues) {
        FirebaseFirestore.getInstance().collection(collection).document(id).update(fields(fieldsAndValues));
    }

    private static Map<String, Object> fields(Object... fieldsAndValues) {
        Map<String, Object> fields = new HashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            fields.put((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return fields;
    }

    /** From now on a query of Users on the field fails, as when the store can't be reached. */
    static void failUsersQueriesOn(String field) throws Exception {
        FirebaseFirestore store = spy(FirebaseFirestore.getInstance());
        CollectionReference users = spy(store.collection("Users"));
        Query failing = mock(Query.class);
        when(failing.get()).thenReturn(Tasks.forException(new Exception("UNAVAILABLE")));
        doReturn(failing).when(users).whereEqualTo(eq(field), any());
        doReturn(users).when(store).collection("Users");
        Field instance = FirebaseFirestore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, store);
    }

    static DocumentSnapshot get(String collection, String id) {
        return FirebaseFirestore.getInstance().collection(collection).document(id).get().getResult();
    }

    static Object storeField(String name) throws Exception {
        Field field = FirebaseFirestore.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(FirebaseFirestore.getInstance());
    }

    /** Saves the phone number as sign-in does. */
    static void signIn(String phone) {
        RuntimeEnvironment.getApplication().getSharedPreferences("mypreference", Context.MODE_PRIVATE)
                .edit().putString("user_phone", phone).commit();
    }

    static String savedPhone() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("mypreference", Context.MODE_PRIVATE)
                .getString("user_phone", null);
    }
}
