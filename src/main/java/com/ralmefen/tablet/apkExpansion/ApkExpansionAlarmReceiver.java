/*
 * Receives broadcasts and asks the expansion downloader library to start
 * ApkExpansionDownloaderService when the expansion download is still needed.
 */
package com.ralmefen.tablet.apkExpansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ApkExpansionAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ApkExpansionDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A package lookup failure is only printed; the broadcast is otherwise dropped.
            e.printStackTrace();
        }
    }

}
