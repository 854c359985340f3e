/*
 * Records key/value analytics entries (network state and the like) to the log and records
 * crashes: it becomes the thread's default uncaught-exception handler, logs the crash and hands
 * it on to the handler it was given.
 */
package com.ralmefen.backend.helpers.analytics;

import android.util.Log;

public class AnalyticsTracker implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ANALYTICS";
    private final Thread.UncaughtExceptionHandler next;

    public AnalyticsTracker(Thread.UncaughtExceptionHandler next) {
        this.next = next;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void sendEvent(String key, String value) {
        Log.i(TAG, key + " = " + value);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash in " + thread.getName(), ex);
        if (next != null) {
            next.uncaughtException(thread, ex);
        }
    }
}
