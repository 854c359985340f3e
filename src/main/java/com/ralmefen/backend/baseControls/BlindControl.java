/*
 * Controls roller blinds at device, room, section or whole-home scope, holding the devices to
 * drive in the inherited devices list. A seek bar, open and close buttons, and stop and secondary
 * buttons all act on that list. The seek bar and open/close send a position through
 * applyValueToAll, while stop and secondary call per-device methods. setPosition is the single
 * place that moves the bar and swaps the icon, and it reloads the icon only when the position
 * enters another ten-point step, tracked in lastIconLevel. update resets that tracking and
 * redraws the title and position for the active scope; at home scope it enables the controls only
 * if some device is not disabled.
 */
package com.ralmefen.backend.baseControls;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.seekbar.SeekbarContract.SeekBarListener;
import com.ralmefen.backend.customViews.seekbar.SeekbarContract.SeekBarView;
import com.ralmefen.backend.helpers.analytics.Analytics;
import com.ralmefen.backend.helpers.analytics.Analytics.AnalyticsCategory;
import com.ralmefen.backend.helpers.analytics.Analytics.CommandOrigin;
import com.ralmefen.backend.helpers.analytics.Analytics.DeviceCategory;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.DeviceBase;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;

import java.util.ArrayList;
import java.util.List;

public abstract class BlindControl extends BaseControl {

    /**
     * Holds the toStep result of the last position whose icon was loaded. The value -1 forces the
     * next setPosition to reload, since toStep returns 0 or more for any value of 0 or above.
     */
    protected int lastIconLevel;

    protected Placement source;
    protected Room room;
    protected Section section;
    protected Device device;
    protected ControlRange range;

    /**
     * Last position passed to setPosition, whether from the device, an average, a button or the
     * bar.
     */
    protected int currentValue;
    protected ImageView icon;
    protected TextView title;
    protected TextView roomLabel;
    protected SeekBarView seekBar;
    protected Button openButton;
    protected Button closeButton;
    protected Button stopButton;
    protected Button secondaryButton;
    protected ViewGroup container;

    public BlindControl(App2 activity) {
        super(activity);
        // The same type argument 4 is used by the home, room and section constructors.
        ArrayList<Device> filtered = HomeCenterState.getInstance().getApiClient()
                .filterByType(HomeCenterState.getInstance().getPluginsById(), 4);
        setDevices(filtered);
        range = ControlRange.HOME;
    }

    public BlindControl(App2 activity, Room room) {
        super(activity);
        this.room = room;
        ArrayList<Device> filtered = HomeCenterState.getInstance().getApiClient().filterByType(this.room, 4);
        setDevices(filtered);
        range = ControlRange.ROOM;
        BaseApplication.ignoreHcLog("TEST BaseControlBlind for room");
    }

    public BlindControl(App2 activity, Section section) {
        super(activity);
        this.section = section;
        ArrayList<Device> filtered = HomeCenterState.getInstance().getApiClient().filterByType(this.section, 4);
        setDevices(filtered);
        range = ControlRange.SECTION;
    }

    public BlindControl(App2 activity, Device device) {
        super(activity);
        this.device = device;
        setDevice(this.device);
        range = ControlRange.DEVICE;
    }

    protected void initListeners() {

        if (seekBar != null) {
            BaseApplication.ignoreNetLog("base blind Seekbar listener");
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }
        // The buttons are wired in pairs: open only together with close, and stop only together
        // with secondary. A layout with only one button of a pair leaves both unwired.
        if (openButton != null && closeButton != null) {
            openButton.setOnClickListener(openClickListener);
            closeButton.setOnClickListener(closeClickListener);
        }
        if (stopButton != null && secondaryButton != null) {
            stopButton.setOnClickListener(stopClickListener);
            secondaryButton.setOnClickListener(secondaryClickListener);
        }
        if (icon != null) {
            icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The icon tap is passed on only for a DeviceBase. At room, section and home
                    // scope device is null, so the tap does nothing.
                    if (device instanceof DeviceBase) {
                        ((DeviceBase) device).handleIconClick();
                    }
                }
            });
        }
    }

    @Override
    public void update() {
        super.update();
        // Resetting before the scope update makes the following setPosition reload the icon even
        // when the position step has not changed.
        lastIconLevel = -1;
        if (device != null) {
            updateDeviceView();
        }
        else if (room != null) {
            updateRoom();
        }
        else if (section != null) {
            updateSection();
        }
        else {
            updateHome();
        }
    }

    protected void updateDeviceView() {
        BaseApplication.ignoreHcLog("U P D A T E DEVICE BaseControlBlind " + device.getValue());
        super.updateDevice(device);

        title.setText(device.getName());
        if(roomLabel != null) {
            SparseArray<Room> groups = HomeCenterState.getInstance().getGroupsById();
            Room r = groups.get(device.getRoomId());
            if(r == null){
                App2.getInstance().getErrorReporter().reportException(new Exception("BaseControlBlind updateDevice room == null, rooms size: "+groups.size()));
            }else {
                roomLabel.setText(r.getName());
            }

        }

        // false marks the value as coming from the device, so the bar is moved to it unless the
        // user is dragging.
        setPosition(device.getValue(), false);
    }

    protected void updateRoom() {
        BaseApplication.ignoreHcLog("U P D A T E ROOM BaseControlBlind " + room.getName());
        title.setText(room.getName());
        if(roomLabel != null)
            roomLabel.setText(HomeCenterState.getInstance().getRoomsById().get(room.getHeatingDeviceId()).getName());
        // Room, section and home show the average of their devices' values as computed by
        // DeviceQuery.averageValue.
        setPosition(DeviceQuery.averageValue((List) devices), false);
    }

    protected void updateSection() {
        BaseApplication.ignoreHcLog("U P D A T E SECTION BaseControlBlind " + section.getName());
        title.setText(section.getName());
        setPosition(DeviceQuery.averageValue((List) devices), false);
    }

    protected void updateHome() {
        title.setText(AppResources.StringRes.home_lower_case);
        setPosition(DeviceQuery.averageValue((List) devices), false);
        // Controls are enabled when at least one device survives withoutDisabled. The seek bar is
        // changed only when it is an android SeekBar; other SeekBarView types keep their state.
        List filtered = DeviceQuery.withoutDisabled((List) devices);
        if (filtered.size() > 0) {
            if (seekBar instanceof SeekBar) {
                ((SeekBar) seekBar).setEnabled(true);
            }
            if (openButton != null) {
                openButton.setEnabled(true);
            }
            if (closeButton != null) {
                closeButton.setEnabled(true);
            }
            if (stopButton != null) {
                stopButton.setEnabled(true);
            }
            if (secondaryButton != null) {
                secondaryButton.setEnabled(true);
            }
        }
        else {
            if (seekBar instanceof SeekBar) {
                ((SeekBar) seekBar).setEnabled(false);
            }
            if (openButton != null) {
                openButton.setEnabled(false);
            }
            if (closeButton != null) {
                closeButton.setEnabled(false);
            }
            if (stopButton != null) {
                stopButton.setEnabled(false);
            }
            if (secondaryButton != null) {
                secondaryButton.setEnabled(false);
            }
        }
    }

    protected SeekBarListener seekBarListener = new SeekBarListener() {

        @Override
        public void onStartTrackingTouch(SeekBarView seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBarView seekBar) {
            // The command is sent once, when the finger lifts, with the bar's final progress to
            // every device in scope. Intermediate progress only redraws through onProgressChanged.
            BaseApplication.ignoreNetLog("base blind Seekbar onStopTracking");
            logAnalytics();
            HomeCenterState.getInstance().getApiClient()
                    .applyValueToAll(devices, seekBar.getProgress());
        }

        @Override
        public void onProgressChanged(SeekBarView seekBar, int progress, boolean fromUser) {
            // Passing true keeps setPosition from writing the progress back into the bar that just
            // reported it.
            setPosition(progress, true);
        }
    };

    protected View.OnClickListener openClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            logAnalytics();
            // Sends 100 to every device, then shows 100 locally without waiting for the devices to
            // report back.
            HomeCenterState.getInstance().getApiClient()
                    .applyValueToAll(devices, 100);
            setPosition(100, false);
        }
    };

    protected View.OnClickListener closeClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            logAnalytics();
            HomeCenterState.getInstance().getApiClient()
                    .applyValueToAll(devices, 0);
            setPosition(0, false);
        }
    };

    View.OnClickListener stopClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            logAnalytics();
            // 16 is shown before stop is sent. toStep(16) is 2, so the icon switches to step 2 if
            // it was showing another step.
            setPosition(16, false);
            for (Device device : devices) {
                device.stop();
            }
        }
    };

    View.OnClickListener secondaryClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            // logAnalytics sits inside the loop, so one tap on a room of three blinds logs three
            // pairs of events. Open, close and stop log once per tap.
            for (Device device : devices) {
                logAnalytics();
                device.performSecondaryAction();
            }
        }
    };

    protected void setPosition(int value, Boolean fromUser) {
        BaseApplication.ignoreHcLog("SET VALUE: " + value);

        currentValue = value;
        // The bar is moved only for values that did not come from the user, and only while no drag
        // is in progress. This way device updates arriving mid-drag do not pull the thumb away.
        if (!fromUser && seekBar != null && !seekBar.isTouching()) {
            seekBar.setProgress(currentValue);
        }

        // the icon is reloaded only when the position crosses into another step
        int iconLevel = toStep(value);
        if (lastIconLevel != iconLevel && icon != null) {
            lastIconLevel = iconLevel;

            // Icon choice follows the same scope order as update. A room uses its own icon and
            // does not pass the value; section and home use icon set 0 with
            // Device.DEFAULT_ICON_NAME at the current value.
            if (device != null) {
                IconDevice.setIcon(device.getIconSetId(), device.getIconName(), value, icon, activity, false);
            }
            else if (room != null) {
                Icon.setRoomIcon(room.getIcon(), icon, activity);
            }
            else if (section != null) {
                IconDevice.setIcon(0, Device.DEFAULT_ICON_NAME, value, icon, activity, false);
            }
            else if (devices.size() > 0) {
                IconDevice.setIcon(0, Device.DEFAULT_ICON_NAME, value, icon, activity, false);
            }
        }
    }

    private void logAnalytics() {

        if (source != null) {
            Analytics.getInstance().logEvent(AnalyticsCategory.UNSPECIFIC_DEVICE_CONTROL, CommandOrigin.FROM_APP, source.name());
            Analytics.getInstance().logEvent(AnalyticsCategory.SPECIFIC_DEVICE_CONTROL,
                    DeviceCategory.ROLLER, DeviceCategory.LABEL + " " + source.name());
        } else {
            Analytics.getInstance().logEvent(AnalyticsCategory.UNSPECIFIC_DEVICE_CONTROL, CommandOrigin.FROM_APP, "");
            Analytics.getInstance().logEvent(AnalyticsCategory.SPECIFIC_DEVICE_CONTROL, DeviceCategory.ROLLER, DeviceCategory.LABEL);
        }
    }

    // 0 stays 0, 1..10 -> 1, 11..20 -> 2, and so on
    protected int toStep(int value) {
        // For example, 25 gives (24 / 10) + 1 = 3 and 100 gives 10, so positions 0..100 span steps
        // 0 to 10.
        return value == 0 ? 0 : ((value - 1) / 10) + 1;
    }

    @Override
    public int getItemId() {
        return device != null ? device.getId() : View.NO_ID;
    }

    /**
     * Plain holder of the views a blind row needs, matching the control's view fields.
     */
    public static class BlindViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView roomLabel;
        public SeekBarView seekBar;
        public Button openButton;
        public Button closeButton;
        public Button stopButton;
        public Button secondaryButton;
        public ViewGroup container;
    }
}
