/*
 * Drives three image views supplied by the caller as one colour-circle control. The middle view
 * gets the color_cirlce drawable, and its tint and opacity are then set through ColorSceneParser.
 * The right view's alpha is set separately, and that view can be hidden for good at construction.
 */
package com.ralmefen.backend.customViews;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.helpers.ColorSceneParser;

public class ColorCircleLayout extends LinearLayout {

    protected ImageView leftImage;
    protected ImageView colorImage;
    protected ImageView rightImage;
    protected Drawable colorDrawable;
    boolean showRight;

    public ColorCircleLayout(App2 context, ImageView left, ImageView circle, ImageView right, boolean showRight) {
        super(context);
        leftImage = left;
        colorImage = circle;
        rightImage = right;
        this.showRight = showRight;
        initViews();
    }

    void initViews() {
        // The drawable is kept in colorDrawable so that later colour calls tint the same instance
        // that was put into colorImage.
        colorDrawable = getResources().getDrawable(AppResources.Drawables.color_cirlce);
        colorImage.setImageDrawable(colorDrawable);
        // The flag is checked only here, during construction, so changing showRight later has no
        // effect.
        if (showRight == false) rightImage.setVisibility(View.GONE);
    }

    public void setWhiteAlpha(int alpha){
        ColorSceneParser.setViewAlpha(rightImage, alpha);
    }

    public void setColorArgb(int r, int g, int b, int alfa) {
        // Unlike setColorAlpha, the alpha is first recomputed by ColorSceneParser.clampMax from
        // all four components and then scaled from 0–255 to 0–1, so a result of 255 becomes 1.0.
        ColorSceneParser.applyColorFilter(colorDrawable,r, g, b, ColorSceneParser.clampMax(r,g,b,alfa)/255f);
    }

    public void setColorAlpha(int r, int g, int b, int a) {
        // Here a is used as given, so 128 becomes about 0.5.
        ColorSceneParser.applyColorFilter(colorDrawable, r, g, b, a/255f);
    }
}
