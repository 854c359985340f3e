/*
 * A touch listener that reports horizontal swipes through hook methods meant to be overridden. A
 * drag starts once the finger has moved a threshold distance sideways, and raw touch events then
 * feed onSwipeStart, onSwipeMove and onSwipeEnd. The same events go to a GestureDetector, whose
 * fling callback calls onSwipeLeft or onSwipeRight.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralmefen.backend.app.BaseApplication;

public class SwipeTouchListener implements View.OnTouchListener {

	private final GestureDetector gestureDetector;

	 private static final int MOVE_THRESHOLD_DP = 50;

	 private static int minSwipeDistance = 25;
	 private static int minSwipeVelocity = 750;
	 /**
	  * Static, so every new instance overwrites it with the pixel value for its own context's
	  * density.
	  */
	 private static int moveThreshold = MOVE_THRESHOLD_DP;

	 float downX = -1;
	 float startX = -1;

	 boolean moving = false;

	public SwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new FlingGestureListener());
		// 50 dp in pixels: at density 2.0 this is 100.
		moveThreshold = (int) (MOVE_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

        BaseApplication.ignoreAlarmLog("MOVE TRESHOLD: " + moveThreshold);
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {

		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			downX = motionEvent.getRawX();
			moving = false;
			onSwipeStart();
		} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			handleMove(motionEvent);
		}

		boolean listViewOnFling = false;

		// Any exception from the detector is ignored, and the event counts as no fling.
		try {
			listViewOnFling = this.gestureDetector.onTouchEvent(motionEvent);
		} catch (Exception e) {

		}

		if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
			onSwipeEnd();
		}

		// Exact class match: a plain ListView keeps handling the touch until a drag starts, so it
		// can still scroll and click. Subclasses of ListView are not matched.
		if (!moving && view.getClass() == ListView.class){
            BaseApplication.ignoreAlarmLog("ON SWIPE MOVE ON LIST VIEW RETURN --FALSE-- " + view.getClass().toString());
			return false;
		} else {
            BaseApplication.ignoreAlarmLog("ON SWIPE MOVE ON LIST VIEW RETURN: " + listViewOnFling);
			return listViewOnFling;
		}
	}

	void handleMove(MotionEvent motionEvent) {
		if (!moving
			&& Math.abs(motionEvent.getRawX() - downX) > moveThreshold) {
			moving = true;
			startX = motionEvent.getRawX();
		}

		if (moving) {
			onSwipeMove(startX, motionEvent.getRawX());
		}
	}

	public void onSwipeStart() {

	}

	public void onSwipeMove(float startX, float currentX) {

	}

	public void onSwipeEnd() {

	}

	public void onSwipeRight() {

	}

	public void onSwipeLeft() {

	}

	private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
            try {
                float diffY = motionEvent2.getY() - motionEvent1.getY();
                float diffX = motionEvent2.getX() - motionEvent1.getX();


                // A fling counts only when it is mostly horizontal, longer than 25 px in view
                // coordinates, and faster than 750 px per second horizontally.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity) {
                        if (diffX > 0) {
                            onSwipeRight();
                            return true;
                        } else {
                            onSwipeLeft();
                            return true;
                        }
                    } else {
                        BaseApplication.ignoreAlarmLog("FLING NOT ENUOGH");
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
		}

		@Override
		public boolean onDown(MotionEvent motionEvent) {
			// Returning true from onDown is what lets the detector go on to report the fling.
			return true;
		}
	}
}
