/*
 * Receives the Ralmefen ID reminder. Unless the user has signed in to the Ralmefen ID meanwhile,
 * it posts a notification that asks to set it up; tapping it opens the app. The subclass injects
 * the client before this runs.
 */
package com.ralmefen.hc_wizard.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ralmefen.backend.R;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

/**
 * Each broadcast makes at most one notification. Without an injected client the sign-in check is
 * skipped and the notification is posted anyway.
 */
public class BaseRalmefenIdNotificationReceiver extends BroadcastReceiver {

    /**
     * The same channel id is used to create the channel and to build the notification on Android
     * 8.0 and later. Creating a channel that already exists with this id does not add a second
     * one.
     */
    static final String CHANNEL_ID = "ralmefen_id_reminder";
    /**
     * Every reminder is posted under this fixed id, so a new one replaces an earlier reminder
     * still on screen instead of stacking beside it.
     */
    static final int NOTIFICATION_ID = 7301;

    protected RalmefenIdClient ralmefenIdClient;

    public void setRalmefenIdClient(RalmefenIdClient ralmefenIdClient) {
        this.ralmefenIdClient = ralmefenIdClient;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ralmefenIdClient != null && ralmefenIdClient.getSession().hasRalmefenIdLogin()) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from API 26, and builders there must name a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.ralmefen_id_reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent can be null, for example when the package has no launcher activity. In
        // that case the notification is still posted but tapping it does nothing.
        if (launch != null) {
            // Request code 0 together with FLAG_UPDATE_CURRENT reuses one pending intent across
            // reminders. FLAG_IMMUTABLE is required for pending intents on newer Android versions.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // With auto-cancel set, the notification is removed as soon as it is tapped.
        builder.setSmallIcon(R.drawable.ralmefen_id)
                .setContentTitle(context.getString(R.string.ralmefen_id_reminder_title))
                .setContentText(context.getString(R.string.ralmefen_id_reminder_text))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
