/*
 * Shows an arm/disarm slide for devices at one of four scopes: a single device, a room, a section
 * or the whole home. Each constructor fixes the scope and fills the devices list, and the slide's
 * listener arms or disarms every device in that list through AlarmController. update first writes
 * the title for the active scope, then summarises the same list to set the slide's checked state,
 * alarm flag and visibility. Subclasses supply the drawable for the summarised state. armSlider
 * must be assigned before update runs, since it is used there without a null check.
 */
package com.ralmefen.backend.baseControls;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.customViews.ControlBinarySlideArmDisarm;
import com.ralmefen.backend.customViews.SlideCallbacks;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;

import java.util.ArrayList;
import java.util.List;

public abstract class AlarmSwitchControl extends BaseControl {

    protected Room room;
    protected Section section;
    protected Device device;
    protected Placement source;
    protected ControlRange range;

    protected ControlBinarySlideArmDisarm armSlider;
    protected ImageView icon;
    protected TextView title;
    protected TextView roomLabel;

    public AlarmSwitchControl(App2 activity, Device device) {
        super(activity);
        BaseApplication.ignoreNetLog("BaseControlAlarmSwitch");
        this.device = device;
        setDevice(this.device);
        range = ControlRange.DEVICE;
    }

    public AlarmSwitchControl(App2 activity, Room room) {
        super(activity);
        this.room = room;
        // The room, section and home constructors all filter with the same type argument 10. The
        // device constructor takes whatever device it is given.
        ArrayList<Device> filtered = HomeCenterState.getInstance().getApiClient().filterByType(this.room, 10);
        setDevices(filtered);
        range = ControlRange.ROOM;
    }

    public AlarmSwitchControl(App2 activity, Section section) {
        super(activity);
        this.section = section;
        ArrayList<Device> filtered = HomeCenterState.getInstance().getApiClient().filterByType(this.section, 10);
        setDevices(filtered);
        range = ControlRange.SECTION;
    }

    public AlarmSwitchControl(App2 activity) {
        super(activity);
        ArrayList<Device> filtered = HomeCenterState.getInstance().getApiClient().filterByType(HomeCenterState.getInstance().getPluginsById(), 10);
        setDevices(filtered);
        range = ControlRange.HOME;
    }

    protected void initListeners() {

        if(armSlider != null)
            armSlider.setOnCheckedChangeListener(
                    new SlideCallbacks.CheckedChangeListener() {

                        @Override
                        public void onCheckedChange(Boolean isChecked) {

                            // Both calls pass the whole devices list, so one slide change acts on
                            // every device in the current scope, the single-device case included.
                            if (isChecked) {
                                AlarmController.arm(activity, devices, null, null);

                            } else {
                                AlarmController.disarm(activity, devices, null);
                            }
                        }
                    });
    }

    @Override
    public void update() {
        // The first non-null scope field wins. With no device, room or section and an empty list,
        // the title keeps its old text, but the alarm state is still summarised.
        if (device != null) {
            updateDeviceView();
        }
        else if (room != null) {
            updateRoomView();
        }
        else if (section != null) {
            updateSectionView();
        }
        else if(devices.size() > 0){
            updateHomeView();
        }
        updateAlarmState(devices);
    }

    protected void updateRoomView() {
        title.setText(room.getName());
        // The section label is looked up in getRoomsById by the room's getHeatingDeviceId value
        // and cast to Section.
        if(roomLabel != null)
            roomLabel.setText(HomeCenterState.getInstance().getRoomsById().get(room.getHeatingDeviceId()).getName());
    }

    protected void updateSectionView() {
        title.setText(section.getName());
    }

    protected void updateHomeView() {
        title.setText(AppResources.StringRes.home_lower_case);
    }

    /**
     * status only chooses the drawable, while statusActive drives the slide. The slide is checked
     * whenever the active summary level is anything but NONE, and its alarm marker follows the
     * flagged field.
     */
    private void updateAlarmState(ArrayList<Device> filtered)
    {
        DeviceQuery.DeviceStatus status = HomeCenterState.getInstance().getApiClient().summarizeDevices(filtered);
        DeviceQuery.DeviceStatus statusActive = HomeCenterState.getInstance().getApiClient().summarizeActive(filtered);

        setAlarmDrawableForArmAlarmState(status);

        armSlider.setAlarm(statusActive.flagged);
        if (statusActive.level == DeviceQuery.SummaryLevel.NONE)
            armSlider.setChecked(false);
        else
            armSlider.setChecked(true);

        setArmDisarmControlVisible(AlarmController.containsArmableDevices((List) filtered));
    }

    protected abstract void setAlarmDrawableForArmAlarmState(DeviceQuery.DeviceStatus status);

    protected void updateDeviceView() {
        super.updateDevice(this.device);

        title.setText(device.getName());
        if(roomLabel != null)
        {
            SparseArray<Room> groups = HomeCenterState.getInstance().getGroupsById();
            Room r = groups.get(device.getRoomId());
            // A missing room is sent to the exception logger along with the map size instead of
            // failing, and the label keeps its previous text.
            if(r == null){
                App2.getInstance().getErrorReporter().reportException(new Exception("BaseControlBinarySwitchAlarm updateDevice room == null, rooms size: "+groups.size()));
            }else {
                roomLabel.setText(r.getName());
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the slide's space in the layout, so the row does not shift
     * when no armable devices remain.
     */
    private void setArmDisarmControlVisible(boolean visible) {

        if (visible) {
            armSlider.setVisibility(View.VISIBLE);
        } else {
            armSlider.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemId() {
        return device != null ? device.getId() : View.NO_ID;
    }

    @Override
    public void refresh() {

    }
}
