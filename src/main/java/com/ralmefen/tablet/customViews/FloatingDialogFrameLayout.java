/*
 * Lets children receive taps but takes over any drag: once a move passes the touch slop from the
 * down point, this layout intercepts the rest of the gesture.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.ralmefen.backend.helpers.UiUtils;

public class FloatingDialogFrameLayout extends FrameLayout {

	private float downX;
	private float downY;

	public FloatingDialogFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Set by the first move past the slop and cleared on each down, so interception continues even
	 * if the finger comes back near its start.
	 */
	private boolean dragging = false;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			dragging = false;
			// Raw screen coordinates, so the distance is not affected if this layout moves.
			downX = event.getRawX();
			downY = event.getRawY();
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); 
			if (dragging || UiUtils.isDistanceBeyond(touchSlop, downX, downY, event.getRawX(), event.getRawY())) {
				dragging = true;
				super.onInterceptTouchEvent(event);
				return true;
			}
		}

		return super.onInterceptTouchEvent(event); 
	}


}
