/*
 * Shows a single sensor device as a list control. update first runs BaseControl's update and then
 * dispatches on range to a device, room, section or home variant. The constructor binds one device
 * and sets the range to DEVICE, so updateDevice is the normal path. That path fills in the name,
 * the room name and the icon, and falls back to the device's icon set when the device has no
 * CustomIcon. Subclasses must assign nameText and icon before update runs; roomText may stay
 * null.
 */
package com.ralmefen.backend.baseControls;

import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;

public abstract class EventSensorControl extends BaseControl {
    protected Placement holder;

    /**
     * Chooses the branch in update. The constructor sets DEVICE, and any value other than ROOM,
     * SECTION or HOME reaches updateDevice.
     */
    protected ControlRange range;

    protected Device device;
    protected Room room;
    protected Section section;

    protected TextView nameText;
    protected TextView roomText;
    protected ImageView icon;


    public EventSensorControl(App2 app, Device device) {
        super(app);
        this.device = device;
        // Hands the device to BaseControl, which super.updateDevice later receives as well.
        setDevice(device);
        range = ControlRange.DEVICE;
    }

    @Override
    public void update() {
        super.update();
        switch (range) {
            case ROOM:
                updateRoom();
                break;
            case SECTION:
                updateSection();
                break;
            case HOME:
                updateHome();
                break;
            default:
                updateDevice();
        }
    }

    protected void onSetup() {

    }

    protected void updateRoom() {
        BaseApplication.ignoreHcLog("U P D A T E ROOM  " + device.getValue());

        // room must already be set when range is ROOM, because its name, icon and heating device
        // id are read with no null check.
        nameText.setText(room.getName());
        roomText.setText(HomeCenterState.getInstance().getRoomsById().get(room.getHeatingDeviceId()).getName());
        Icon.setRoomIcon(room.getIcon(), icon, activity);
    }

    protected void updateSection() {
        nameText.setText(section.getName());
    }

    protected void updateHome() {
        nameText.setText(AppResources.StringRes.home_lower_case);
    }

    protected void updateDevice() {
        BaseApplication.ignoreHcLog("U P D A T E DEVICE  " + device.getValue());
        BaseApplication.ignoreHcLog("HcItemType: " + device.getItemType());
        super.updateDevice(device);

        nameText.setText(device.getName());

        // roomText is optional. When the device's room id is not in the groups map, the problem is
        // reported with the map size and the label is left unchanged.
        if (roomText != null) {
            SparseArray<Room> rooms = HomeCenterState.getInstance().getGroupsById();
            Room room = rooms.get(device.getRoomId());
            if (room == null) {
                App2.getInstance().getErrorReporter().reportException(new Exception("BaseControlEventSensor updateDevice room == null, rooms size: " + rooms.size()));
            } else {
                roomText.setText(room.getName());
            }
        }

        // Prefers the CustomIcon drawable. Otherwise it logs a warning with the device id and
        // picks an icon from the icon set, item type and current value, so the picture can follow
        // the sensor's state.
        if (device.getIcon() instanceof CustomIcon) {
            icon.setImageDrawable(device.getIcon().getDrawable());
        } else {
            BaseApplication.logCustom("WARNING!", "No icon v2 for sensor, id: " + device.getId());
            IconDevice.setIcon(device.getIconSet(), device.getItemType(), device.getValue(), icon, activity, false);
        }
    }

    @Override
    public int getItemId() {
        return device.getId();
    }
}
