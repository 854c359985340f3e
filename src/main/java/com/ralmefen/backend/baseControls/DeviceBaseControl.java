/*
 * Displays a central-scene device in a row: its name, its room, its icon and its scene number when
 * one is set. update dispatches on range, but the only constructor sets DEVICE. The room, section
 * and home views therefore need a subclass that changes range and supplies room or section. Each
 * device refresh also passes the device to the parent's updateDevice.
 */
package com.ralmefen.backend.baseControls;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.model.CentralSceneDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;

/**
 * Controller showing the main details of device. Basic control, not interacting with the device
 */
public abstract class DeviceBaseControl extends BaseControl   {

    protected ControlRange range;
    protected CentralSceneDevice device;
    protected Section section;
    protected Room room;
    protected Placement holder;


    protected ImageView icon;
    protected TextView nameText;
    protected TextView roomText;
    protected TextView valueText;


    public DeviceBaseControl(App2 app,CentralSceneDevice device) {
        super(app);
        this.device=device;
        setDevice(device);
        range = ControlRange.DEVICE;
    }

    /**
     * Wires the row's click handling; the base adds none.
     */
    protected void bindListeners() {
    }

    protected void hideValueText() {
        valueText.setVisibility(View.GONE);
    }


    @Override
    public void update() {
        // Any range not listed, including DEVICE, uses the device view.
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

    protected void updateRoomView() {
        BaseApplication.ignoreHcLog("U P D A T E ROOM  " + device.getValue());
        nameText.setText(room.getName());
        // Finds the label through getRoomsById, keyed by the room's heating device id, and assumes
        // an entry exists.
        roomText.setText(HomeCenterState.getInstance().getRoomsById().get(room.getHeatingDeviceId()).getName());
        Icon.setRoomIcon(room.getIcon(),icon,activity);
    }

    protected void updateSectionView() {
        nameText.setText(section.getName());
    }
    protected void updateHomeView() {
        // Passes a string resource id, so the TextView shows the resolved localised text.
        nameText.setText(AppResources.StringRes.home_lower_case);
    }



    protected void updateDeviceView() {
        BaseApplication.ignoreHcLog("U P D A T E DEVICE  " + device.getKeyId());
        BaseApplication.ignoreHcLog("HcItemType: " + device.getType());
        super.updateDevice(device);
        nameText.setText(device.getName());
        // A null or negative scene number hides the value, and 0 or above is shown. Example: 3
        // shows "3", and -1 hides the field.
        if (device.getKeyId() != null && device.getKeyId()>-1) {
            valueText.setText(String.valueOf(device.getKeyId()));
            valueText.setVisibility(View.VISIBLE);
        } else {
            valueText.setVisibility(View.GONE);
        }
        IconDevice.setSceneControllerIcon(device.getKeyAttribute(), icon);
        // The lookup runs only when the layout has a room label. A missing room is reported with
        // the map size instead of throwing, and the label keeps its previous text.
        if (roomText != null) {
            SparseArray<Room> rs = HomeCenterState.getInstance().getGroupsById();
            Room room = rs.get(device.getRoomId());
            if (room == null) {
                App2.getInstance().getErrorReporter().reportException(new Exception("BaseControlSceneController updateDevice room == null, rooms size: " + rs.size()));
            } else {
                roomText.setText(room.getName());
            }
        }
    }


    @Override
    public int getItemId() {
        return device.getId();
    }


    public static class DeviceViewHolder {
        public ImageView icon;
        public TextView roomText;
        public TextView valueText;
        public TextView nameText;
    }

}
