/*
 * Top bar with back and home buttons, inflated into itself when constructed. Callers set listener
 * objects, and each button forwards its clicks to the current one.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ralmefen.tablet.R;

public class SimpleTopBar extends FrameLayout {

	private Button backButton;
	private Button homeButton;

	private OnBackClickListener backListener;
	private OnHomeClickListener homeListener;

	private void initViews() {
	  	// Inflated without a parent and then added as this layout's child; the buttons are looked
	  	// up inside it.
	  	View bar = inflate(getContext(), R.layout.simple_top_bar, null);
		addView(bar);
		homeButton = (Button) bar.findViewById(R.id.topBarHomeButton);
		backButton = (Button) bar.findViewById(R.id.topBarBackButton);
	}
	
	public SimpleTopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public OnBackClickListener getOnBackClickListener() {
		return backListener;
	}

	/**
	 * The click handler reads the field on every click, so a later call with null makes clicks do
	 * nothing instead of failing.
	 */
	public void setOnBackClickListener(OnBackClickListener listener) {
		backListener = listener;
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backListener != null) {
					backListener.onClick();
				}
			}
		});
	}

	public OnHomeClickListener getOnHomeClickListener() {
		return homeListener;
	}

	public void setOnHomeClickListener(OnHomeClickListener listener) {
		homeListener = listener;
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (homeListener != null) {
					homeListener.onClick();
				}
			}
		});
	}

	public void showHomeButton() {
		homeButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * INVISIBLE rather than GONE, so the hidden button keeps its space in the bar.
	 */
	public void hideHomeButton() {
		homeButton.setVisibility(View.INVISIBLE);
	}
	
	public void hideBackButton() {
		backButton.setVisibility(View.INVISIBLE);
	}
	
	public void showBackButton() {
		backButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Callbacks without arguments, so listeners need not know which view was pressed.
	 */
	public interface OnBackClickListener {
		public void onClick();
	}

	public interface OnHomeClickListener {
		public void onClick();
	}
}
