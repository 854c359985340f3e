/*
 * Shared logic for alarm controls that show arm and alarm state for the whole home, a room, a
 * section or one alarm device; the constructor used picks the scope. The scope constructors load
 * devices through filterByType with the value 10, the device constructor holds just that device,
 * and range records which scope applies. After a subclass assigns its views, it calls initViews
 * to hook the arm switch and seek bar to AlarmController. Each update then summarizes the
 * devices, refreshes the dot and seek bar, updates elapsed time and countdown in onShown, and
 * fills the labels for the scope. Subclasses supply the drawables, view binding and refreshViews.
 */
package com.ralmefen.backend.baseControls;

import android.content.res.Resources;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.AlarmSeekBar;
import com.ralmefen.backend.customViews.ControlBinarySlideArmDisarm;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.helpers.time.ChangeNotifier;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;

import java.util.ArrayList;
import java.util.List;

public abstract class AlarmBaseControl extends BaseControl implements ChangeNotifier.ChangeListener {

    /**
     * Plain holder for the views of one alarm row; nothing in this class fills it.
     */
    public static class ViewHolder {
        public ViewGroup countdownContent;
        public ViewGroup normalContent;
        public View contentView;
        public TextView nameText;
        public TextView roomText;
        public ImageView icon;
        public ImageView alarmIcon;
        public AlarmSeekBar seekBar;
        public TextView deviceNameText;
        public TextView timeText;
        public TextView armTimeText;
        public ImageView dotImage;
        public ControlBinarySlideArmDisarm armSwitch;

    }

    private String toArmText;
    private String toAlarmText;
    protected Placement placement;
    protected Section section;
    protected TextView deviceNameText;
    protected View contentView;
    protected TextView nameText;
    protected ImageView icon;
    protected ImageView alarmIcon;
    protected TextView armTimeText;
    protected TextView roomText;
    protected ViewGroup normalContent;
    protected ViewGroup countdownContent;
    protected TextView timeText;
    protected Room room;
    protected AlarmSeekBar seekBar;
    protected ControlBinarySlideArmDisarm armSwitch;
    protected ControlRange range;
    protected AlarmDevice2 alarmDevice;
    protected Resources resources;
    /**
     * toggleSelected flips this and setControlSelected sets it; both then call refreshViews so the
     * subclass can redraw.
     */
    protected Boolean controlSelected = false;
    /**
     * Target time of the current arm or alarm countdown. 0 means no countdown is running and the
     * normal content is shown.
     */
    protected Long countdownTarget = 0L;

    protected AlarmDevice2 device;
    protected ImageView dotImage;

    /**
     * The last state read in updateAlarmDevice; updateTimeLabel picks the text color and label
     * from it.
     */
    protected DeviceQuery.AlarmState alarmState = DeviceQuery.AlarmState.NONE;


    public AlarmBaseControl(App2 activity) {
        super(activity);
        this.resources = activity.getResources();


        List<Device> filteredDevices = HomeCenterState.getInstance().getApiClient().filterByType(HomeCenterState.getInstance().getPluginsById(), 10);
        setDevices(filteredDevices);
        this.range = ControlRange.HOME;
    }

    public AlarmBaseControl(App2 activity, Room room) {
        super(activity);
        this.resources = activity.getResources();
        this.room = room;
        List<Device> filteredDevices = HomeCenterState.getInstance().getApiClient().filterByType(room, 10);
        setDevices(filteredDevices);
        this.range = ControlRange.ROOM;
    }

    public AlarmBaseControl(App2 activity, Section section) {
        super(activity);
        this.resources = activity.getResources();
        this.section = section;
        List<Device> filteredDevices = HomeCenterState.getInstance().getApiClient().filterByType(section, 10);
        setDevices(filteredDevices);
        this.range = ControlRange.SECTION;
    }


    /**
     * Single-device scope: devices holds only this device. Among the constructors here only this
     * one assigns device, which makes update take the updateAlarmDevice branch.
     */
    public AlarmBaseControl(App2 activity, AlarmDevice2 device) {
        super(activity);
        this.resources = activity.getResources();
        this.device = device;
        setDevice(this.device);
        this.range = ControlRange.DEVICE;
    }


    @Override
    public int getItemId() {
        return device != null ? device.getId() : View.NO_ID;
    }


    /**
     * When false, the countdown text shows only the bold duration, without the to-arm or to-alarm
     * label.
     */
    protected boolean showLabels = true;

    protected void initViews() {
        BaseApplication.ignoreHcLog("ALARM initViews()");
        // These strings are loaded before refreshViews and before any countdown text, which
        // appends them.
        toAlarmText = resources.getString(AppResources.StringRes.to_alarm);
        toArmText = resources.getString(AppResources.StringRes.to_arm);
        if (armSwitch != null) {
            final AlarmBaseControl control = this;
            // The arm switch arms or disarms only the device in device. The seek bar below acts on
            // every device in devices.
            armSwitch.setOnCheckedChangeListener(isChecked -> {
                control.sendArmCommand(isChecked);
            });
        }

        if (seekBar != null) {
            seekBar.setListener(new AlarmSeekBar.ArmingListener() {
                @Override
                public void onDisarm() {
                    AlarmController.disarm(activity, devices, null);
                }

                @Override
                public void onArm() {
                    AlarmController.arm(activity, devices, null, null);
                }
            });
        }

        // Subclass views are bound before the first refreshViews draws them.
        bindChildViews();
        refreshViews();
    }

    private void sendArmCommand(Boolean isChecked) {
        if (isChecked) {
            AlarmController.arm(activity, device, null, null);
        } else {
            AlarmController.disarm(activity, device, null);
        }
    }

    protected abstract void bindChildViews();

    @Override
    public void update() {
        BaseApplication.ignoreHcLog("ALARM update()");
        // The primary device feeds the alarm sensor row and the elapsed arm time. summarizeDevices
        // drives the dot and alarm drawables, and summarizeActive drives the seek bar.
        alarmDevice = HomeCenterState
                .getInstance()
                .getApiClient()
                .findPrimaryDevice(devices);
        DeviceQuery.DeviceStatus summarizeDevices = HomeCenterState
                .getInstance()
                .getApiClient()
                .summarizeDevices(devices);
        DeviceQuery.DeviceStatus summarizeActive = HomeCenterState
                .getInstance()
                .getApiClient()
                .summarizeActive(devices);

        if (dotImage != null) {
            setDotDrawableForArmAlarmState(summarizeDevices);
        }

        if (seekBar != null) {
            seekBar.setState(summarizeActive);
            updateSeekbarVisibility();
        }
        // Refreshes elapsed time and countdown using the current countdownTarget.
        // updateAlarmDevice may change that target and then calls onShown again itself.
        onShown();
        // The scope is chosen by which field is set: device first, then room, then section,
        // otherwise home.
        if (device != null) {
            updateAlarmDevice();
        } else if (room != null) {
            updateRoomDisplay();
            updateAlarmSensor();
        } else if (section != null) {
            updateSectionDisplay(summarizeDevices);
            updateAlarmSensor();
        } else {
            updateHomeDisplay(summarizeDevices);
        }

    }

    private void updateSeekbarVisibility() {
        List<Device> devicesToCheck = new ArrayList<>();
        // A single-device control checks only that device.
        if (this.device != null) {
            devicesToCheck.add(this.device);
        } else {
            devicesToCheck.addAll(this.devices);
        }
        setSeekbarVisible(AlarmController.shouldShowSeekBar(devicesToCheck));
    }

    @Override
    public void onShown() {
        if (armTimeText != null) {
            // When there is no primary device or its start time is 0, "-" is shown instead of an
            // elapsed time.
            if (alarmDevice != null && alarmDevice.getStartTime() > 0) {
                long elapsed = ChangeNotifier.now() - alarmDevice.getStartTime();
                armTimeText.setText(ChangeNotifier.formatDuration(elapsed));
            } else {
                armTimeText.setText("-");
            }
        }

        // INVISIBLE rather than GONE keeps both content groups laid out, so swapping them does not
        // shift the row.
        if (!countdownTarget.equals(0L) && timeText != null) {
            updateTimeLabel();
            if (countdownContent != null) countdownContent.setVisibility(View.VISIBLE);
            if (normalContent != null) normalContent.setVisibility(View.INVISIBLE);
        } else {
            if (countdownContent != null) countdownContent.setVisibility(View.INVISIBLE);
            if (normalContent != null) normalContent.setVisibility(View.VISIBLE);
        }


    }

    protected void updateAlarmDevice() {

        // The base overlay for an invalid or dead device is applied before the rest is filled in.
        super.updateDevice(device);
        BaseApplication.ignoreHcLog("__________UPDATE__________");
        BaseApplication.ignoreHcLog("update: " + device.getName());
        BaseApplication.ignoreHcLog("ALARM: " + device.isAlarmOn());
        BaseApplication.ignoreHcLog("ARMED: " + device.isArmed());
        BaseApplication.ignoreHcLog("ARM CONFIG: " + device.getArmConfig());
        BaseApplication.ignoreHcLog("ARM TIME TIMESTAMP: " + device.getArmTimeTimestamp());
        BaseApplication.ignoreHcLog("ALARM TIME TIMESTAMP: " + device.getAlarmTimeTimestamp());
        BaseApplication.ignoreHcLog("__________======__________");

        nameText.setText(device.getName());
        if (roomText != null) {
            SparseArray groupsById = HomeCenterState.getInstance().getGroupsById();
            Room room = (Room) groupsById.get(device.getRoomId());// TODO refactor
            // A missing room is reported through the error logger, and the room text keeps its
            // previous value.
            if (room == null) {
                App2.getInstance().getErrorReporter().reportException(new Exception("BaseControlAlarmSensor updateDevice room == null, rooms size: " + groupsById.size()));
            } else {
                roomText.setText(room.getName());
            }
        }

        if (armSwitch != null) {
            armSwitch.setAlarm(device.isAlarmOn());
            // A device that cannot be armed hides the switch with INVISIBLE, so its space remains.
            if (device.isArmable()) {
                armSwitch.setVisibility(View.VISIBLE);
            } else {
                armSwitch.setVisibility(View.INVISIBLE);
            }
            armSwitch.setChecked(device.isArmed());
        }
        // A custom icon carries its own drawable; any other icon is looked up by type, name and
        // index.
        if (device.getIcon() instanceof CustomIcon) {
            icon.setImageDrawable(device.getIcon().getDrawable());
        } else {
            IconDevice.setIcon(device.getIconType(), device.getIconName(), device.getIconIndex(), icon, activity, false);
        }

        alarmState = HomeCenterState.getInstance().getApiClient().getAlarmStateOf(device);
        // Each countdown case stores its target timestamp and calls onShown at once to switch to
        // the countdown view. NONE only clears the target, so the normal view comes back on the
        // next onShown.
        switch (alarmState) {
            case NONE:
                alarmState = DeviceQuery.AlarmState.NONE;
                countdownTarget = 0L;
                break;

            case TO_ALARM:
                alarmState = DeviceQuery.AlarmState.TO_ALARM;
                countdownTarget = device.getAlarmTimeTimestamp();
                onShown();
                break;

            case TO_ARM:
                alarmState = DeviceQuery.AlarmState.TO_ARM;
                countdownTarget = device.getArmTimeTimestamp();
                if (armSwitch != null) {
                    // While arming is in progress the switch shows as checked, even if isArmed is
                    // still false.
                    armSwitch.setChecked(true);
                }
                onShown();
                break;
        }
        refreshViews();
    }

    protected void updateRoomDisplay() {
        nameText.setText(room.getName());
        if (roomText != null) {
            SparseArray roomsById = HomeCenterState.getInstance().getRoomsById();
            Section section = (Section) roomsById.get(room.getHeatingDeviceId());
            roomText.setText(section.getName()); // TODO back up if section missing
        }
        // TODO back up in case of missing icon
        Icon.setRoomIcon(room.getIcon(), icon, activity);
    }

    protected void updateAlarmSensor() {
        // Room and section controls show the primary device's name, icon and arm time. When none
        // is found, these views are hidden with INVISIBLE.
        if (alarmDevice != null) {
            if (armTimeText != null)
                armTimeText.setVisibility(View.VISIBLE);
            if (alarmIcon != null) {
                alarmIcon.setVisibility(View.VISIBLE);
                IconDevice.setIcon(alarmDevice.getIconType(), alarmDevice.getIconName(), alarmDevice.getIconIndex(), alarmIcon, activity, false);
            }
            if (deviceNameText != null) {

                deviceNameText.setVisibility(View.VISIBLE);
                deviceNameText.setText(alarmDevice.getName());

            }

        } else {
            if (armTimeText != null)
                armTimeText.setVisibility(View.INVISIBLE);
            if (alarmIcon != null)
                alarmIcon.setVisibility(View.INVISIBLE);
            if (deviceNameText != null)
                deviceNameText.setVisibility(View.INVISIBLE);

        }
    }

    protected void updateSectionDisplay(DeviceQuery.DeviceStatus summarizeDevices) {
        nameText.setText(section.getName());

        setAlarmDrawableForArmAlarmState(summarizeDevices);

    }

    protected void updateHomeDisplay(DeviceQuery.DeviceStatus summarizeDevices) {
        nameText.setText(AppResources.StringRes.home_lower_case);
        setAlarmDrawableForArmAlarmState(summarizeDevices);
        // The home seek bar is enabled only when at least one device is present; this branch uses
        // seekBar directly, so home-scope layouts must provide one.
        if (devices.size() > 0) {
            seekBar.setEnabled(true);
        } else {
            seekBar.setEnabled(false);
        }

    }

    /**
     * True shows the seek bar, false hides it.
     */
    private void setSeekbarVisible(boolean towardsInersted) {
        if (towardsInersted) {
            showSeekBar();
        } else {
            hideSeekBar();
        }

    }

    protected abstract void setAlarmDrawableForArmAlarmState(DeviceQuery.DeviceStatus summarizeDevices);

    protected abstract void setDotDrawableForArmAlarmState(DeviceQuery.DeviceStatus summarizeDevices);

    private void updateTimeLabel() {
        // countdownTarget minus now gives the remaining time in seconds, which ChangeNotifier
        // formats as a duration.
        long untilSeconds = countdownTarget - ChangeNotifier.now();
        String formatDuration = ChangeNotifier.formatDuration(untilSeconds);
        BaseApplication.ignoreHcTag("TIME " + formatDuration);

        // To-alarm countdowns are red and to-arm countdowns green; in state NONE the text is left
        // unchanged.
        if (alarmState == DeviceQuery.AlarmState.TO_ALARM) {
            timeText.setTextColor(getResources().getColor(AppResources.Colors.red));
            timeText.setText(Html
                    .fromHtml(
                            "<b>" + formatDuration + "</b> " + (showLabels ? toAlarmText : "")));
        }

        if (alarmState == DeviceQuery.AlarmState.TO_ARM) {
            timeText.setTextColor(getResources().getColor(AppResources.Colors.green));
            timeText.setText(Html
                    .fromHtml(
                            "<b>" + formatDuration + "</b> " + (showLabels ? toArmText : "")));
        }


    }

    private void showSeekBar() {
        ((View) seekBar.getParent()).setVisibility(View.VISIBLE);
        // The parent is shown as well, because hideSeekBar hides it.
        seekBar.setVisibility(View.VISIBLE);

    }

    private void hideSeekBar() {
        ((View) seekBar.getParent()).setVisibility(View.INVISIBLE);
        // The parent goes INVISIBLE and keeps its space, while the bar itself goes GONE.
        seekBar.setVisibility(View.GONE);

    }


    public void setControlSelected(Boolean controlSelected) {
        this.controlSelected = controlSelected;

        refreshViews();
    }

    public void toggleSelected() {
        controlSelected = !controlSelected;
        refreshViews();
    }

    protected abstract boolean isAlarmEnabled();

    protected abstract void refreshViews();
}
