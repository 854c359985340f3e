/*
 * Serves as the process-wide application object. On creation it starts Firebase messaging,
 * publishes itself through a static instance, lets the subclass wire its dependencies, installs a
 * crash handler and registers the general notification channel. Static accessors give code without
 * a Context access to the context, the dependency component and the log settings. The logging
 * helpers write to Logcat only when those settings enable it. Every toast call replaces one cached
 * Toast, and subclasses decide which activity is relaunched through AlarmManager after an
 * out-of-memory crash and whether that happens at all.
 */
package com.ralmefen.backend.app;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.ralmefen.backend.R;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.di.AppComponent;
import com.ralmefen.backend.di.AppComponentImpl;
import com.ralmefen.backend.helpers.DiagnosticReporter;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.AnalyticsTracker;
import com.ralmefen.backend.model.GateDevice;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;

public abstract class BaseApplication extends Application implements CallbackContracts.StringProvider, CallbackContracts.ToastFactory {

    /**
     * Set in onCreate before initDependencies runs; getContext and every preference read in
     * AppPrefs go through it, so calling them before then throws a NullPointerException.
     */
    protected static BaseApplication instance;
    private static AppComponent appComponent;

    /**
     * Creates AppComponentImpl on the first call and returns that same object on every later call.
     */
    public static AppComponent getEventBus() {
        if (appComponent == null) {
            appComponent = new AppComponentImpl();
        }
        return appComponent;
    }

    private Toast toast;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    /**
     * Read once when the object is constructed and read again in onCreate after initDependencies,
     * so the value used afterwards comes from what the subclass set up.
     */
    protected AppPrefs prefs = ServiceLocator.getInstance().getSharedCache();
    /**
     * Holds whatever session object callers set; within this class only the getter reads it.
     */
    private GateDevice hcSession;
    public AnalyticsTracker analytics;

    /**
     * Custom UncaughtExceptionHandler for the purpose of restarting/closing the app in case of OutOfMemoryError
     */
    private final Thread.UncaughtExceptionHandler uncaughtHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(final Thread thread, final Throwable ex) {
            // With an OutOfMemoryError and restart enabled, the relaunch alarm is set before
            // delegating to the previous default handler, which may end the process, and then the
            // process exits with status 2; any other throwable goes only to the previous handler.
            final boolean isOutOfMemoryError = ex instanceof OutOfMemoryError;
            if (isOutOfMemoryError && isRestartEnabled()) {
                scheduleRestart();
            }
            defaultExceptionHandler.uncaughtException(thread, ex);
            if (isOutOfMemoryError && isRestartEnabled()) {
                System.exit(2);
            }
        }
    };
    private Analytics analyticsManager = Analytics.getInstance();

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    //-------------------------------------------- Debug stuff ---------------------------------------------------//

    public static LogSettings getLogSettings() {
        // The preferences object from ServiceLocator doubles as the log settings, and every helper
        // below consults it on each call rather than caching the flag.
        return ServiceLocator.getInstance().getPrefs();
    }

    public static void logVerbose(String log) {
        // A null message or disabled logging drops the line; the helpers below follow the same
        // rule with their own fixed tags.
        if ((log != null) && getLogSettings().isLoggingEnabled()) {
            Log.v("APP_API", log);
        }
    }

    public static void logImportant(String log) {
        if ((log != null) && getLogSettings().isLoggingEnabled()) {
            Log.i("APP_API_IMPORTANT", log);
        }
    }

    public static void logRefresh(String log) {
        if ((log != null) && getLogSettings().isLoggingEnabled()) {
            Log.v("REFRESH", log);
        }
    }

    public static void logIcons(String log) {
        if ((log != null) && getLogSettings().isLoggingEnabled()) {
            Log.v("ICONS", log);
        }
    }

    public static void logIconsConversion(String log) {
        if ((log != null) && getLogSettings().isLoggingEnabled()) {
            Log.v("ICONS_CONVERSION", log);
        }
    }

    public static void logAlarm(String log) {
        if ((log != null) && getLogSettings().isLoggingEnabled()) {
            Log.v("ALARM", log);
        }
    }

    public static void logNetwork(String log) {
        if ((log != null) && getLogSettings().isLoggingEnabled()) {
            Log.v("NETWORK", log);
        }
    }

    public static void logCustom(String tag, String log) {
        // Only this helper also checks that the settings object is non-null before reading the
        // flag.
        if ((log != null) && (getLogSettings() != null) && getLogSettings().isLoggingEnabled()) {
            // The caller's tag is folded into the message under the fixed CUSTOM tag, e.g. tag
            // "DURI" and message "x" give "DURI >>> x".
            Log.v("CUSTOM", tag + " >>> " + log);
        }
    }

    @SuppressWarnings("unused")
    public static void log(String mess) {
    }

    @SuppressWarnings("unused")
    public static void log(String tag, String mess) {
        logWithCaller(tag, mess);
    }

    private static void logWithCaller(String tag, String mess) {
        try {
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // Scans the whole trace and keeps the index after the last frame named logcat or log
            // as the caller. If no such frame exists the index stays -1, the array access throws,
            // and the catch passes the exception to logException.
            int context = -1;
            for (int i = 0; i < trace.length; i++) {
                if (trace[i].getMethodName().equals("logcat")) {
                    context = (i + 1);
                }
                if (trace[i].getMethodName().equals("log")) {
                    context = (i + 1);
                }
            }

            String className = trace[context].getClassName();
            // Keeps the part after the last dot, e.g. "a.b.MainActivity" becomes "MainActivity"; a
            // name with no dot stays whole because lastIndexOf returns -1.
            className = className.substring(className.lastIndexOf(".") + 1);

            String method = trace[context].getMethodName();
            String line = String.valueOf(trace[context].getLineNumber());
        } catch (Exception e) {
            logException(e);
        }
    }

    public static void logException(Exception e) {
        // Stack traces are printed only when debug is enabled in the log settings.
        if (getLogSettings().isDebugEnabled()) {
            e.printStackTrace();
        }
    }

    public static void logDebug(String mess) {
        getLogSettings().isDebugEnabled();
    }

    public static void ignoreObject(Object obj) {
        // Object logger ignored
    }

    public static void ignoreMessage(String mess) {
        // Message logger ignored
    }

    public static void ignoreTag(String mess) {
        // Tag logger ignored
    }

    public static void ignoreHcLog(String mess) {
        // Log ignored
    }

    public static void ignoreHcTag(String mess) {
        // Log HC ignored
    }

    public static void ignoreChartLog(String mess) {
        // Log chart ignored
    }

    public static void ignoreNetLog(String mess) {
        // Log net ignored
    }

    public static void ignoreRefreshLog(String mess) {
        // Log refresh ignored
    }

    public static void ignoreAlarmLog(String mess) {
        // Log alarm ignored
    }
    //----------------------------------------------------------------------------------------------//

    @Override
    public void onCreate() {
        // Firebase is initialised and the device subscribed to the "global" topic before
        // super.onCreate and before instance is set.
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        super.onCreate();
        // instance must be set before initDependencies and the prefs read below, because
        // getContext and AppPrefs reach the context through it.
        instance = this;
        initDependencies();
        prefs = ServiceLocator.getInstance().getSharedCache();

        // The previous handler must be captured before the custom one is installed; otherwise the
        // custom handler would end up delegating to itself.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);

        analytics = new AnalyticsTracker(uncaughtHandler);
        // Installs a VM policy built with no detections, replacing any policy set earlier.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // Notification channels exist only from Android O, so older versions skip this block;
        // notifications must use the id "channel general notification" to land in this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.general_notification_chanel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel("channel general notification", name, importance);
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    protected String buildReportHeader(String package_name, String versionName, int versionCode, String flavor,
                                       String buildDate, int api) {
        StringBuilder sb = new StringBuilder();
        // Package name and version name are joined with no separator, e.g. "a.b", "1.0", 5,
        // "prod", "x", 26 give "a.b1.0 5 prod | Build: x | Android SDK: 26".
        sb.append(package_name).append(versionName).append(" ").append(versionCode).append(" ");
        sb.append(flavor).append(" | Build: ").append(buildDate);
        sb.append(" | Android SDK: ").append(api);

        return sb.toString();
    }

    public void clearToast() {
        // Does nothing before the first toast has been made here.
        if (toast == null) {
            return;
        }
        toast.cancel();
    }

    @SuppressLint("ShowToast")
    public Toast showToast(int stringId) {
        // The previous toast is cancelled before it is replaced, so toasts made by this object
        // never queue behind one another. These methods build and prepare the toast but do not
        // call show() themselves.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, stringId, Toast.LENGTH_LONG);
        UiUtils.centerToastMessage(toast);
        return toast;
    }

    @SuppressLint("ShowToast")
    public Toast showToast(String string) {
        return makeToast(string, Toast.LENGTH_LONG);
    }

    @Override
    @SuppressLint("ShowToast")
    public Toast makeToast(String string, int length) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, string, length);

        UiUtils.centerToastMessage(toast);
        return toast;
    }

    public Toast showFormattedToast(int stringId, int duration, Object... formatArgs) {
        // Format arguments fill the resource string, e.g. a resource "%1$d items" with argument 3
        // yields "3 items", shown with the given duration.
        final String message = getResources().getString(stringId, formatArgs);
        return makeToast(message, duration);
    }

    /**
     * Schedules an immediate restart of the activity.
     */
    public void scheduleRestart() {
        // The relaunch target is the subclass's activity; FLAG_ONE_SHOT lets this pending intent
        // be used only once.
        final Intent intent = new Intent(getApplicationContext(), getActivityClass());
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 192837, intent, PendingIntent.FLAG_ONE_SHOT);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // A trigger time of 1 ms after boot has already passed, so the alarm fires at once, and
        // the WAKEUP type fires it even while the device sleeps.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1, pendingIntent);
    }

    public GateDevice getHcSession() {
        return hcSession;
    }

    public void setHcSession(GateDevice hcSession) {
        this.hcSession = hcSession;
    }

    @SuppressWarnings("unused")
    public Field[] getConfigFields() {
        // Uses reflection to return the public static fields of R.drawable, one per drawable
        // resource id.
        return R.drawable.class.getFields();
    }

    /**
     * Called once from onCreate, after instance is set and before prefs is read again from
     * ServiceLocator.
     */
    protected abstract void initDependencies();

    /**
     * Receives the controller details (software version, beta, hotel mode, temperature unit) as
     * they are parsed.
     */
    public abstract DiagnosticReporter getDiagnosticReporter();

    /**
     * Activity class that scheduleRestart relaunches.
     */
    protected abstract Class getActivityClass();

    /**
     * Checked by the crash handler; when false, an OutOfMemoryError goes to the previous handler
     * with no relaunch and no exit.
     */
    protected abstract boolean isRestartEnabled();

    public Analytics getAnalyticsManager() {
        return analyticsManager;
    }

}
