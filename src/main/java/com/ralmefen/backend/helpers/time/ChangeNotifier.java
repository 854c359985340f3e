/*
 * The app's clock. An instance is a tick hub: while it has listeners it calls each listener's
 * onTick once a second on the main thread, so rows can refresh countdowns and "time since"
 * texts; with no listeners it stops ticking. The static part reads the current time and formats
 * times: controller timestamps and durations are in seconds, and the methods taking milliseconds
 * say so.
 */
package com.ralmefen.backend.helpers.time;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import com.ralmefen.backend.app.BaseApplication;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChangeNotifier {

    public interface ChangeListener {
        void onTick();
    }

    private static final long TICK_MS = 1000;

    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ticking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (listeners.isEmpty()) {
                ticking = false;
                return;
            }
            for (ChangeListener listener : listeners) {
                listener.onTick();
            }
            handler.removeCallbacks(this);
            if (ticking) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /**
     * Adding a listener twice keeps one registration; the first listener starts the ticks.
     */
    public void addListener(ChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (!ticking) {
            ticking = true;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && ticking) {
            handler.removeCallbacks(tick);
            ticking = false;
        }
    }

    /** Seconds since the epoch. */
    public static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static Long toSeconds(long millis) {
        return millis / 1000L;
    }

    /** Hour of day (0-23) of a timestamp in seconds, in the device's time zone. */
    public static long extractHours(long timestamp) {
        return calendarAt(timestamp).get(Calendar.HOUR_OF_DAY);
    }

    /** Minute of the hour of a timestamp in seconds, in the device's time zone. */
    public static long extractMinutes(long timestamp) {
        return calendarAt(timestamp).get(Calendar.MINUTE);
    }

    private static Calendar calendarAt(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        return calendar;
    }

    /** A duration in seconds as h:mm:ss, or m:ss under an hour. */
    public static String formatDuration(long seconds) {
        return formatDuration(seconds, true);
    }

    /**
     * A duration in seconds; with seconds as h:mm:ss (m:ss under an hour), without as h:mm. A
     * negative duration shows as zero.
     */
    public static String formatDuration(long seconds, boolean withSeconds) {
        long s = Math.max(0, seconds);
        long hours = s / 3600;
        long minutes = (s % 3600) / 60;
        if (!withSeconds) {
            return String.format(Locale.US, "%d:%02d", hours, minutes);
        }
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, s % 60);
        }
        return String.format(Locale.US, "%d:%02d", minutes, s % 60);
    }

    /** Clock time of a moment in milliseconds, in the device's 12- or 24-hour format. */
    public static String formatTime(long millis) {
        return DateFormat.getTimeFormat(BaseApplication.getContext()).format(new Date(millis));
    }

    /** Date and clock time of a moment in milliseconds, in the device's formats. */
    public static String formatDate(long millis) {
        Date date = new Date(millis);
        return DateFormat.getDateFormat(BaseApplication.getContext()).format(date) + " " + formatTime(millis);
    }

    /** A colour program's total duration, given in milliseconds. */
    public static String formatCount(int millis) {
        return formatDuration(millis / 1000L);
    }
}
