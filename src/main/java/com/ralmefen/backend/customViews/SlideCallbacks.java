/*
 * Callback interfaces of the slide switches, sliders and image downloads: a switch reports its new
 * checked state, a slider its chosen value and a download its bitmap.
 */
package com.ralmefen.backend.customViews;

import android.graphics.Bitmap;

public class SlideCallbacks {
    public interface CheckedChangeListener {
        void onCheckedChange(Boolean isChecked);
    }

    public interface ProgressChangedListener {
        void onProgressChanged(float value);
    }

    public interface DownloadCallback {
        void onDownload(Bitmap bitmap);
    }
}
