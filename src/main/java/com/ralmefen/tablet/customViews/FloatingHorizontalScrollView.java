/*
 * Scrolls only for mostly sideways drags and leaves steeper ones to its children. After the touch
 * slop is passed, every move compares the horizontal distance from the down point with the total
 * distance, and intercepts only when the share is above 0.7. Touch handling is logged at debug
 * level.
 */
package com.ralmefen.tablet.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.UiUtils;

public class FloatingHorizontalScrollView extends HorizontalScrollView {

	private boolean isSwiping = false;

	private float downX;

	private float downY;

	/**
	 * Platform touch slop for this context, read once in the constructor.
	 */
	private int touchSlop;

	public FloatingHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initTouchSlop(context);
	}

	private void initTouchSlop(Context context) {
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getRawX();
			downY = event.getRawY();
			isSwiping = false;
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if (UiUtils.isDistanceBeyond(touchSlop, downX, downY, event.getRawX(), event.getRawY()) || isSwiping) {
				isSwiping = true;

				float deltaX = Math.abs(downX - event.getRawX());
				float deltaY = Math.abs(downY - event.getRawY());

				BaseApplication.logDebug("dx: " + deltaX + " dy: " + deltaY);

				// Share of the movement that is horizontal: dx 30 and dy 10 give 0.75, which is
				// intercepted, while dx 20 and dy 20 give 0.5, which goes to the child.
				float formula = deltaX / (deltaY + deltaX);
				BaseApplication.logDebug("formula: " + formula);

				// Called whatever the decision, so the scroll view also sees every move.
				super.onInterceptTouchEvent(event);

				if (formula <= 0.7) {
					BaseApplication.logDebug("VERTICAL formula <= 0.7");
					return false;
				} else {
					BaseApplication.logDebug("HORIZONTAL formula > 0.7");
					return true;
				} 
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		BaseApplication.logDebug("TOUCH event:\n " + ev.toString());
		boolean result = super.onTouchEvent(ev);
		BaseApplication.logDebug("boolean: " + result);
		return result;
	}
}
