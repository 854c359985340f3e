/*
 * Wraps background drawables in a state-aware layer so they react to pressed and disabled states.
 * The view's own setBackgroundDrawable does this, and so does the static applyDisabledBackground
 * for any other view; both put the drawable inside a StateDrawable. StateDrawable reads the state
 * set on every change. It applies a grey lighting filter while the view is enabled and pressed,
 * and a lowered alpha while it is disabled.
 */
package com.ralmefen.backend.customViews;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

public class TintedTextView extends TextView {

    public static void applyDisabledBackground(View it, Drawable d) {
        // Gives views of any type the same pressed and disabled treatment without subclassing.
        it.setBackgroundDrawable(new StateDrawable(d));
    }

    // Darkens the wrapped drawable while pressed and fades it while disabled.
    public static class StateDrawable extends LayerDrawable {

        /**
         * LightingColorFilter multiplies each channel by LTGRAY and adds 1. It is used for the
         * enabled-and-pressed look, not the disabled one.
         */
        protected ColorFilter disabledFilter = new LightingColorFilter(Color.LTGRAY, 1);
        /**
         * Alpha on the 0–255 scale, about 40% opacity.
         */
        protected int disabledAlpha = 100;

        public StateDrawable(Drawable drawable) {
            super(new Drawable[]{drawable});
        }

        @Override
        protected boolean onStateChange(int[] stateSet) {
            boolean enabled = false;
            boolean pressed = false;

            for (int state : stateSet) {
                if (state == android.R.attr.state_enabled) {
                    enabled = true;
                } else if (state == android.R.attr.state_pressed) {
                    pressed = true;
                }
            }

            // mutate keeps the filter and alpha changes from reaching other drawables that share
            // the same constant state.
            this.mutate();
            setAlpha(255);
            if (enabled && pressed) {
                setColorFilter(disabledFilter);
            } else if (!enabled) {
                setColorFilter(null);
                setAlpha(disabledAlpha);
            } else {
                setColorFilter(null);
            }

            // invalidateSelf asks the host to redraw with the new filter or alpha.
            invalidateSelf();
            return super.onStateChange(stateSet);
        }

        @Override
        public boolean isStateful() {
            // Returning true makes the view forward its drawable state; without it onStateChange
            // would never be called.
            return true;
        }

    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(new StateDrawable(d));
    }

    protected TintedTextView() {
        super(null);
    }
}
