/*
 * Schedules the Ralmefen ID reminder: an alarm that delivers a broadcast to the given receiver a
 * day from now. Scheduling again replaces the pending reminder.
 */
package com.ralmefen.hc_wizard.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReminderScheduler {

    static final long REMINDER_DELAY = AlarmManager.INTERVAL_DAY;

    public void schedule(Context context, Class<? extends BroadcastReceiver> receiver) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMINDER_DELAY, intent);
    }
}
