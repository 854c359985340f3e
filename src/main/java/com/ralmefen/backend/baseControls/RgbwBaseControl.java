/*
 * Binds one RGBW device to a row with a hue seek bar, a colour circle preview and an on/off slide.
 * Each refresh through update copies the device colour into the shared red, green, blue, white
 * and brightness fields and moves the seek bar to the matching hue. Dragging the seek bar rebuilds
 * those fields from the chosen hue and sends them to the device only when the touch ends.
 * Subclasses must assign every view field before calling bindListeners or update, and must handle
 * taps on the touch area in onAreaClicked.
 */
package com.ralmefen.backend.baseControls;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.ColorCircleLayout;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.customViews.SlideCallbacks;
import com.ralmefen.backend.helpers.ColorSceneParser;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.RgbwAction;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsLabel;
import com.ralmefen.backend.model.RgbwColor;
import com.ralmefen.backend.model.RgbwDevice;
import com.ralmefen.backend.model.Room;

public abstract class RgbwBaseControl extends BaseControl {

    protected TextView nameLabel;
    protected TextView roomLabel;
    protected ImageView icon;
    protected ColorCircleLayout colorPicker;
    protected ImageView statusIcon;
    protected SeekBar hueSeekBar;
    protected ControlBinarySlide powerSwitch;
    protected ViewGroup touchArea;
    /**
     * These are the last known channel values, shared by the refresh and seek-bar paths.
     * updateColorFromDevice overwrites them even while the seek bar is pressed, so
     * onStopTrackingTouch rebuilds them from the chosen hue before sending.
     */
    protected int red = 0, green = 0, blue = 0, white = 0, brightness = 0;
    protected RgbwDevice device;

    public RgbwBaseControl(Activity activity, RgbwDevice device) {
        super(activity);
        this.device = device;
    }

    @Override
    public int getItemId() {
        return device.getId();
    }

    /**
     * Must run after the view fields are assigned, or the first listener registration throws a
     * NullPointerException. The slide maps checked to turnOn and unchecked to turnOff, and logs
     * each one as coming from the simple view.
     */
    protected void bindListeners() {
        hueSeekBar.setOnSeekBarChangeListener(seekBarListener);
        touchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAreaClicked(view);
            }
        });
        powerSwitch.setOnCheckedChangeListener(new SlideCallbacks.CheckedChangeListener() {
            @Override
            public void onCheckedChange(Boolean isChecked) {
                if (isChecked) {
                    device.turnOn();
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.SET_ON, AnalyticsLabel.FROM_SIMPLE_VIEW.name());
                } else {
                    device.turnOff();
                    Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.SET_OFF, AnalyticsLabel.FROM_SIMPLE_VIEW.name());
                }
            }
        });

    }

    @Override
    public void update() {
        BaseApplication.ignoreAlarmLog("RGB update value: " + device.getValue());
        super.updateDevice(device);
        super.update();
        nameLabel.setText(device.getName());
        if (roomLabel != null) {
            // A room id with no entry in the groups map leaves the label empty. Layouts without a
            // room label skip the lookup entirely.
            Room room = HomeCenterState.getInstance().getGroupsById().get(device.getRoomId());
            roomLabel.setText(room != null ? room.getName() : "");
        }
        updateColorFromDevice();
        powerSwitch.setChecked(device.isOn());
    }

    protected abstract void onAreaClicked(View v);


    /**
     * A null red component means there is no colour data, so the fields and views keep their
     * previous values. Otherwise the channels are copied and the hue is derived for the seek bar.
     * Example: (255,0,0) gives hsv[0] = 0, and (0,0,255) gives 240.
     */
    private void updateColorFromDevice() {
        RgbwColor color = device.getColor();
        if (color.red == null)
            return;
        float[] hsv = new float[3];
        red = color.red;
        green = color.green;
        blue = color.blue;
        white = color.white;
        // White is passed as 0, so the white channel never counts toward brightness.
        brightness = ColorSceneParser.clampMax(red, green, blue, 0);
        Color.RGBToHSV(red, green, blue, hsv);
        // The hue is truncated to an int because seek bar progress is an integer.
        updateHueProgress((int) hsv[0], false);
    }

    private void updateHueProgress(int progress, Boolean fromSeeker) {
        // White is applied to the picker on both paths, before the branch.
        colorPicker.setWhiteAlpha(white);
        if (fromSeeker) {
            setValueFromSeekbar(progress);
        } else {
            setValueFromRefresh(progress);
        }
    }

    /**
     * Builds a fully saturated, full-value colour at the given hue, then scales each channel by
     * brightness/255 using integer division. Brightness comes from the current channels. If the
     * device is off and they give 0, brightness is forced to 100 so the hue stays visible.
     * Example: progress 120 gives rgb (0,255,0). With brightness 100, green becomes 255*100/255 =
     * 100, and red and blue stay 0.
     */
    private void setValueFromSeekbar(int progress) {
        int rgb = Color.HSVToColor(new float[]{progress, 1, 1});
        brightness = ColorSceneParser.clampMax(red, green, blue, 0);
        if (!device.isOn() && brightness == 0) {
            brightness = 100;
        }
        red = Color.red(rgb) * brightness / 255;
        blue = Color.blue(rgb) * brightness / 255;
        green = Color.green(rgb) * brightness / 255;
        colorPicker.setColorAlpha(red, green, blue, brightness);
    }

    /**
     * While the user holds the seek bar, neither the bar nor the picker is moved, so a device
     * update cannot jump the thumb mid-drag.
     */
    private void setValueFromRefresh(int progress) {
        if (hueSeekBar.isPressed()) {
            BaseApplication.ignoreAlarmLog("RGB is touched - skip update");
        } else {
            hueSeekBar.setProgress(progress);
            colorPicker.setColorArgb(red, green, blue, white);
        }
    }

    /**
     * onProgressChanged fires for user drags and for setProgress calls alike. In both cases it
     * treats the progress as a seek-bar hue and recomputes the channels. Only onStopTrackingTouch
     * sends to the device, so one drag produces one colour command.
     */
    protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            setValueFromSeekbar(seekBar.getProgress());
            device.sendColor(red, green, blue, white);
            Analytics.getInstance().logEvent(Analytics.AnalyticsCategory.RGBW, RgbwAction.COLOR_CHANGED_FROM_SIMPLE_VIEW, "");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateHueProgress(progress, true);
        }
    };

}
