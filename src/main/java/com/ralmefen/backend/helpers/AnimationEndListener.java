/*
 * An AnimatorListener of the NineOldAndroids animators with empty callbacks, so a caller
 * overrides only onAnimationEnd (or whichever callback it needs).
 */
package com.ralmefen.backend.helpers;

import com.nineoldandroids.animation.Animator;

public abstract class AnimationEndListener implements Animator.AnimatorListener {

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
