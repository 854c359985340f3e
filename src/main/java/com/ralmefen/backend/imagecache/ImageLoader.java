/*
 * Loads bitmaps by url into an ImageView or a download callback. It checks the in-memory cache
 * first, then a file in FileCache, then a network request through the ApiClient. Misses run as
 * BitmapLoadTask on a five-thread pool, and results are posted through handler, where
 * DisplayBitmapTask sets the view. The imageViews map records the latest url each view asked for,
 * so results for a view that has moved on are dropped. Camera frames take a separate path through
 * loadAndCacheBitmap, which uses static per-url timers.
 */
package com.ralmefen.backend.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.ralmefen.backend.R;
import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.customViews.SlideCallbacks;
import com.ralmefen.backend.helpers.CameraImages;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.dispatch.requests.ImageDownloadRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    public MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    ExecutorService executor;
    /**
     * Bound to the looper of the thread that runs the constructor, so view updates land on the
     * main thread only if the loader is created there.
     */
    Handler handler = new Handler();
    /**
     * Weak keys let destroyed views be collected; each value is the url that view last asked for.
     */
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ApiClient requestManager;
    private static HashMap<String, Timer> timers = new HashMap<String, Timer>();

    public ImageLoader(Context context) {
        requestManager = ServiceLocator.getInstance().getApiClient();
        fileCache = new FileCache(context);
        executor = Executors.newFixedThreadPool(5);
    }

    public void displayImage(String url, ImageView imageView, SlideCallbacks.DownloadCallback callback) {
        displayImage(url, imageView, callback, false);
    }


    public void displayImage(String url, ImageView imageView, SlideCallbacks.DownloadCallback callback, boolean forceReload) {
        Bitmap bitmap = forceReload ? null : memoryCache.get(url);
        if (imageView != null) {
            // Registering the view before the cache check makes any older pending load for this
            // view count as cancelled.
            imageViews.put(imageView, url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                ImageRequest request = new ImageRequest(url, imageView, null, forceReload);
                executor.submit(new BitmapLoadTask(request));
            }
        } else {
            // The callback is dereferenced here, so a null view needs a non-null callback; a cache
            // hit calls it directly on the calling thread.
            if (bitmap != null) {
                callback.onDownload(bitmap);
            } else {
                ImageRequest request = new ImageRequest(url, null, callback, forceReload);
                executor.submit(new BitmapLoadTask(request));
            }
        }
    }

    private boolean isInMemoryCache(String url) {
        return memoryCache.contains(url);
    }

    public boolean isCached(Camera camera, int size) {
        // Also true when the entry holds null, as after a timer has expired, because
        // MemoryCache.contains only checks the key.
        return isInMemoryCache(camera.getUrl(size));
    }

    /**
     * Caches a new camera frame while keeping the previous one through failed fetches. If a
     * non-null frame is cached and the new one is non-null, the new frame replaces it and any
     * pending timer stops. If nothing, or null, is cached, the result is stored even when it is
     * null. Take a good frame at t=0 and a failed fetch at t=1s: the old frame stays until t=6s
     * and then becomes null, unless a later success cancels the timer.
     */
    public Bitmap loadAndCacheBitmap(Camera camera, int size) {
        Bitmap bitmap = CameraImages.getCameraBitmapScaled(camera, size);
        if (memoryCache.get(camera.getUrl(size)) != null && bitmap != null) {
            memoryCache.put(camera.getUrl(size), bitmap);
            BaseApplication.logCustom("timer kill", camera.getUrl(size) + " | " + bitmap);
            cancelTimer(camera.getUrl(size));
        } else if (memoryCache.get(camera.getUrl(size)) == null) {
            memoryCache.put(camera.getUrl(size), bitmap);
        }
        if (memoryCache.get(camera.getUrl(size)) != null && bitmap == null) {
            startTimer(camera.getUrl(size));
            BaseApplication.logCustom("timer bitmap is null", camera.getUrl(size));
        }
        return bitmap;
    }

    private synchronized void cancelTimer(String url) {
        synchronized (timers) {
            if (timers.get(url) != null) {
                timers.get(url).cancel();
                timers.get(url).purge();
                timers.remove(url);
                BaseApplication.logCustom("timer kill", url);
            }
        }
    }

    // Drops the cached image for the url if no new bitmap arrives within 5 seconds
    private void startTimer(String url) {
        BaseApplication.logCustom("timer start", url);
        synchronized (timers) {
            if (timers.get(url) != null) {
                BaseApplication.logCustom("timer", url + " | " + timers.get(url).toString());
            }
            // containsKey stops repeated failures from rescheduling, so the five seconds count from
            // the first failure, not the latest.
            if (!timers.containsKey(url)) {
                BaseApplication.logCustom("timer start new", url);
                timers.put(url, new Timer());
                timers.get(url).schedule(new TimerTask() {
                    @Override
                    public void run() {
                        BaseApplication.logCustom("timer no video", url);

                        // Runs on the Timer's own thread; cancelTimer then stops this Timer and
                        // removes it, so a later failure can start a new one.
                        memoryCache.put(url, null);
                        cancelTimer(url);
                    }
                }, 5000);
            }
        }
    }

    public void cancelAllTimers() {
        // Cancels every timer and empties the shared map, so startTimer can
        // afterwards schedule afresh for any url.
        synchronized (timers) {
            for (Timer timer : timers.values()) {
                timer.cancel();
            }
            timers.clear();
        }
        BaseApplication.logCustom("timer kill all", "");
    }

    public Bitmap getCachedBitmap(Camera c, int size) {
        return memoryCache.get(c.getUrl(size));
    }

    private Bitmap getBitmapFromRequest(ImageRequest request) {
        String url = request.url;
        File f = fileCache.getFile(url);
        // A missing file makes decodeFile return null, which falls through to the network
        // download.
        Bitmap b = request.forceReload ? null : decodeFile(f);
        if (b != null) {
            return b;
        }
        // Download image file from web
        BaseApplication.logCustom("getting bitmap ImageLoader 1", url);

        b = downloadBitmap(url);
        return b;
    }

    private Bitmap decodeFile(File f) {
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            try {
                BitmapFactory.decodeStream(stream1, null, o);
            } finally {
                stream1.close();
            }
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = 1;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            } finally {
                stream2.close();
            }
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap downloadBitmap(String url) {
        // A one-element array lets the anonymous callback write the result, because captured
        // locals must be effectively final. The method returns whatever the callback has stored
        // when sendRequest returns, or null on failure.
        final Bitmap[] result = {null};
        BaseApplication.logCustom("getting bitmap ImageLoader", url);

        requestManager.execute(
                new ImageDownloadRequest(url, null, null, (int) BaseApplication.getContext().getResources().getDimension(R.dimen.camera_image_size), 0),
                new ApiCallback() {
                    @Override
                    public void onFailure(Object error) {
                        onBitmapFailed((ApiError) error);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        onBitmapLoaded((Bitmap) response);
                    }

                    public void onBitmapLoaded(Bitmap bitmap) {
                        result[0] = bitmap;
                    }

                    public void onBitmapFailed(ApiError apiError) {
                        result[0] = null;
                    }
                });
        return result[0];
    }

    class DisplayBitmapTask implements Runnable {

        Bitmap bitmap;
        ImageRequest request;

        public DisplayBitmapTask(Bitmap bitmap, ImageRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            // Checked again on the handler's thread because the view may have been given a new url
            // after this task was posted.
            if (isRequestCancelled(request)) {
                return;
            }
            if (bitmap != null) {
                request.imageView.setImageBitmap(bitmap);
            }
        }

    }

    class BitmapLoadTask implements Runnable {

        ImageRequest request;

        BitmapLoadTask(ImageRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                final Bitmap bitmap = getBitmapFromRequest(request);
                // Callback requests have no view to check, so they are cached, null included, and
                // delivered on the handler's thread with no cancellation check.
                if (request.callback != null) {
                    memoryCache.put(request.url, bitmap);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onDownload(bitmap);
                        }
                    });
                    return;
                }

                // Checked both before and after the cache write, so a stale request neither fills
                // the cache nor touches the view.
                if (isRequestCancelled(request)) {
                    return;
                }
                memoryCache.put(request.url, bitmap);
                if (isRequestCancelled(request)) {
                    return;
                }
                DisplayBitmapTask bd = new DisplayBitmapTask(bitmap, request);
                handler.post(bd);
            } catch (Throwable th) {
                th.printStackTrace();
                if (request.callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.onDownload(null);
                        }
                    });
                }
            }
        }
    }

    boolean isRequestCancelled(ImageRequest request) {
        // A collected or never-registered view has no tag and counts as cancelled; a tag for
        // another url means the view was reused for a different image.
        String tag = imageViews.get(request.imageView);
        if (tag == null || !tag.equals(request.url))
            return true;
        return false;
    }

    public void cancelAll() {
        // Empties the memory cache and deletes every file in the cache directory; timers are left
        // alone.
        memoryCache.clear();
        fileCache.clear();
    }

    private class ImageRequest {
        public String url;
        public ImageView imageView;
        public SlideCallbacks.DownloadCallback callback;
        public boolean forceReload = false;

        public ImageRequest(String url, ImageView imageView, SlideCallbacks.DownloadCallback callback, boolean forceReload) {
            this.url = url;
            this.imageView = imageView;
            this.callback = callback;
            this.forceReload = forceReload;
        }
    }
}
