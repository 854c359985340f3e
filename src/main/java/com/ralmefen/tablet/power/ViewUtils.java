/*
 * Collects static view and process helpers: restarting the app, replacing a view animator's
 * listener with one that ignores events, and starting several property animations with shared
 * timing.
 */
package com.ralmefen.tablet.power;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.helpers.AnimatorEndListener;

public final class ViewUtils {

    public static void restartApp(Activity activity) {
        if (activity == null) return;

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with this request code, so only
        // this launch intent is scheduled.
        PendingIntent restartIntent = PendingIntent.getActivity(activity, 123456,
                activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm is set to fire 10 ms later, and System.exit then ends the process, leaving the
        // alarm to launch the app again.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 10, restartIntent);
        System.exit(0);
    }

    /**
     * The Home Center finished its update: its home is loaded again, from the updated version.
     */
    public static void onHcUpdateFinished(App2 activity) {
        activity.onHcChanged();
    }

    public static void setEmptyAnimationListener(View v) {
        if (v == null) return;

        AnimatorEndListener listener = new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        };
        // Replaces whatever listener the view's animator had, so an earlier end callback no longer
        // runs.
        v.animate().setListener(listener);
    }

    @SuppressLint("NewApi")
    public static void animateViews(Interpolator interpolator, int duration,
            ViewPropertyAnimator... animations) {
        boolean isNotOld = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        for (ViewPropertyAnimator animation : animations) {
            animation.setDuration(duration).setInterpolator(interpolator);
            // withLayer needs API 16, so older devices start the animation without the hardware
            // layer.
            if (isNotOld) {
                animation.withLayer().start();
            } else {
                animation.start();
            }
        }
    }
}
