/*
 * Compound view that inflates the alarm control layout and passes mode, arming listener and device
 * status on to the AlarmSeekBar inside it.
 */
package com.ralmefen.backend.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ralmefen.backend.R;
import com.ralmefen.backend.api.DeviceQuery.DeviceStatus;

public class AlarmControl extends LinearLayout {

    Context context;
    AlarmSeekBar seekBar;

    /**
     * Starts in the three-position mode; a later setState replaces the mode based on the status
     * level.
     */
    protected void init(Context context){
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.control_alarm, this);
        seekBar = (AlarmSeekBar) findViewById(R.id.alarmSeekBar);
        seekBar.setMode(1);
    }

    public AlarmControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setMode(int mode) {
        seekBar.setMode(mode);
    }

    public void setListener(AlarmSeekBar.ArmingListener listener) {
        seekBar.setListener(listener);
    }

    public void setState(DeviceStatus state) {
        seekBar.setState(state);
    }
}
