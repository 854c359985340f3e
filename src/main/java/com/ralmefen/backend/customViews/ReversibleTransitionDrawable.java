/*
 * A two-way TransitionDrawable that ignores repeated requests in the same direction. The forward
 * flag records which way the next transition may run, so a second playForward before playReverse
 * does nothing instead of restarting the animation. Both play methods use the duration fixed at
 * construction.
 */
package com.ralmefen.backend.customViews;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class ReversibleTransitionDrawable extends TransitionDrawable {
    boolean forward = true;
    int transitionDuration = 0;

    public ReversibleTransitionDrawable(Drawable[] layers, int transitionDuration) {
        super(layers);
        this.transitionDuration = transitionDuration;
    }

    public void playForward() {
        startTransition(transitionDuration);
    }

    @Override
    public void startTransition(int durationMillis) {
        // The flag is flipped before starting, so two quick forward calls start only one
        // transition.
        if (forward) {
            forward = false;
            super.startTransition(durationMillis);
        }
    }

    public void playReverse() {
        reverseTransition(transitionDuration);
    }

    @Override
    public void reverseTransition(int duration) {
        if (!forward) {
            forward = true;
            super.reverseTransition(duration);
        }
    }
}
