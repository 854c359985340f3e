/*
 * What an Updater reports: the Home Center already runs the version (finished) or has installed it
 * (complete), a restored update asks to be resumed, the Home Center reported a failed update
 * (failed) or could not be followed any longer (error), or the local network is gone (Wi-Fi
 * error).
 */
package com.ralmefen.hc_wizard.update;

public interface UpdateListener {

    void onUpdateFinished();

    void onUpdateComplete();

    void onResumeRequested();

    void onUpdateFailed();

    void onUpdateError();

    void onWifiError();
}
