/*
 * A vertical ScrollView meant to sit inside another ScrollView and share drags with it. On touch
 * down it records whether it is at its top or bottom and blocks the parent from intercepting. On
 * every move, checkDirection hands the gesture back to the parent only when this view is already
 * at the edge the finger pushes past. Once a touch moves beyond the touch slop it intercepts,
 * taking the gesture from its children.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.ralmefen.backend.helpers.UiUtils;

@Deprecated
public class NestedScrollContainer extends ScrollView {

	private ScrollView parentScroll;
	/**
	 * Set only on touch down, so they describe the scroll position where the gesture began.
	 */
	boolean atTop = false;
	boolean atBottom = false;
	int dirRight = 1;
	int dirLeft = 2;
	int dirUp = 3;
	int dirDown = 4;
	private final int touchSlop;
	private final Context context;
	private float downX, downY;

	public NestedScrollContainer(Context context) {
		super(context);
		this.context = context;
		touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
	}

	public void setParentScrollView(ScrollView parentScroll) {
		this.parentScroll = parentScroll;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Claiming the down event keeps the following moves coming to this view.
			return true;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			checkDirection(ev);

			return UiUtils.isDistanceBeyond(touchSlop, downX, downY, ev.getRawX(),
					ev.getRawY());

		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_UP) {
			return false;
		}
		return false;
	}

	// lets the parent scroll take over when this view is already at its top or bottom edge
	private void checkDirection(MotionEvent ev) {
		if (parentScroll == null) {
			return;
		}

		float x = ev.getRawX();
		float y = ev.getRawY();

		float deltaX = x - downX;
		float deltaY = y - downY;

		int direction;

		// The larger of the two offsets from the down point decides the direction. A move of (+30,
		// -10) counts as right, and (+5, -20) as up.
		if (Math.abs(deltaX) > Math.abs(deltaY)) {
			if (deltaX > 0) {
				direction = dirRight;
			} else {
				direction = dirLeft;
			}
		} else {
			if (deltaY > 0) {
				direction = dirDown;
			} else {
				direction = dirUp;
			}
		}

		// A gesture that began at the top and drags down, or began at the bottom and drags up,
		// would scroll past the edge here. Only then may the parent intercept.
		if (this.getScrollY() == 0 && direction == dirDown && atTop) {
			parentScroll.requestDisallowInterceptTouchEvent(false);
		} else if (this.getScrollY() >= getMaxScroll() && direction == dirUp
				&& atBottom) {
			parentScroll.requestDisallowInterceptTouchEvent(false);
		} else {
			parentScroll.requestDisallowInterceptTouchEvent(true);
		}
	}

	public int getMaxScroll() {
		// Child height minus own height. It is negative when the content is shorter than the view.
		if (this.getChildCount() == 0) {
			return 0;
		} else {
			return this.getChildAt(0).getHeight() - this.getHeight();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			atTop = false;
			atBottom = false;
			// When the content fits, scroll 0 is both the top and the bottom, so both are set.
			if (this.getScrollY() == 0) {
				atTop = true;
			}
			if (this.getScrollY() >= getMaxScroll()) {
				atBottom = true;
			}

			downX = ev.getRawX();
			downY = ev.getRawY();

			if (parentScroll != null) {
				parentScroll.requestDisallowInterceptTouchEvent(true);
			}

			return false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			checkDirection(ev);
			return UiUtils.isDistanceBeyond(touchSlop, downX, downY, ev.getRawX(),
					ev.getRawY());
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_UP) {
			if (parentScroll != null) {
				parentScroll.requestDisallowInterceptTouchEvent(false);
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (UiUtils.isDistanceBeyond(touchSlop, downX, downY, ev.getRawX(),
						ev.getRawY())) {
					return true;
				}
			}
		}
		return false;
	}

}
