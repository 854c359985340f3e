/*
 * A two-layer TransitionDrawable used to fade a background from its old image to its new one.
 */
package com.ralmefen.backend.customViews;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeDrawable extends TransitionDrawable {
    public CrossFadeDrawable(Drawable[] layers) {
        super(layers);
    }
}
