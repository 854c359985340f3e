/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (not served here). Started
 * with an intent of action com.google.firebase.MESSAGING_EVENT, it turns the intent's extras into
 * a RemoteMessage and hands it to onMessageReceived. A message sent to a topic ("from" of
 * /topics/<name>) is delivered only if the app subscribed to that topic.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    private static final String TOPIC_PREFIX = "/topics/";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            RemoteMessage message = new RemoteMessage(intent.getExtras());
            String from = message.getFrom();
            if (from == null || !from.startsWith(TOPIC_PREFIX)
                    || FirebaseMessaging.getInstance().isSubscribed(from.substring(TOPIC_PREFIX.length()))) {
                onMessageReceived(message);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
