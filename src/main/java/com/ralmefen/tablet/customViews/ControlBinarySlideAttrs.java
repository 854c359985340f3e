/*
 * Binary slide control that starts switched on and lets layout attributes replace its default on
 * and off images. The default drawables are loaded first; the drawable_on attribute then overrides
 * the on image and drawable_off the off image when present. Every drawable is mutated, so changes made to it
 * do not affect other users of the same resource.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.tablet.R;

public class ControlBinarySlideAttrs extends ControlBinarySlide {

    public ControlBinarySlideAttrs(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        onDrawable = getResources().getDrawable(R.drawable.mini_slider_blue_on).mutate();
        offDrawable = getResources().getDrawable(R.drawable.mini_slider_blue_off).mutate();
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.ControlBinarySlideAttrs, 0, 0);
        Drawable drawableOnAttrs = a.getDrawable(R.styleable.ControlBinarySlideAttrs_drawable_on);
        Drawable drawableOffAttrs = a.getDrawable(R.styleable.ControlBinarySlideAttrs_drawable_off);
        a.recycle();
        if (drawableOnAttrs != null) onDrawable = drawableOnAttrs.mutate();
        if (drawableOffAttrs != null) offDrawable = drawableOffAttrs.mutate();
        // Forces the on state and shows the on image, overriding whatever state the superclass
        // constructor left.
        checked = true;
        setImageDrawable(onDrawable);
    }

}
