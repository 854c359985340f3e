/*
 * Stand-in for com.google.android.vending.expansion.downloader.DownloaderClientMarshaller (Play
 * APK expansion downloader library, not served here). Every start needs the licence check first,
 * and the stand-in service (impl.DownloaderService) refuses it. The stub connects in-process: it
 * hands its client the service's Messenger and passes the service's state and progress messages
 * on to the client, on the main looper.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The start calls here never start a download, and the stub links its client to an in-process
 * service Messenger through the main looper.
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        // This only checks that the package exists and always answers LVL_CHECK_REQUIRED, unlike
        // the library, which starts the service or reports NO_DOWNLOAD_REQUIRED when the files are
        // already in place.
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return LVL_CHECK_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> serviceClass) {
        return new Stub(client);
    }

    private static class Stub implements IStub {
        private final IDownloaderClient client;
        private boolean connected;
        private final Messenger messenger;

        Stub(IDownloaderClient client) {
            this.client = client;
            this.messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (!connected) {
                        return;
                    }
                    switch (msg.what) {
                        case DownloaderService.MSG_SERVICE_CONNECTED:
                            Stub.this.client.onServiceConnected((Messenger) msg.obj);
                            break;
                        case DownloaderService.MSG_STATE_CHANGED:
                            Stub.this.client.onDownloadStateChanged(msg.arg1);
                            break;
                        case DownloaderService.MSG_PROGRESS:
                            Stub.this.client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                            break;
                    }
                }
            });
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }

        @Override
        public void connect(Context c) {
            if (connected) {
                return;
            }
            connected = true;
            // The connection is made in-process without binding to the service class, unlike the
            // library, which binds to that service.
            Message msg = Message.obtain(null, DownloaderService.MSG_SERVICE_CONNECTED, DownloaderService.createServiceMessenger());
            try {
                messenger.send(msg);
            } catch (android.os.RemoteException e) {
                connected = false;
            }
        }

        @Override
        public void disconnect(Context c) {
            connected = false;
        }
    }
}
