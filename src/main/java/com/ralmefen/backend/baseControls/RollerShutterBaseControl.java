/*
 * Drives a roller shutter row from a Value2Device, treating its value2 as a position. The position
 * sets a seek bar and selects one of three state icons, and user input sends a new position back.
 * The constructor registers the device with the parent, sets the range to DEVICE and asks the
 * subclass to load its icons. Views are assigned by subclasses. initListeners tolerates a missing
 * seek bar or missing buttons, but updatePosition always needs stateIcon.
 */
package com.ralmefen.backend.baseControls;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.Value2Device;

public abstract class RollerShutterBaseControl extends BlindControl {
    protected ImageView stateIcon;
    protected SeekBar positionSeekBar;
    protected Button upButton;
    protected Button shutterCloseButton;
    protected Button shutterStopButton;
    protected int position;
    protected Drawable openIcon;
    protected Drawable partialIcon;
    protected Drawable closedIcon;
    protected Value2Device shutterDevice;

    public RollerShutterBaseControl(App2 activity, Value2Device shutterDevice) {
        super(activity, shutterDevice);
        this.shutterDevice = shutterDevice;
        setDevice(this.shutterDevice);
        range = ControlRange.DEVICE;
        // Called from the constructor, so a subclass implementation runs before that subclass's
        // own field initialisers and constructor body. It can rely only on the resources passed
        // in.
        loadIcons(activity.getResources());
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        if (positionSeekBar != null)
            positionSeekBar.setOnSeekBarChangeListener(positionSeekBarListener);
        // Neither of these two buttons gets a listener unless both exist.
        if (upButton != null && shutterCloseButton != null) {
            upButton.setOnClickListener(shutterOpenClickListener);
            shutterCloseButton.setOnClickListener(shutterCloseClickListener);
        }
        if (shutterStopButton != null) {
            shutterStopButton.setOnClickListener(shutterStopClickListener);
        }

    }

    @Override
    protected void updateDeviceView() {
        super.updateDeviceView();
        BaseApplication.ignoreHcLog("U P D A T E DEVICE BaseControlRollerShutter2 " + shutterDevice.getValue2());
        // Passing false lets the seek bar follow the reported position, unless the user is holding
        // it.
        updatePosition(shutterDevice.getValue2(), false);
    }

    /**
     * Stores the position and updates the icon on every call. The seek bar moves only for callers
     * other than the seek bar, and not while it is pressed. Because the seek bar's own listener
     * passes true, it never calls setProgress on itself.
     */
    protected void updatePosition(int pos, Boolean fromSeekbar) {
        BaseApplication.ignoreHcLog("SET VALUE2: " + pos);
        position = pos;
        if (!fromSeekbar && positionSeekBar != null && !positionSeekBar.isPressed()) {
            positionSeekBar.setProgress(position);
        }
        stateIcon.setImageDrawable(iconForPosition(position));
    }

    /**
     * The thresholds split positions into three bands: below 34 is open, 34 to 66 is partial, and
     * 67 and above is closed. Example: 50 gives partialIcon and 67 gives closedIcon. Values below
     * 0 or above the seek bar's range land in the open and closed bands.
     */
    protected Drawable iconForPosition(int position) {
        if (position < 34) {
            return openIcon;
        } else if (position < 67) {
            return partialIcon;
        }
        return closedIcon;
    }

    protected void sendPosition(int value) {
        shutterDevice.sendValue2(value);
    }

    protected void logAnalytics() {
        shutterDevice.stop();
    }


    protected abstract void loadIcons(Resources resources);


    public static class RollerShutterViewHolder extends BlindViewHolder {
        public ImageView stateIcon;
        public SeekBar positionSeekBar;
        public Button upButton;
        public Button shutterCloseButton;
        public Button shutterStopButton;
    }

    /**
     * Dragging only updates the local position and icon. The device receives a single command with
     * the final progress when the touch ends.
     */
    protected SeekBar.OnSeekBarChangeListener positionSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            BaseApplication.ignoreNetLog("base blind Seekbar onStopTracking");
            sendPosition(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updatePosition(progress, true);
        }
    };

    /**
     * Sends the target and moves the control to it at once, without waiting for the device to
     * report back. A later updateDevice replaces it with the reported value2.
     */
    protected View.OnClickListener shutterOpenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendPosition(100);
            updatePosition(100, false);
        }
    };
    protected View.OnClickListener shutterCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendPosition(0);
            updatePosition(0, false);
        }
    };
    View.OnClickListener shutterStopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            logAnalytics();
        }
    };

    @Override
    public int getItemId() {
        return shutterDevice.getId();
    }

}
