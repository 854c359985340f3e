/*
 * An AnimatorListener of the platform animators (View.animate()) with empty callbacks, so a
 * caller overrides only onAnimationEnd (or whichever callback it needs).
 */
package com.ralmefen.backend.helpers;

import android.animation.Animator;

public abstract class AnimatorEndListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
