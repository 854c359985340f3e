/*
 * Receives the push messages sent to the app and shows each as a notification in the app's
 * general channel. The message data gives the title and text ("title", "body"); tapping the
 * notification opens the app's main activity, with the message's "action" (e.g. RODO) as the
 * intent action when it names one. Subclasses name the main activity.
 */
package com.ralmefen.backend.api.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public abstract class BasePushService extends FirebaseMessagingService {

    /**
     * The channel BaseApplication creates for the app's notifications.
     */
    static final String CHANNEL_ID = "channel general notification";

    protected abstract Class getMainActivityClass();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        Intent open = new Intent(this, getMainActivityClass());
        if (data.get("action") != null) {
            open.setAction(data.get("action"));
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify((int) (System.currentTimeMillis() & 0x7fffffff), builder.build());
    }
}
