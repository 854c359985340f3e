/*
 * Builds a vertical slider from two image views inside a relative layout: a full-height track
 * whose layered drawable has a clip layer, and a thumb aligned to the bottom. Attributes are read
 * and the views are created first, but measuring waits for a posted runnable, because the sizes
 * are only known after layout. Measuring computes how far the thumb can travel and places it from
 * progressFraction. Touches turn the finger's Y into a fraction (top is 1, bottom is 0), then move
 * the thumb, set the clip level and notify the listener. progressFraction is the one shared value
 * from which progress, thumb position and clip level are all derived.
 */
package com.ralmefen.tablet.customViews.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.seekbar.SeekbarContract;
import com.ralmefen.tablet.R;

public class SimpleVerticalSeekbar extends RelativeLayout implements SeekbarContract.SeekBarView {
    boolean touching = false;
    int max = 100;
    /**
     * Kept in 0..1; 1 puts the thumb at the top and 0 at the bottom.
     */
    float progressFraction = 0;//RELATIVE TO PROGRESS MAX
    float downY = -1;   //RELATIVE TO SEEKBAR BASE POnIT
    float touchY = -1;   //RELATIVE TO SEEKBAR BASE POnIT

    float seekY = -1;        //RELATIVE TO PARENT TOP
    float seekHeight = -1;   //view size
    float thumbHeight = -1;   //view size
    /**
     * Equals the measured height minus the thumb height, and stays 0 until measureSeekbar has run.
     */
    float travelRange = 0;   //HOW FAR THE THUMB CAN MOVE

    float levelScale = 10000;   //MAX LEVEL SCALE FOR CLIP DRAWABLE
    int level = 0;//RELATIVE TO progressFraction   IN RANGE 0-10000

    Drawable progressDrawable;
    Drawable thumbDrawable;
    int thumbOffset;
    ImageView sliderView;
    ImageView thumbView;
    ClipDrawable progressClip;
    SeekbarContract.SeekBarListener listener;


    public SimpleVerticalSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        readAttributes(attrs, defStyle);
        createViews();
        // The height is still unknown at construction, so measuring is deferred to the message
        // queue and runs after a layout pass.
        sliderView.post(initRunnable);
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleVerticalSeekbar, defStyle, 0);
        // attribute indices: 0 max, 1 progress drawable, 2 thumb, 3 thumb offset
        if (ta.hasValue(1)) {
            progressDrawable = ta.getDrawable(1);
        }
        if (ta.hasValue(2)) {
            thumbDrawable = ta.getDrawable(2);
        }
        if (ta.hasValue(3)) {
            // getDimension returns pixels as a float, and the cast truncates it.
            thumbOffset = (int) ta.getDimension(3, 0);
            BaseApplication.ignoreHcLog("OFFSET: " + thumbOffset);
        }
        if (ta.hasValue(0)) {
            max = ta.getInteger(0, max);
            BaseApplication.ignoreHcLog("MAX: " + max);
        }

        // Must come after every read from ta, since the array is released for reuse.
        ta.recycle();
    }

    private void createViews() {

        sliderView = new ImageView(getContext());
        thumbView = new ImageView(getContext());

        sliderView.setScaleType(ImageView.ScaleType.FIT_XY);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);


        addView(sliderView, lp);
        // Precondition: the progress drawable must be a LayerDrawable whose layer 1 is a
        // ClipDrawable, because setSliderDrawable casts to both.
        setSliderDrawable(progressDrawable);

        thumbView.setImageDrawable(thumbDrawable);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addView(thumbView, lp2);

        LayoutParams params = (LayoutParams) sliderView.getLayoutParams();
        // Insets the track by thumbOffset at top and bottom. This is applied only here, so a later
        // setThumbOffset call stores the value without changing these margins.
        params.setMargins(0, thumbOffset, 0, thumbOffset);

    }

    @Override
    public void setOnSeekBarChangeListener(SeekbarContract.SeekBarListener onSeekBarChangeListener) {
        this.listener = onSeekBarChangeListener;
    }

    @Override
    public boolean isTouching() {
        return touching;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    @Override
    public int getProgress() {
        // Example: a fraction of 0.456 with max 100 rounds to 46.
        return Math.round(progressFraction * max);
    }

    @Override
    public void setProgress(int progress) {
        BaseApplication.ignoreHcLog("TOUCH setProgress: " + progress);

        // Clamps the value to 0..max. For example, 150 with max 100 becomes 100, which gives a
        // fraction of 1.0 and puts the thumb at the top.
        if (progress > max) {
            progress = max;
        } else if (progress < 0) {
            progress = 0;
        }
        progressFraction = (float) progress / (float) this.max;
        updateThumbPosition(progressFraction);
    }

    private void updateThumbPosition(float percent) {
        // The thumb's Y is measured from the top, so the fraction is inverted. Example:
        // travelRange 200 and percent 0.25 give 200 - 50 = 150 px.
        int position = (int) (travelRange - (travelRange * percent));
        setPosition(position);
    }

    private void setPosition(int position) {
        thumbView.setY(position);
        // Level comes from progressFraction, not from the pixel position. For example, 0.25 gives
        // 2500 of 10000, so a quarter of the clip layer shows.
        level = Math.round(progressFraction * levelScale);
        progressClip.setLevel(level);
    }

    @Override
    public void setThumbOffset(int thumbOffset) {
        this.thumbOffset = thumbOffset;
    }

    @Override
    public void setThumb(Drawable thumbDrawable) {
        this.thumbDrawable = thumbDrawable;
        thumbView.setImageDrawable(this.thumbDrawable);
    }

    @Override
    public void setProgressDrawable(Drawable drawable) {
        this.progressDrawable = drawable;
        setSliderDrawable(drawable);
    }

    private void setSliderDrawable(Drawable d) {
        this.progressDrawable = d;
        sliderView.setImageDrawable(progressDrawable);
        // sliderView.getDrawable returns what was just set, so layer 0 is the background and layer
        // 1 is the clipped progress.
        LayerDrawable layer = (LayerDrawable) sliderView.getDrawable();
        Drawable background = layer.getDrawable(0);
        progressClip = ((ClipDrawable) layer.getDrawable(1));
        // Starts empty, so nothing is filled until the first measure or touch sets a level.
        progressClip.setLevel(0);

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // Only the fraction is saved, and the thumb is placed again from it after restore.
        bundle.putFloat("stateToSave", progressFraction);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        BaseApplication.ignoreHcLog("TOUCH ON __RESTORE");

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            progressFraction = bundle.getFloat("stateToSave");
            // Posts a fresh measure so the restored fraction is applied once sizes are known.
            sliderView.post(initRunnable);
            state = bundle.getParcelable("instanceState");
        }

        super.onRestoreInstanceState(state);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // seekHeight starts at -1, so layouts keep scheduling a measure until a positive height
        // has been recorded; after that they schedule one only when the view or thumb height changed.
        if (seekHeight <= 0 || seekHeight != getMeasuredHeight() || thumbHeight != thumbView.getMeasuredHeight()) {
            BaseApplication.ignoreHcLog("TOUCH ___ON LAYOUT!!!");
            sliderView.post(initRunnable);
        }
    }

    Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            BaseApplication.ignoreHcLog("TOUCH ___RUNNABLE INIT");
            // Drops any copies still queued from init, onLayout or restore, so one run handles
            // them all.
            sliderView.removeCallbacks(initRunnable);
            measureSeekbar();
        }
    };

    private void measureSeekbar() {
        BaseApplication.ignoreHcLog("TOUCH ___initSeekbar()" + progressFraction);
        seekY = getY();
        seekHeight = getMeasuredHeight();
        thumbHeight = thumbView.getMeasuredHeight();
        // Example: height 300 and thumb 100 give 200 px of travel.
        travelRange = seekHeight - thumbHeight;
        BaseApplication.ignoreHcLog("TOUCH seekY " + seekY);
        BaseApplication.ignoreHcLog("TOUCH seekH " + seekHeight);
        BaseApplication.ignoreHcLog("TOUCH thumbH " + thumbHeight);
        BaseApplication.ignoreHcLog("TOUCH SIZE " + seekY);
        updateThumbPosition(progressFraction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true intercepts every gesture, so child views never receive touches and the
        // framework delivers them all to this view's onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        BaseApplication.ignoreHcLog("TOUCH: X[" + event.getX() + "]  Y[" + event.getY() + "]");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                // Stops ancestors such as scrolling containers from taking the drag while the
                // finger is down.
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = event.getY();
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                touching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                touchY = event.getY();
                updateFromTouch();
                break;
            }
            case MotionEvent.ACTION_UP: {
                touching = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                touchY = event.getY();
                updateFromTouch();
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                break;
            }
            // Cancel notifies the listener but leaves the progress where the last move put it.
            case MotionEvent.ACTION_CANCEL: {
                touching = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                break;
            }
        }
        // Consumes every action, including ones not handled above.
        return true;
    }

    private void updateFromTouch() {
        // touchY is in this view's local coordinates and is clamped to 0..travelRange, so the
        // thumb's top stays within the track.
        if (touchY < 0) {//MOVE MUST BE CONSTRAINT TO RANGE
            touchY = 0;
        } else if (touchY > travelRange) {
            touchY = travelRange;
        }
        // Example: touchY 50 with travelRange 200 gives 0.25, inverted to 0.75, so the listener
        // gets 75 when max is 100.
        progressFraction = touchY / travelRange;
        progressFraction = 1 - progressFraction;
        BaseApplication.ignoreHcLog("TOUCH MOVE PROCENT " + progressFraction + " currentY: " + touchY + " maxY: " + travelRange);
        // Sets the thumb's top edge at the finger's clamped Y, which is the same value setPosition
        // would compute.
        thumbView.setY(touchY);
        level = Math.round(progressFraction * levelScale);
        progressClip.setLevel(level);
        if (listener != null)
            listener.onProgressChanged(this, Math.round(progressFraction * max), true);
    }
}
