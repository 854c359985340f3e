/*
 * A seek bar that shares its touch gestures with a scrolling parent. On down it blocks the parent
 * from intercepting. A horizontal drag past touch slop keeps the gesture, while a vertical drag
 * past slop, before any horizontal one, lets the parent take over.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.ralmefen.backend.customViews.seekbar.SeekBarAndroid;

public class SeekBarInScrollableParent extends SeekBarAndroid {
    protected int touchSlop;
    private float downX, downY;
    boolean swiping;

    public SeekBarInScrollableParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Keep the parent from intercepting until the gesture direction is known
            getParent().requestDisallowInterceptTouchEvent(true);
            swiping = false;
            // Raw screen coordinates keep the deltas correct even if the parent moves this view
            // while it scrolls.
            downX = ev.getRawX();
            downY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float upX = ev.getRawX();
            float upY = ev.getRawY();
            float deltaX = downX - upX;
            float deltaY = downY - upY;
            // Once a horizontal drag passes slop, swiping stays true until the next down, so later
            // vertical drift no longer releases the gesture.
            if (Math.abs(deltaX) > touchSlop) {
                getParent().requestDisallowInterceptTouchEvent(true);
                swiping = true;
            }
            // Example with slop 8: deltaX 3 and deltaY 12 let the parent intercept, and this event
            // goes to the superclass as ACTION_DOWN instead of ACTION_MOVE.
            if (!swiping && Math.abs(deltaY) > touchSlop) {
                ev.setAction(MotionEvent.ACTION_DOWN);
                getParent().requestDisallowInterceptTouchEvent(false);
                return super.onTouchEvent(ev);
            }
        }

        return super.onTouchEvent(ev);
    }
}
