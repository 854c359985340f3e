/*
 * The platform SeekBar as a SeekbarContract.SeekBarView: a SeekBarListener set through the
 * contract receives the bar's tracking and progress events, and isTouching reports a finger on
 * the bar.
 */
package com.ralmefen.backend.customViews.seekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class SeekBarAndroid extends SeekBar implements SeekbarContract.SeekBarView {
    private boolean touching = false;

    public SeekBarAndroid(Context context) {
        super(context);
    }

    public SeekBarAndroid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBarAndroid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(final SeekbarContract.SeekBarListener listener) {
        // The cast picks the platform overload, which clears the listener; a bare null would match
        // both overloads.
        if (listener == null) {
            setOnSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) null);
            return;
        }
        // Each call replaces the previous listener; the wrapper passes this view rather than the
        // platform SeekBar, so the listener receives the contract type.
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(SeekBarAndroid.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(SeekBarAndroid.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(SeekBarAndroid.this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag changes before super handles the event, so listeners that super calls on a down
        // already see it as true and see it as false on up or cancel; other actions leave it
        // alone.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean isTouching() {
        return touching;
    }
}
