/*
 * Shows an image fetched from imageUrl off the main thread. Each load is a CancellableTask started
 * after delayMs, and it posts the bitmap back to the view's thread. While attached, the view is
 * registered with the app component: an ImagePausedEvent cancels the pending load and an
 * ImageResumedEvent starts a new one. Detaching cancels and unregisters.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.helpers.CameraImages;
import com.ralmefen.backend.helpers.CancellableTask;
import com.ralmefen.backend.imagecache.ImageLoader;

public class UrlImageView extends ImageView {

    CancellableTask loadTask;
    String imageUrl;
    Integer delayMs;

    ImageLoader imageSettings;


	public UrlImageView(Context context, String imageUrl, Integer delayMs, ImageLoader imageSettings) {
		super(context);
        this.imageUrl = imageUrl;
        this.delayMs = delayMs;
        this.imageSettings = imageSettings;

	}

    public void onEventMainThread(EventTypes.ImageResumedEvent ire){
        BaseApplication.logCustom("PLUGINS", "resume image url");
        refresh();
    }

    /**
     * Cancelling before starting means only the newest task is referenced here, so a pause cancels
     * the one most recently started.
     */
    public void refresh() {
        cancelLoad();
        startLoad();
    }

    private void cancelLoad() {
        if (this.loadTask != null){
            loadTask.cancel();
        }
    }

    private void startLoad() {
        loadTask = new CancellableTask(new Runnable() {

            @Override
            public void run() {

               try {
                   // A null or empty URL loads nothing and leaves the current image shown.
                   if (imageUrl != null && !imageUrl.equals("")) {
                       final Bitmap bitmap = CameraImages.getBitmap(imageUrl, "", "", 640);
                       // The task runs this code off the UI thread, so post hands setImageBitmap
                       // back to the view's thread.
                       post(new Runnable() {
                           @Override
                           public void run() {
                               setImageBitmap(bitmap);
                           }
                       });
                   }
               } catch (Exception e){
                   // Load failures are logged and the previous image stays.
                   BaseApplication.logException(e);
               }

            }
        });
        loadTask.setDelay(delayMs);
        loadTask.start();
    }

    public void onEventMainThread(EventTypes.ImagePausedEvent ire){
        BaseApplication.logCustom("PLUGINS", "pause image url");
        cancelLoad();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BaseApplication.getEventBus().register(this);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelLoad();
        BaseApplication.getEventBus().unregister(this);
    }



}
