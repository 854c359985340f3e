/*
 * Live view of a camera inside a container: an image of the given width (4:3) whose picture is
 * fetched again and again from the camera's image URL on the HC while the view is resumed. Each
 * frame replaces the previous one; a failed fetch leaves the last frame and the next try follows
 * after a short pause.
 */
package com.ralmefen.backend.customViews;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmefen.backend.helpers.CameraImages;
import com.ralmefen.backend.model.Camera;

public class CameraStreamView {
    private static final long FRAME_PAUSE_MS = 300;

    private final ImageView imageView;
    private final int width;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile Camera camera;
    private volatile Thread worker;

    public CameraStreamView(Camera camera, ViewGroup container, int width) {
        this.camera = camera;
        this.width = width;
        imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, new ViewGroup.LayoutParams(width, width * 3 / 4));
        onResume();
    }

    public void setDevice(Camera camera) {
        this.camera = camera;
    }

    public void onResume() {
        if (worker != null) return;
        Thread thread = new Thread(this::fetchFrames, "camera-stream");
        worker = thread;
        thread.start();
    }

    public void onPause() {
        Thread thread = worker;
        worker = null;
        if (thread != null) thread.interrupt();
    }

    private void fetchFrames() {
        Thread self = Thread.currentThread();
        while (worker == self) {
            Camera current = camera;
            Bitmap frame = current != null ? CameraImages.getCameraBitmapScaled(current, width) : null;
            if (frame != null && worker == self) {
                uiHandler.post(() -> imageView.setImageBitmap(frame));
            }
            try {
                Thread.sleep(FRAME_PAUSE_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
