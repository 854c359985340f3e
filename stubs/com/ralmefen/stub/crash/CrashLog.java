/*
 * Stand-in for the crash reporter the app sends its diagnostic entries and caught exceptions to
 * (the hosted reporter's library is not available here). It keeps what it is given in memory:
 * the last value of each key and every exception, in order, so they can be read back.
 */
package com.ralmefen.stub.crash;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CrashLog {

    private static final Map<String, String> entries = new LinkedHashMap<>();
    private static final List<Throwable> exceptions = new ArrayList<>();

    private CrashLog() {
    }

    public static synchronized void setString(String key, String value) {
        entries.put(key, value);
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static synchronized String getString(String key) {
        return entries.get(key);
    }

    public static synchronized List<Throwable> getExceptions() {
        return new ArrayList<>(exceptions);
    }
}
