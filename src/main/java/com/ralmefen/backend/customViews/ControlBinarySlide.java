/*
 * Two-state slide switch shown as an image: the on or off drawable is displayed according to
 * checked, and the user flips it by dragging across the middle of the view. A touch listener
 * records the state at press and toggles while moving as the finger crosses threshold. On release
 * it reports a change through the CheckedChangeListener and performClick. The view starts checked
 * and clickable; making it not clickable dims it and makes it ignore touches.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralmefen.backend.R;

public class ControlBinarySlide extends AppCompatImageView {
    protected Drawable onDrawable;
    protected Drawable offDrawable;
    protected SlideCallbacks.CheckedChangeListener checkedChangeListener;
    protected boolean checked;
    /**
     * Half the width, refreshed on every draw; before the first draw it is 0, so any positive x
     * checks the switch.
     */
    protected int threshold = 0;
    /**
     * Checked state at ACTION_DOWN, compared again on release.
     */
    boolean pressed = false;
    private final int onResId;
    private final int offResId;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        threshold = getWidth() / 2;
    }

    /**
     * A resource id of 0 means the attribute was not given, so the built-in slider images are
     * used. The image is set before setClickable because setClickable changes the alpha of the
     * current drawable.
     */
    private void loadDrawables() {
        if (onResId != 0) {
            onDrawable = getResources().getDrawable(onResId);
        } else {
            onDrawable = getResources().getDrawable(R.drawable.remote_access_slider_on);
        }

        if (offResId != 0) {
            offDrawable = getResources().getDrawable(offResId);
        } else {
            offDrawable = getResources().getDrawable(R.drawable.remote_access_slider_off);
        }

        this.checked = true;
        setImageDrawable(onDrawable);

        setClickable(true);

        setOnTouchListener(getOnTouchListener());
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        // mutate keeps the alpha change from affecting other users of the same drawable resource.
        getDrawable().mutate().setAlpha(clickable ? 255 : 100);
    }

    private OnTouchListener getOnTouchListener() {
        return this::onTouch;
    }

    /**
     * A move toggles the view at once, but the listener and click fire only on release, and only
     * when the final state differs from the one at press. Example: width 200 gives threshold 100;
     * a checked switch dragged to x 40 turns off, and release calls onCheckedChange(false).
     * Dragging back past 100 before release gives no callback.
     */
    private boolean onTouch(View view, MotionEvent event) {
        if (!isClickable()) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = isChecked();
                break;
            case MotionEvent.ACTION_MOVE:
                updateFromPosition((int) event.getX());
                break;
            case MotionEvent.ACTION_UP:
                if (hasStateChanged()) {
                    if (checkedChangeListener != null)
                        checkedChangeListener.onCheckedChange(this.checked);

                    performClick();
                }
                break;
        }

        // Requested for every event, so an enclosing scroller never takes over a drag on the
        // switch.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private boolean hasStateChanged() {
        return pressed != isChecked();
    }

    private void updateFromPosition(int posX) {

        if (checked && posX < threshold) {
            setChecked(false);
        } else if (!checked && posX > threshold) {
            setChecked(true);
        }
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            setImageDrawable(onDrawable);
        } else {
            setImageDrawable(offDrawable);
        }
    }

    public void setOnCheckedChangeListener(SlideCallbacks.CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Replaces the drawables without changing the image on screen; the new ones appear at the next
     * setChecked.
     */
    public void setDrawables(int onDrawable, int offDrawable) {
        Drawable on = getResources().getDrawable(onDrawable);
        Drawable off = getResources().getDrawable(offDrawable);
        this.onDrawable = on.mutate();
        this.offDrawable = off.mutate();
    }

    public ControlBinarySlide(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ControlBinarySlide, 0, 0);

        this.onResId = a.getResourceId(R.styleable.ControlBinarySlide_drawable_on, 0);
        this.offResId = a.getResourceId(R.styleable.ControlBinarySlide_drawable_off, 0);
        a.recycle();

        loadDrawables();
    }
}
