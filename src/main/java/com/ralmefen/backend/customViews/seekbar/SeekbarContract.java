/*
 * The contract between a slider view and the control that listens to it, so a control can drive
 * either the platform seek bar (SeekBarAndroid) or a drawn slider (a vertical one on the tablet).
 */
package com.ralmefen.backend.customViews.seekbar;

import android.graphics.drawable.Drawable;

public interface SeekbarContract {

    interface SeekBarView {
        void setOnSeekBarChangeListener(SeekBarListener listener);

        /**
         * True while a finger is down on the slider; updates from the device then leave the
         * progress alone.
         */
        boolean isTouching();

        int getMax();

        void setMax(int max);

        int getProgress();

        void setProgress(int progress);

        void setThumbOffset(int thumbOffset);

        void setThumb(Drawable thumb);

        void setProgressDrawable(Drawable drawable);

        void setPadding(int left, int top, int right, int bottom);
    }

    interface SeekBarListener {
        void onStartTrackingTouch(SeekBarView seekBar);

        void onStopTrackingTouch(SeekBarView seekBar);

        void onProgressChanged(SeekBarView seekBar, int progress, boolean fromUser);
    }
}
