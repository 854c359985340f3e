/*
 * The service that downloads the app's expansion file. It names the receiver that restarts an
 * interrupted download. The app store's licence key and salt are not part of this build, so it
 * names none, and the downloader's licence check refuses the download.
 */
package com.ralmefen.tablet.apkExpansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ApkExpansionDownloaderService extends DownloaderService {

    @Override
    public String getPublicKey() {
        return "";
    }

    @Override
    public byte[] getSALT() {
        return new byte[0];
    }

    @Override
    public String getAlarmReceiverClassName() {
        return ApkExpansionAlarmReceiver.class.getName();
    }
}
