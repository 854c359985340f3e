/*
 * Turns touches on a view into swipe callbacks. onTouch feeds events to a GestureDetector, whose
 * inner listener sorts flings by dominant axis and by distance and velocity thresholds. It then
 * calls one of four empty hooks that subclasses override. Taps play the click sound on the last
 * touched view.
 */
package com.ralmefen.tablet.power;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.ralmefen.backend.app.BaseApplication;

public class SwipeListener implements View.OnTouchListener {

	/**
	 * The thresholds are static and non-final, so all instances share them. A fling passes with a
	 * distance over 25 and a speed over 750, or with a distance over 65 and a speed over 100. For
	 * example, 80 px at 200 px/s passes on the second pair, while 40 px at 500 px/s fails both.
	 */
	private static int minShortFlingDistance = 65;
	private static int minShortFlingVelocity = 100;
	private static int minFlingDistance = 25;
	private static int minFlingVelocity = 750;

	private final GestureDetector gestureDetector;
	private View touchedView;
	
	private final boolean playSound;

	public SwipeListener(Context context, boolean playSound) {
		this.playSound = playSound;
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		touchedView = view;
		
		if (motionEvent.getPointerCount() > 0){
			// A down event whose first pointer id is not 0 is consumed without reaching the
			// detector, but only when playSound is true.
			if (motionEvent.getPointerId(0) != 0)
			{
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN && playSound){
					return true;
				} 
			}
		}
		try {
			gestureDetector.onTouchEvent(motionEvent);
		} catch (Exception e) {
			// ignore
		}
		// With playSound the event is reported as unconsumed, so the view's own click handling
		// still runs; without it every touch is consumed.
		return !playSound;
	}
	
	public void playClickSound(){
		try{
			// touchedView is null until the first touch, and the exception that follows is caught
			// and logged.
			touchedView.playSoundEffect(SoundEffectConstants.CLICK);
		} catch (Exception e) {
			BaseApplication.logException(e);
		}
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}
	
	public void onSwipeUp() {
	}

	public void onSwipeDown() {
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent ev){
			try {
				playClickSound();
				return super.onSingleTapUp(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent startEvent, MotionEvent endEvent,
				float velocityFlingX, float velocityFlingY) {

			try {
				float diffY = endEvent.getY() - startEvent.getY();
				float diffX = endEvent.getX() - startEvent.getX();

				// A tie between the axes counts as vertical.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if ((Math.abs(diffX) > minFlingDistance
							&& Math.abs(velocityFlingX) > minFlingVelocity)
							|| (Math.abs(diffX) > minShortFlingDistance && Math
									.abs(velocityFlingX) > minShortFlingVelocity)) {
						if(playSound)
							touchedView.playSoundEffect(SoundEffectConstants.CLICK);
						
						if (diffX > 0) {
							onSwipeRight();
						} else {
							onSwipeLeft();
						}
					}
				} else {
					if ((Math.abs(diffY) > minFlingDistance
							&& Math.abs(velocityFlingY) > minFlingVelocity)
							|| (Math.abs(diffY) > minShortFlingDistance && Math
									.abs(velocityFlingY) > minShortFlingVelocity)) {
						if(playSound)
							touchedView.playSoundEffect(SoundEffectConstants.CLICK);
						
						if (diffY > 0) {
							onSwipeDown();
						} else {
							onSwipeUp();
						}
					}
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return false;
		}
	}
}
