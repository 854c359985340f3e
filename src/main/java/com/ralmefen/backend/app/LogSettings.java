/*
 * Says whether the application's log helpers write to Logcat. Both switches follow Android's
 * per-tag log level for the APP_LOG tag, so they are turned on at run time with
 * "adb shell setprop log.tag.APP_LOG VERBOSE" (logging) or DEBUG (stack traces too).
 */
package com.ralmefen.backend.app;

import android.util.Log;

public class LogSettings {

    private static final String TAG = "APP_LOG";

    public boolean isLoggingEnabled() {
        return Log.isLoggable(TAG, Log.VERBOSE);
    }

    public boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }
}
