/*
 * Displays sensors in a row at one of four scopes, chosen by the constructor: one device, a room,
 * a section or the whole home. The aggregate constructors register the devices of the matching
 * type in that scope with the parent. The device constructor registers only its own device.
 * update dispatches on range. The device and room views fill valueText through updateSensorValue,
 * which also replaces the current device field, while the section and home views clear the value.
 */
package com.ralmefen.backend.baseControls;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;

public abstract class SensorBaseControl extends BaseControl   {
    protected ControlRange range;
    protected Device device;
    protected Section section;
    protected Room room;
    protected Placement holder;



    // Views
    protected ImageView icon;
    protected TextView roomText;
    protected TextView nameText;
    protected TextView valueText;


    public SensorBaseControl(App2 app, Section section) {
        super(app);
        this.section = section;
        setDevices(HomeCenterState.getInstance().getApiClient().filterByType(this.section, 24));
        range = ControlRange.SECTION;
    }


    public SensorBaseControl(App2 app, Device device) {
        super(app);
        this.device=device;
        setDevice(device);
        range = ControlRange.DEVICE;
    }

    public SensorBaseControl(App2 app, Room room) {
        super(app);
        this.room = room;
        setDevices(HomeCenterState.getInstance().getApiClient().filterByType(this.room, 24));
        range = ControlRange.ROOM;
    }

    public SensorBaseControl(App2 app) {
        super(app);
        // For the home scope, the type filter runs over every plugin in HomeCenterState.
        setDevices(HomeCenterState.getInstance().getApiClient().filterByType(HomeCenterState.getInstance().getPluginsById(), 24));
        range = ControlRange.HOME;
    }

    @Override
    public void update() {
        switch (range) {
            default:
                updateDeviceView();
                break;
            case ROOM:
                updateRoomView();
                break;
            case SECTION:
                updateSectionView();
                break;
            case HOME:
                updateHomeView();
                break;

        }
    }

    /**
     * Makes the given device current, so after a room view both device and getItemId refer to the
     * chosen icon or thermostat device. Accelerometers go to the onAccelerometer hook. That hook
     * is empty here, so valueText stays unchanged; every other type shows its display value.
     */
    protected void updateSensorValue(Device device) {
        BaseApplication.ignoreAlarmLog("SENSOR updateDefaultSensorValue: "+device.getName());
        this.device=device;
        if (device.getType().equals("com.ralmefen.accelerometer")) {
            onAccelerometer();
        } else {
            valueText.setText(this.device.getDisplayValue());
        }
    }
    protected void bindListeners() {}

    protected void onAccelerometer() {}

    protected void updateDeviceView() {
        BaseApplication.ignoreHcLog("U P D A T E DEVICE  " + device.getValue());
        BaseApplication.ignoreHcLog("HcItemType: " + device.getType());
        super.updateDevice(device);
        nameText.setText(device.getName());

        // The room is looked up even when there is no room label. A missing room only leaves the
        // label untouched.
        Room room = HomeCenterState.getInstance().getGroupsById().get(device.getRoomId());
        if (roomText != null && room!=null) {
            roomText.setText(room.getName());
        }

        updateSensorValue(device);

        IconDevice.setIconFor(device,device.getIconProperties(),device.getType(),device.getValue(),icon,activity,false);
    }



    /**
     * Clears the value first, then uses the room's icon device. It falls back to the thermostat
     * only when the icon device id is 0. Example: icon device 0 and thermostat 15 shows device
     * 15's value. Icon device 12 missing from the plugins map leaves the value empty, and the
     * thermostat is not tried.
     */
    protected void updateRoomView() {
        nameText.setText(room.getName());
        roomText.setText(HomeCenterState.getInstance().getRoomsById().get(room.getHeatingDeviceId()).getName());
        valueText.setText("");

        int id = room.getIconDeviceId();
        if (id != 0) {
            Device device = HomeCenterState.getInstance().getPluginsById().get(id);
            if (device != null) {
                updateSensorValue(device);
            }
        } else {
            id = room.getThermostatId();
            if (id != 0) {
                Device device = HomeCenterState.getInstance().getPluginsById().get(id);
                if (device != null) {
                    updateSensorValue(device);
                }
            }
        }
        Icon.setRoomIcon(room.getIcon(),icon,activity);
    }

    protected void updateSectionView() {
        nameText.setText(section.getName());
        valueText.setText("");
    }
    protected void updateHomeView() {
        nameText.setText(AppResources.StringRes.home_lower_case);
        valueText.setText("");
    }


    /**
     * Returns the id of the current device. A section or home control has one only after a room
     * view has set it.
     */
    @Override
    public int getItemId() {
        return device != null ? device.getId() : View.NO_ID;
    }

    public static class SensorViewHolder {
        public ImageView icon;
        public TextView roomText;
        public TextView valueText;
        public TextView nameText;
    }

}
