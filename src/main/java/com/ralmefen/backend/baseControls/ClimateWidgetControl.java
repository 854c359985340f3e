/*
 * Shows up to two device readings for a room or for the whole home in one widget. The room
 * constructor picks the two devices from the room's icon-device and thermostat ids; the home
 * constructor uses the location state's first and second device ids. loadDevices places whichever
 * exist into the inherited devices list. updateColors sets the name label and greys out the labels
 * of a missing device, and update writes each present device's display value. Either device may
 * be null throughout, and both view methods check for that before using it.
 */
package com.ralmefen.backend.baseControls;

import android.content.res.Resources;
import android.widget.TextView;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;

import java.util.ArrayList;

public class ClimateWidgetControl extends BaseControl {

    protected Room room;
    protected Device firstDevice;
    protected Device secondDevice;

    protected Placement holder;
    protected ControlRange range;
    Resources resources;
    String widgetTitle;

    protected TextView nameLabel;
    protected TextView firstDeviceLabel;
    protected TextView firstDeviceStateLabel;
    protected TextView firstUnitLabel;

    protected TextView secondUnitLabel;
    protected TextView secondDeviceLabel;
    protected TextView secondDeviceStateLabel;

    public ClimateWidgetControl(App2 activity, Room room) {
        super(activity);

        this.room = room;
        range = ControlRange.ROOM;
        int deviceId = this.room.getIconDeviceId();
        int thermostatId = this.room.getThermostatId();

        // A lookup that finds nothing leaves the field null, which loadDevices and the view
        // methods treat as an absent device.
        firstDevice = HomeCenterState.getInstance().getPluginsById().get(deviceId);
        secondDevice = HomeCenterState.getInstance().getPluginsById().get(thermostatId);

        loadDevices();
    }

    protected void loadDevices(){
        // Only non-null devices are added, so the list holds 0, 1 or 2 entries. With only the
        // thermostat found, it holds that single device.
        ArrayList<Device> filtered = new ArrayList<Device>();
        if(firstDevice != null)
            filtered.add(firstDevice);
        if(secondDevice != null)
            filtered.add(secondDevice);

        super.setDevices(filtered);
    }

    public ClimateWidgetControl(App2 activity) {
        super(activity);
        range = ControlRange.HOME;

        firstDevice = HomeCenterState.getInstance().getPluginsById().get(HomeCenterState.getInstance().getLocationState().getTemperature());
        secondDevice = HomeCenterState.getInstance().getPluginsById().get(HomeCenterState.getInstance().getLocationState().getHumidity());

        loadDevices();
    }

    protected void updateColors() {

        BaseApplication.ignoreNetLog("WIDGET BaseControlClimateWidget");
        resources = activity.getResources();
        widgetTitle = ControllerInfo.getTemperatureUnitLabel();
        // Any range other than ROOM, which only the home constructor sets, shows the home string.
        if (range.equals(ControlRange.ROOM)) {
            nameLabel.setText(room.getName());
        }
        else {
            nameLabel.setText(AppResources.StringRes.home_lower_case);
        }

        // A missing device's labels are gray and a present one's are white. The unit labels are
        // gray either way.
        if (firstDevice == null) {

            firstDeviceLabel.setTextColor(resources.getColor(AppResources.Colors.gray));
            firstDeviceStateLabel.setTextColor(resources.getColor(AppResources.Colors.gray));
        }
        else {

            firstDeviceLabel.setTextColor(resources.getColor(AppResources.Colors.white));
            firstDeviceStateLabel.setTextColor(resources.getColor(AppResources.Colors.white));
        }

        firstUnitLabel.setTextColor(resources.getColor(AppResources.Colors.gray));

        secondUnitLabel.setTextColor(resources.getColor(AppResources.Colors.gray));

        if (secondDevice == null) {

            secondDeviceLabel.setTextColor(resources.getColor(AppResources.Colors.gray));
            secondDeviceStateLabel.setTextColor(resources.getColor(AppResources.Colors.gray));
        }
        else {

            secondDeviceLabel.setTextColor(resources.getColor(AppResources.Colors.white));
            secondDeviceStateLabel.setTextColor(resources.getColor(AppResources.Colors.white));
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public int getItemId() {
        // A fixed id, the same for every instance, rather than one taken from a device.
        return -111;
    }

    @Override
    public void update() {

        // Only the device labels are written here: each present device's display value fills its
        // own label, and a missing device's label keeps whatever text it had.
        if(firstDevice != null){
            firstDeviceLabel.setText(firstDevice.getDisplayValue());
        }

        if(secondDevice != null){
            secondDeviceLabel.setText(secondDevice.getDisplayValue());
        }
    }

    public static class ClimateViewHolder {

        public TextView roomName;
        public TextView firstDeviceName;
        public TextView firstDeviceState;
        public TextView firstDeviceValue;
        public TextView secondDeviceName;
        public TextView secondDeviceState;
        public TextView secondDeviceValue;

        public ClimateViewHolder() {
        }
    }
}
