/*
 * Detects a quick horizontal swipe across this layout and reports it to a listener as left or
 * right. onInterceptTouchEvent keeps a copy of the down event and starts a velocity tracker. On
 * the first move that has offset on both axes, it decides once whether the gesture is mostly
 * horizontal and, if so, takes the gesture from the children. onTouchEvent then gets the rest of
 * the gesture, and on release it checks speed and distance before calling onSwipeLeft or
 * onSwipeRight. The down copy and the tracker are shared by both methods, so every gesture must
 * start through interception.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.ralmefen.backend.app.BaseApplication;

public class LinearLayoutSwipe extends LinearLayout {
    /**
     * Created on the first down and reused across gestures; after a release that fires no swipe it
     * is recycled and set to null, so the next down obtains a new one.
     */
    VelocityTracker velocityTracker;

    /**
     * Platform fling bounds in pixels per second, scaled for the screen: the maximum caps the
     * computed velocity and the minimum is the first speed gate on release.
     */
    private final int maxFlingVelocity, minFlingVelocity;
    /**
     * Private copy of the latest ACTION_DOWN, used as the origin for every delta in both touch
     * methods.
     */
    MotionEvent downEvent;
    SwipeListener swipeListener;
    /**
     * Set on the first move with offset on both axes, so later moves of the same gesture never
     * intercept and a gesture that starts vertical stays with the children.
     */
    boolean swipeDetected = false;

    /**
     * Second pair of gates on release, checked after the platform minimum: distance in pixels and
     * velocity in pixels per second.
     */
    private static int minSwipeDistance = 25;
    private static int minSwipeVelocity = 750;

    public LinearLayoutSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration vc = ViewConfiguration.get(context);
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

        if (velocityTracker != null)
            velocityTracker.recycle();

    }

    public void setHorizontalSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        BaseApplication.ignoreAlarmLog("LLS INTERCEPT " + ev.getAction());
        if (velocityTracker != null) velocityTracker.addMovement(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                swipeDetected = false;
                if (downEvent != null) downEvent.recycle();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                velocityTracker.clear();
                velocityTracker.addMovement(ev);
                downEvent = MotionEvent.obtain(ev);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                BaseApplication.ignoreAlarmLog("LLS ACTION MOVE");
                float deltaX = Math.abs(downEvent.getX() - ev.getX());
                float deltaY = Math.abs(downEvent.getY() - ev.getY());
                BaseApplication.ignoreAlarmLog("LLS ACTION MOVE:  x:" + deltaX + " y:" + deltaY);

                // Intercept only once, when the first movement is mostly horizontal
                if (!swipeDetected && deltaX != 0 && deltaY != 0) {
                    swipeDetected = true;
                    BaseApplication.ignoreAlarmLog("----- LLS ACTION MOVE:  x:" + deltaX + " y:" + deltaY);
                    // Example: deltaX 12 and deltaY 5 intercept at once; deltaX 3 and deltaY 8
                    // mark the gesture as decided without intercepting, so it stays with the
                    // children.
                    if (deltaX > deltaY) {
                        return true;
                    }
                }
                break;
            }

        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        BaseApplication.ignoreAlarmLog("LLS TOUCH " + ev.getAction());
        if (velocityTracker != null) velocityTracker.addMovement(ev);

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            BaseApplication.ignoreAlarmLog("LLS TOUCH ACTION UP");
            float absVelocityX;
            int pointerId = ev.getPointerId(0);
            VelocityTracker vt = velocityTracker;
            // Units of 1000 give pixels per second, capped at the platform maximum fling velocity.
            vt.computeCurrentVelocity(1000, this.maxFlingVelocity);
            absVelocityX = vt.getXVelocity(pointerId);
            // Fire swipe when velocity is big enough
            BaseApplication.ignoreAlarmLog("LLS TOUCH VELOCITY: " + Math.abs(absVelocityX) + " > " + minFlingVelocity);

            if (Math.abs(absVelocityX) > this.minFlingVelocity) {
                try {
                    float differenceX = downEvent.getX() - ev.getX();
                    BaseApplication.ignoreAlarmLog("LLS TOUCH DIFF: " + differenceX);
                    // Example: down x 300, up x 200 and velocity -900 give differenceX 100 > 25
                    // and 900 > 750, so the finger moved left and onSwipeLeft fires.
                    if (Math.abs(differenceX) > minSwipeDistance && Math.abs(absVelocityX) > minSwipeVelocity) {
                        if (differenceX > 0) {
                            BaseApplication.ignoreAlarmLog("LLS TOUCH CUSTOM SWIPE LEFT");
                            swipeListener.onSwipeLeft();
                            return true;
                        } else {
                            BaseApplication.ignoreAlarmLog("LLS TOUCH CUSTOM SWIPE RIGHT");
                            swipeListener.onSwipeRight();
                            return true;
                        }

                    } else {
                        BaseApplication.ignoreAlarmLog("LLS TOUCH FLING NOT ENUOGH");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A fast release that fires nothing returns here, before the tracker cleanup
                // below.
                return false;
            }
            velocityTracker.clear();
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
        }
        return super.onTouchEvent(ev);
    }

    public interface SwipeListener {
        void onSwipeLeft();

        void onSwipeRight();
    }
}
