/*
 * Drives an existing SeekBar as a stepped float slider, mapping the range minValue..maxValue onto
 * integer progress steps. The chosen value goes to a ProgressChangedListener only when the user
 * lifts the finger. setValue clamps a value and snaps it before moving the thumb.
 */
package com.ralmefen.backend.customViews;

import android.content.res.Resources;
import android.widget.SeekBar;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.CallbackContracts;

public class SeekBarController implements CallbackContracts.ProgressControl {

	protected float	minValue	= 0;
	protected float	maxValue	= 0;
	protected float	step		= 0;
	protected float	initialValue= 0;
	protected Resources	resources;

	protected SeekBar seekBar;
	protected SlideCallbacks.ProgressChangedListener progressListener = null;
	App2 context;

	public SeekBarController(App2 context, SeekBar nSeeker, float minValue, float maxValue, float nStep, float initialValue) {
		this.context = context;
		resources = context.getResources();
		seekBar = nSeeker;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.step = nStep;
		this.initialValue = initialValue;
		init();
	}

	private void init() {
		updateRange();
		seekBar.setOnSeekBarChangeListener(seekListener);
	}

	private void updateRange() {
		float deltaV = maxValue - minValue;
		// One progress unit per step, truncated: range 0..100 with step 5 gives max 20.
		int maxSeekbar = (int) (deltaV/step);
		seekBar.setMax(maxSeekbar);
		seekBar.setProgress(snapToStep(initialValue));
	}

	 SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Converts progress back to a value: progress 4 with minValue 0 and step 5 gives 20.
			// Only the end of a touch drag reaches the listener, never setValue.
			float level = minValue + seekBar.getProgress() * step;
			if(progressListener!=null) progressListener.onProgressChanged(level);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
	};

	@Override
	public void setOnProgressChangedListener(SlideCallbacks.ProgressChangedListener listener) {
		progressListener = listener;
	}

	@Override
	public void setValue(float value) {
		 if (value < minValue) {
		 value = minValue;
		 }
		 if (value > maxValue) {
		 value = maxValue;
		 }
		 seekBar.setProgress(snapToStep(value));
	}

	 private int snapToStep(float value) {
		// snap is the step multiple at or below value − minValue, and nextStep is the one above.
		// The index of whichever lies closer is returned as the progress. With minValue 0, step 5
		// and value 12: snap 10, nextStep 15, and progress 2 is returned.
		float snap = (int) Math.floor((value - minValue) / step) * step;
		float nextStep = snap + step;

		float diff = Math.abs(snap - (value - minValue)) - Math.abs(nextStep - (value - minValue));
		return Math.round((diff < 0 ? snap : nextStep) / step);
	}
}
