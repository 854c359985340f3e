/*
 * Drives one on/off device row: a tappable icon plus either a slide or a toggle button, chosen by
 * whether the device reports a toggle type. Input from any of the three goes through setValue,
 * which redraws the icon and syncs the visible widget, and then through sendCommand, which logs
 * two analytics events and calls the device's on or off method. The shared value field holds the
 * level last shown: 0/255 in toggle mode and 0/1 otherwise. update overwrites that level from the
 * device without sending anything. initListeners must run after the subclass has assigned the
 * views, and icon must be non-null by then.
 */
package com.ralmefen.backend.baseControls;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.ControlBinarySlide;
import com.ralmefen.backend.customViews.ToggleButtonUiChangable;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsCategory;
import com.ralmefen.backend.helpers.analytics.Analytics.CommandOrigin;
import com.ralmefen.backend.helpers.analytics.Analytics.DeviceCategory;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.BinarySwitchDevice;
import com.ralmefen.backend.model.Room;

public class BinarySwitchControl extends BaseControl {

    protected BinarySwitchDevice device;
    protected BaseControl.Placement source;
    protected ControlRange range;

    protected ControlBinarySlide slide;
    protected ToggleButtonUiChangable toggle;
    protected ImageView icon;
    protected TextView title;
    protected int value;
    /**
     * Stays false until initListeners reads the device type, so clicks handled before that use the
     * 0/1 levels and the plain turnOn/turnOff calls.
     */
    protected Boolean toggleMode = false;
    protected TextView roomLabel;

    public BinarySwitchControl(App2 activity, BinarySwitchDevice device) {
        super(activity);
        BaseApplication.ignoreNetLog("BaseControlBinarySwitch");
        this.device = device;
        setDevice(this.device);
        range = ControlRange.DEVICE;
    }

    protected View.OnClickListener clickListener =
            new View.OnClickListener() {

                // Flips the shown state using the last stored value, not a fresh read from the
                // device. In toggle mode a value of 255 gives checkedValue true, so setValue(0)
                // runs and then sendCommand(true) calls turnOffToggle. A value of 0 leads to
                // setValue(255) and turnOnToggle.
                public void onClick(View v) {
                        boolean checkedValue = isOn(value);

                        if (toggleMode)
                        {
                            setValue(checkedValue ? 0 : 255);
                            sendCommand(checkedValue);
                        }
                        else {
                            setValue(checkedValue ? 0 : 1);
                            sendCommand(checkedValue);
                        }
                }
            };

    protected void initListeners() {

        // When both widgets exist, only one is left visible, so a device shows either the slide or
        // the toggle.
        if(device.isToggleType())
        {
            toggleMode = true;
            if(slide != null)
                slide.setVisibility(View.GONE);

            if(toggle != null)
                toggle.setVisibility(View.VISIBLE);
        }
        else
        {
            toggleMode = false;
            if(slide != null)
                slide.setVisibility(View.VISIBLE);

            if(toggle != null)
                toggle.setVisibility(View.GONE);
        }

        // icon is used here without a null check, unlike slide and toggle.
        icon.setOnClickListener(clickListener);

        if(slide != null)
            slide.setOnCheckedChangeListener(
                    (isChecked) -> onSliderChecked(isChecked));

        if(toggle != null)
        {
            toggle.setBackgroundDrawable(
                    activity.getResources().getDrawable(AppResources.Drawables.binary_switch_default_selector)
            );
            toggle.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> onToggleChecked(buttonView, isChecked));
        }
    }

    private void onSliderChecked(Boolean isChecked){
        applyState(isChecked);
    }

    private void onToggleChecked(CompoundButton buttonView, boolean isChecked){
        applyState(isChecked);
    }

    /**
     * isChecked is the new widget state, so its negation is the before-change state that
     * sendCommand expects. For example, checking the slide on in plain mode stores 1 and calls
     * turnOn.
     */
    private void applyState(boolean isChecked){
        if(toggleMode)
        {
            setValue(isChecked ? 255 : 0);
            sendCommand(!isChecked);
        }
        else{
            setValue(isChecked ? 1 : 0);
            sendCommand(!isChecked);
        }
    }

    /**
     * With a custom icon the drawable comes from the device and val plays no part. Otherwise the
     * icon is loaded with val as its level. The toggle is written only in toggle mode, and the
     * slide is checked for any val above 0.
     */
    private void setValue(int val){
        value = val;
        if(device.hasCustomIcon() == true){
            updateIcon();
        }
        else {
            IconDevice.setIcon(device.getIconSetId(), device.getIconName(),
                    val, icon, activity, false);
        }

        if(toggle != null)
        {
            if(toggleMode)
                toggle.setCheckedFromCode(isOn(val));
        }

        if(slide != null)
            slide.setChecked(val>0);
    }

    // isChecked is the state before the change: true turns the device off, false turns it on
    private void sendCommand(Boolean isChecked){
        logAnalytics();
        if(isChecked == true){
            if(toggleMode)
                device.turnOffToggle();
            else
                device.turnOff();
        }
        else{
            if(toggleMode)
                device.turnOnToggle();
            else
                device.turnOn();
        }
    }

    private void updateIcon()
    {
        // A CustomIcon supplies its own drawable; any other icon type goes through
        // IconDevice.setPlugIcon.
        if(device.getIcon() instanceof CustomIcon) {
            icon.setImageDrawable(device.getIcon().getDrawable());
        }
        else {
            IconDevice.setPlugIcon(activity, device, icon);
        }
    }

    private boolean isOn(int val)
    {
        return !isZero(val);
    }

    private boolean isZero(int val)
    {
        return val == 0;
    }

    /**
     * Both events carry the placement name when source is set; otherwise the first gets an empty
     * label and the second the bare category label.
     */
    private void logAnalytics() {

        if (source != null) {
            Analytics.getInstance().logEvent(AnalyticsCategory.UNSPECIFIC_DEVICE_CONTROL, CommandOrigin.FROM_APP, source.name());
            Analytics.getInstance().logEvent(AnalyticsCategory.SPECIFIC_DEVICE_CONTROL, DeviceCategory.SWITCHES, DeviceCategory.LABEL + " " + source.name());
        } else {
            Analytics.getInstance().logEvent(AnalyticsCategory.UNSPECIFIC_DEVICE_CONTROL, CommandOrigin.FROM_APP, "");
            Analytics.getInstance().logEvent(AnalyticsCategory.SPECIFIC_DEVICE_CONTROL, DeviceCategory.SWITCHES, DeviceCategory.LABEL);
        }
    }

    /**
     * Resynchronises the row with the device: its name, the room name found by the device's room
     * id in the groups map, and the device value. That value goes to setValue, which redraws but
     * sends no command.
     */
    @Override
    public void update() {
        super.updateDevice(this.device);
        super.update();
        BaseApplication.ignoreHcLog("value: "+device.getValue());
        title.setText(device.getName());
        if(roomLabel != null) {
            Room room = HomeCenterState.getInstance().getGroupsById().get(device.getRoomId());
            roomLabel.setText(room != null ? room.getName() : "");
        }
        setValue(device.getValue());
        BaseApplication.ignoreHcLog("__________DEAD: "+device.isDead());
    }

    @Override
    public int getItemId() {
        return device.getId();
    }
}
