/*
 * Stand-in for com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller (Play
 * APK expansion downloader library, not served here): a proxy that turns the service requests
 * into messages to the service's Messenger (the refusing impl.DownloaderService).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Each request becomes one Message sent to the Messenger given at creation, with no reply
 * expected, and a failed send is only printed.
 */
public class DownloaderServiceMarshaller {

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            private void send(Message msg) {
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void requestPauseDownload() {
                send(Message.obtain(null, DownloaderService.MSG_REQUEST_PAUSE));
            }

            @Override
            public void requestContinueDownload() {
                send(Message.obtain(null, DownloaderService.MSG_REQUEST_CONTINUE));
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(Message.obtain(null, DownloaderService.MSG_SET_FLAGS, flags, 0));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, DownloaderService.MSG_CLIENT_UPDATED);
                msg.replyTo = clientMessenger;
                send(msg);
            }
        };
    }
}
