/*
 * Writes messages to the Android log at four levels. log, debug and logDebug write at debug level
 * and differ only in name, as do i, info and logInfo at info level. logEvent, logConnection and
 * logHighlight also write at info level but add a fixed prefix. logWarning writes at warning
 * level, and e and logError at error level.
 */
package com.ralmefen.logging;

import android.util.Log;

/**
 * The app's one logger: every call writes one line to the Android log under the tag "Ralmefen".
 */
public final class Logger {

    private static final String TAG = "Ralmefen";

    private Logger() {
    }

    public static void log(String message) {
        // String.valueOf turns a null message into the text "null"; the prefixed methods get the
        // same result through string concatenation.
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logDebug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logEvent(String message) {
        Log.i(TAG, "event: " + message);
    }

    public static void logConnection(String message) {
        Log.i(TAG, "connection: " + message);
    }

    public static void logHighlight(String message) {
        Log.i(TAG, "*** " + message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
