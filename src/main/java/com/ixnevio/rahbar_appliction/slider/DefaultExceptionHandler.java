package com.ixnevio.rahbar_appliction.slider;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Uncaught-exception handler that each screen installs for the whole process: it logs the error
 * and starts the given screen again in place of the one that was running. It leaves the process
 * (and so the JVM that may host the app) alive.
 */
public class DefaultExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;
    private final Class<?> restartClass;

    public DefaultExceptionHandler(Activity activity, Class<?> restartClass) {
        this.activity = activity;
        this.restartClass = restartClass;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("000999", "Uncaught in " + thread.getName() + ", restarting " + restartClass.getSimpleName(), ex);
        Intent intent = new Intent(activity, restartClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
