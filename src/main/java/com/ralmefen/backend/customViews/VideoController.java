/*
 * Thin wrapper around a VideoView that sets a source, seeks, and plays once or in a loop. Playback
 * errors reported by the media player are swallowed by the listener installed in the constructor.
 * Exceptions thrown while setting the URI are logged and passed to the optional ErrorCallback.
 */
package com.ralmefen.backend.customViews;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import com.ralmefen.backend.app.BaseApplication;

public class VideoController {
    VideoView videoView;

    public VideoController(VideoView videoView, ErrorCallback errorCallback) {
        this.videoView = videoView;
        this.errorCallback = errorCallback;
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Mark errors as handled so no system error dialog is shown
                return true;
            }
        });
    }

    /**
     * May be null; setSource checks for null before calling it.
     */
    public ErrorCallback errorCallback;

    public void setSource(Uri uri) {
        try{
            videoView.setVideoURI(uri);
        }catch (Exception e){
            BaseApplication.logException(e);
            if (errorCallback != null)errorCallback.onError();
        }
    }

    public void seek(int timeMsec) {
        videoView.seekTo(timeMsec);
    }

    public void startLooping() {
        // Restarts playback on every completion, and replaces any completion listener set earlier
        // on the same VideoView.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startPlayback();
            }
        });
        startPlayback();
    }

    public void startPlayback() {
        videoView.start();
    }

    public interface ErrorCallback {
        void onError();
    }
}
