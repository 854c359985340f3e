/*
 * The arm/disarm slide switch: a ControlBinarySlide with arm and disarm images whose armed image
 * turns to the alarm (red) one while the armed devices report a breach.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.util.AttributeSet;

import com.ralmefen.backend.R;

public class ControlBinarySlideArmDisarm extends ControlBinarySlide {
    private boolean alarm = false;

    public ControlBinarySlideArmDisarm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawables(R.drawable.slider_arm_on, R.drawable.slider_arm_off);
        setChecked(isChecked());
    }

    /**
     * Switches the armed image between its normal and its alarm look and shows the current state
     * at once.
     */
    public void setAlarm(boolean alarm) {
        if (this.alarm == alarm) return;
        this.alarm = alarm;
        setDrawables(alarm ? R.drawable.slider_arm_alarm : R.drawable.slider_arm_on, R.drawable.slider_arm_off);
        setChecked(isChecked());
    }
}
