/*
 * Shows a row of six range buttons (live, hour, day, week, month, year); a tap is passed on to a
 * RangeChangeListener and leaves the tapped button as the only selected one. The constructor reads
 * one styleable boolean that hides the live button, then inflates the layout and wires one shared
 * click listener, with hour starting selected. setOnRangeChangeListener must be called before the
 * first tap, because the click handler calls the listener directly.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralmefen.tablet.R;

public class ChartRangePicker extends RelativeLayout {

	public static interface RangeChangeListener {
		public void onLiveSelected();
		public void onHourSelected();
		public void onDaySelected();
		public void onWeekSelected();
		public void onMonthSelected();
		public void onYearSelected();
	}
	
	private RangeChangeListener rangeListener;
	
	/**
	 * Read from styleable index 0 before initViews, since setupListeners consults it.
	 */
	private boolean liveHidden;
	
	private Button liveButton;
	private Button hourButton;
	private Button dayButton;
	private Button weekButton;
	private Button monthButton;
	private Button yearButton;
	
	private void initViews() {
		inflate(getContext(), R.layout.chart_range_picker, this);

		liveButton = (Button) findViewById(R.id.liveButton);
		hourButton = (Button) findViewById(R.id.hourButton);
		dayButton = (Button) findViewById(R.id.dayButton);
		weekButton = (Button) findViewById(R.id.weekButton);
		monthButton = (Button) findViewById(R.id.monthButton);
		yearButton = (Button) findViewById(R.id.yearButton);
		
		setupListeners();
	}

	private void setupListeners() {
		// The hidden button still receives the shared listener below but cannot be tapped.
		if(liveHidden) liveButton.setVisibility(View.GONE);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all six buttons and dispatches by view id; the range
				// callback runs before the selection highlight moves.
				switch (v.getId()) {
				case R.id.liveButton:
					rangeListener.onLiveSelected();
					selectButton(liveButton);
					break;
				case R.id.hourButton:
					rangeListener.onHourSelected();
					selectButton(hourButton);
					break;
				case R.id.dayButton:
					rangeListener.onDaySelected();
					selectButton(dayButton);
					break;
				case R.id.weekButton:
					rangeListener.onWeekSelected();
					selectButton(weekButton);
					break;
				case R.id.monthButton:
					rangeListener.onMonthSelected();
					selectButton(monthButton);
					break;
				case R.id.yearButton:
					rangeListener.onYearSelected();
					selectButton(yearButton);
					break;
				}
			}
		};
		liveButton.setOnClickListener(listener);
		hourButton.setOnClickListener(listener);
		dayButton.setOnClickListener(listener);
		weekButton.setOnClickListener(listener);
		monthButton.setOnClickListener(listener);
		yearButton.setOnClickListener(listener);

		// The initial selection is set directly, so no listener callback fires for it.
		hourButton.setSelected(true);
	}
	
	/**
	 * Clears all six and then selects one, so exactly one button is selected after any tap,
	 * including a repeated tap on the same button.
	 */
	private void selectButton(Button button) {
		liveButton.setSelected(false);
		hourButton.setSelected(false);
		dayButton.setSelected(false);
		weekButton.setSelected(false);
		monthButton.setSelected(false);
		yearButton.setSelected(false);
		
		button.setSelected(true);
	}

	public ChartRangePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// liveHidden must be read before initViews because setupListeners uses it; the TypedArray
		// is recycled right after.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChartRangePicker, 0, 0);
		liveHidden = a.getBoolean(0, false);
		a.recycle();
		initViews();
	}
	
	public void setOnRangeChangeListener(RangeChangeListener listener) {
		rangeListener = listener;
	}

}
