/*
 * Stand-in for com.google.android.vending.expansion.downloader.IDownloaderService (Play APK
 * expansion downloader library, not served here): the requests a client sends to the service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
