/*
 * Moves a view horizontally with ViewPropertyAnimator, using X positions derived from the view's
 * own width. Each move sets a new listener on the view's animator, and the multi-step moves start
 * their next animation from the previous step's end callback.
 */
package com.ralmefen.backend.helpers;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

@SuppressLint("NewApi")
public final class PanelAnimator {

	public void resetPosition(final View view) {
		// X 0 puts the view back at its parent's left edge.
		animateToX(view, 0);
	}

	/**
	 * Runs a 300 ms eased move to the given X. The empty end listener replaces any earlier chained
	 * listener, which the view's animator would otherwise keep and run again when this move ends.
	 */
	private void animateToX(View view, int width) {
		view.animate().x(width).setDuration(300).setStartDelay(0)
				.setInterpolator(new AccelerateDecelerateInterpolator())
				.setListener(new AnimatorEndListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
					}
				});
	}

	public void slide(final View view, boolean right) {
		// Moves one full width right (positive) or left (negative), so a 400 px view goes to 400
		// or -400.
		animateToX(view, view.getWidth() * (right ? 1 : -1));
	}

	public void bounceLeft(final View view) {
		// Negative width plus half width: for a 400 px view this is -200, half off the left edge.
		// The nested step then carries on to -400.
		final int width = view.getWidth() * -1 + view.getWidth() / 2;
		view.animate().x(width).setDuration(750)
				.setInterpolator(new AccelerateDecelerateInterpolator())
				.setStartDelay(500).setListener(new AnimatorEndListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.animate()
								.x(view.getWidth() * -1)
								.setDuration(750)
								.setInterpolator(
										new AccelerateDecelerateInterpolator())
								.setStartDelay(0)
								.setListener(new AnimatorEndListener() {
									@Override
									public void onAnimationEnd(
											Animator animation) {
									}
								});
					}
				});
	}

	public void slideInFromRight(final View view) {
		final int width = view.getWidth() / 2;
		// A zero-length move first parks the view at X = width. Its end callback shows the view,
		// eases to half width after 500 ms, then eases back to width, for example 400, 200, 400.
		view.animate().x(view.getWidth()).setDuration(0)
				.setListener(new AnimatorEndListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						view.setVisibility(View.VISIBLE);
						view.animate().x(width).setDuration(750)
								.setInterpolator(new AccelerateDecelerateInterpolator())
								.setStartDelay(500).setListener(new AnimatorEndListener() {
									@Override
									public void onAnimationEnd(Animator animation) {
										view.animate().x(view.getWidth()).setDuration(750)
												.setInterpolator(new AccelerateDecelerateInterpolator())
												.setStartDelay(0)
												.setListener(new AnimatorEndListener() {
													@Override
													public void onAnimationEnd(Animator animation) {
													}
												});
									}
								});
					}

				});
	}
}
