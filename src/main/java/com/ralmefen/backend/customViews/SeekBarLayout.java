/*
 * Builds a RelativeLayout holding a styled SeekBar that works as a stepped float slider, with the
 * same value mapping as SeekBarController. The constructor sizes the layout, then setupSeekBar
 * creates the bar and sets its range and listener. It also caps the track height, applies the
 * progress drawable from ButtonDrawableFactory and the thumb, and queues a one-time redraw after
 * layout. Values reach the listener only when a drag ends.
 */
package com.ralmefen.backend.customViews;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.helpers.ButtonDrawableFactory;

import java.lang.reflect.Field;

public class SeekBarLayout extends RelativeLayout implements CallbackContracts.ProgressControl {

	protected float minValue = 0;
	protected float maxValue = 0;
	protected float step = 0;
	protected float initialValue = 0;
	protected Resources resources;
	private ButtonDrawableFactory drawableFactory;

	protected SeekBar seekBar;
	protected SlideCallbacks.ProgressChangedListener progressListener = null;

	Activity activity;

	public SeekBarLayout(Activity context, int width, int height,
			float minValue, float maxValue, float nStep, float initialValue,
			ButtonDrawableFactory drawableFactory) {
		super(context);
		this.activity = context;
		resources = context.getResources();
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = nStep;
		this.initialValue = initialValue;
		this.drawableFactory = drawableFactory;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		setLayoutParams(params);

		setupSeekBar();
	}

	private void setupSeekBar() {
		// setupSeekBar is only called from the constructor, so seekBar is null here and the bar is
		// always created.
		if (seekBar == null) {
			createSeekBar();
		}
		updateRange();

		seekBar.setOnSeekBarChangeListener(seekListener);

		// Both the maximum and the minimum height are 12 dp, so the track keeps that height.
		setMaxSeekbarHeight(dpToPx(12));
		seekBar.setMinimumHeight(dpToPx(12));
		seekBar.setProgressDrawable(drawableFactory
				.buildProgressDrawable(activity));
		final Drawable thumb = activity.getResources().getDrawable(
				AppResources.Drawables.slide_thumb);
		seekBar.setThumb(thumb);
		// The thumb offset is a quarter of the thumb's intrinsic width, for example 8 px for a 32
		// px drawable.
		seekBar.setThumbOffset(thumb.getIntrinsicWidth() / 4);

		// re-apply the progress once laid out so the thumb is drawn in place
		seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						ViewTreeObserver.OnGlobalLayoutListener listener = this;
						{
							// Removing itself first makes this run once. Stepping through 0 is
							// needed because setting the progress the bar already has does not
							// redraw it.
							seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
							int progress = seekBar.getProgress();
							seekBar.setProgress(0);
							seekBar.setProgress(progress);
						}
					}
				});
	}

	private void createSeekBar() {
		seekBar = new SeekBar(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		seekBar.setLayoutParams(params);
		// 13 dp of horizontal padding insets the track from the layout's edges.
		seekBar.setPadding(dpToPx(13), 0, dpToPx(13), 0);
		this.addView(seekBar);

	}

	private void updateRange() {
		float deltaV = maxValue - minValue;
		// One progress unit per step, truncated: range 10..30 with step 0.5 gives 40.
		int maxSeekbar = (int) (deltaV / step);
		seekBar.setMax(maxSeekbar);
		seekBar.setProgress(snapToStep(initialValue));
	}

	@SuppressWarnings("ResourceType")
	public void setMaxSeekbarHeight(int pxHeight) {
		try {
			// Reflection reaches the private mMaxHeight field of ProgressBar, two levels above
			// SeekBar. If the field is missing or inaccessible, the stack trace is printed and the
			// bar keeps its default maximum height.
			Field field = seekBar.getClass().getSuperclass().getSuperclass()
					.getDeclaredField("mMaxHeight");
			field.setAccessible(true);
			field.set(seekBar, pxHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int dpToPx(int dp) {
		// Scales by densityDpi over 160 and truncates: 12 dp at 480 dpi gives 36 px.
		float density = resources.getDisplayMetrics().densityDpi;
		float px = dp * (density / DisplayMetrics.DENSITY_DEFAULT);
		return (int) px;
	}

	SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			float level = minValue + seekBar.getProgress() * step;
			if (progressListener != null){
				progressListener.onProgressChanged(level);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}
	};

	private int snapToStep(float value) {
		// The two step multiples around value − minValue are compared against it, and the index of
		// the closer one is the progress. With minValue 0, step 2 and value 5: snap 4 and nextStep
		// 6 are equally far, diff is 0, and progress 3 is returned.
		float snap = (int) Math.floor((value - minValue) / step) * step;
		float nextStep = snap + step;

		float diff = Math.abs(snap - (value - minValue)) - Math.abs(nextStep - (value - minValue));
		return Math.round((diff < 0 ? snap : nextStep) / step);
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	@Override
	public void setOnProgressChangedListener(SlideCallbacks.ProgressChangedListener listener) {
		progressListener = listener;
	}

	@Override
	public void setValue(float value) {
		// Clamping first keeps the progress inside the range set in updateRange.
		if (value < minValue) {
			value = minValue;
		}
		if (value > maxValue) {
			value = maxValue;
		}

		seekBar.setProgress(snapToStep(value));
	}

}
