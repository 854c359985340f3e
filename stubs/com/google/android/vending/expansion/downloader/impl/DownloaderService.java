/*
 * Stand-in for com.google.android.vending.expansion.downloader.impl.DownloaderService (Play APK
 * expansion downloader library, not served here). The real service asks the app store's licence
 * service for the download URLs; that service can't be had here, so this one refuses every
 * request: a client that connects, or asks to continue, is told STATE_FAILED_UNLICENSED, and
 * nothing is ever downloaded. An app subclass names its key, salt and alarm receiver as the real
 * base asks; none of them is read, as no licence check is made.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    /** Messages a client proxy sends to the service. */
    public static final int MSG_REQUEST_PAUSE = 1;
    public static final int MSG_REQUEST_CONTINUE = 2;
    public static final int MSG_SET_FLAGS = 3;
    public static final int MSG_CLIENT_UPDATED = 4;
    /** Messages the service sends to a client stub. */
    public static final int MSG_SERVICE_CONNECTED = 10;
    public static final int MSG_STATE_CHANGED = 11;
    public static final int MSG_PROGRESS = 12;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return createServiceMessenger().getBinder();
    }

    /**
     * The service end of one connection; it answers on the main looper.
     */
    public static Messenger createServiceMessenger() {
        return new Messenger(new RefusingHandler(Looper.getMainLooper()));
    }

    private static class RefusingHandler extends Handler {
        private Messenger client;
        private int flags;

        RefusingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CLIENT_UPDATED:
                    client = msg.replyTo;
                    report(IDownloaderClient.STATE_FAILED_UNLICENSED);
                    break;
                case MSG_REQUEST_CONTINUE:
                    report(IDownloaderClient.STATE_FAILED_UNLICENSED);
                    break;
                case MSG_REQUEST_PAUSE:
                    report(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case MSG_SET_FLAGS:
                    flags = msg.arg1;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }

        private void report(int state) {
            if (client == null) {
                return;
            }
            try {
                client.send(Message.obtain(null, MSG_STATE_CHANGED, state, flags));
            } catch (RemoteException e) {
                client = null;
            }
        }
    }
}
