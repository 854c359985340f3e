/*
 * Wraps the thin strip drawn above each widget board and animates it folding away and back.
 */
package com.ralmefen.tablet.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.tablet.R;

public class RoofImage {
    ImageView image;

    public RoofImage(ImageView image) {
        this.image = image;
    }

    /**
     * Height is 14 dp converted to pixels, while width is a fixed 600 pixels; FIT_XY stretches the
     * drawable to that box, centred horizontally.
     */
    public static ImageView createRoofImage(Context context) {
        int itemHeigth = UiUtils.dpToPx(context, 14);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(600, itemHeigth);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        ImageView result = new ImageView(context);
        result.setImageResource(R.drawable.unit_top);
        result.setScaleType(ImageView.ScaleType.FIT_XY);
        result.setLayoutParams(params);
        return result;
    }

    public void hide() {
        BaseApplication.ignoreAlarmLog("AAA hide: "+image.getHeight());
        // Pivoting on the bottom-right corner makes the strip fold down onto its lower edge.
        image.setPivotX(image.getWidth());
        image.setPivotY(image.getHeight());
        // Rotating 90 degrees about the X axis over 150 ms turns the strip edge-on, so it
        // disappears.
        image.animate().rotationX(90).setDuration(150).setInterpolator(new AccelerateDecelerateInterpolator()).setStartDelay(0).start();
    }

    public void show() {
        BaseApplication.ignoreAlarmLog("AAA show: "+image.getHeight());
        image.setPivotX(image.getWidth());
        image.setPivotY(image.getHeight());
        // The 165 ms start delay lets a 150 ms hide started at the same moment finish before the
        // strip folds back up.
        image.animate().rotationX(0).setDuration(150).setInterpolator(new AccelerateDecelerateInterpolator()).setStartDelay(165).start();
    }

    public void resizeWidth(int width, boolean aligToContent) {
        BaseApplication.ignoreAlarmLog("RESIZING: "+width);
        // Sets the layout width directly; requestLayout makes it apply on the next layout pass.
        image.getLayoutParams().width = width;
        image.requestLayout();
        BaseApplication.ignoreAlarmLog("RESIZING: changed: "+image.getLayoutParams().width);
    }

}
