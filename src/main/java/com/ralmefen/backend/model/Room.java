/*
 * Models one room of the home controller: its devices and scenes, plus ids that point to the
 * room's icon, heating, thermostat, temperature and default thermostat devices. Other code fills
 * the public device and scene lists. The energy, sensor and default-thermostat lookups scan only
 * those lists, while the icon and thermostat names are looked up by id in the global
 * HomeCenterState plugin map. Sorting and the HasId contract use sortOrder rather than the room
 * id, and getRoomId is the way to read the real id.
 */
package com.ralmefen.backend.model;

import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.addDevice.AddDeviceContracts;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.model.thermostat.DanfossThermostat;
import com.ralmefen.backend.model.thermostat.RalmefenThermostat;

import java.util.ArrayList;

public class Room implements AddDeviceContracts.AddDeviceListItem, AddDeviceContracts.AddDeviceSelectable, CallbackContracts.Marker, AlarmController.Listener, HasId, Comparable {

    private Integer id;
    private String name;
    private Integer sortOrder;
    /**
     * Public and filled from outside; every in-room scan below (energy, cameras, findDeviceById)
     * reads only this list, so a device missing here is invisible to them.
     */
    public ArrayList<Device> devices = new ArrayList<Device>();
    public ArrayList<Scene> scenes = new ArrayList<Scene>();
    private Integer heatingDeviceId;
    private Integer icon;
    private Integer iconDeviceId;
    private Integer thermostatDeviceId;
    private Integer temperatureDeviceId;
    private Integer defaultThermostatId;
    private String description;

    /**
     * Casts the argument to Room, so comparing with any other type throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return this.compareBySortOrder((Room) another);
    }

    public Room() {
    }

    /**
     * This constructor leaves description null; the next one is identical except that it also sets
     * description.
     */
    public Room(Integer id, String name, Integer sortOrder, Integer heatingDeviceId, Integer icon,
                Integer iconDeviceId, Integer thermostatDeviceId, Integer temperatureDeviceId, Integer defaultThermostatId) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.heatingDeviceId = heatingDeviceId;
        this.icon = icon;
        this.iconDeviceId = iconDeviceId;
        this.thermostatDeviceId = thermostatDeviceId;
        this.temperatureDeviceId = temperatureDeviceId;
        this.defaultThermostatId = defaultThermostatId;
    }

    public Room(Integer id, String name, Integer sortOrder, Integer heatingDeviceId, Integer icon,
                String description, Integer iconDeviceId, Integer thermostatDeviceId, Integer temperatureDeviceId, Integer defaultThermostatId) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
        this.heatingDeviceId = heatingDeviceId;
        this.icon = icon;
        this.description = description;
        this.iconDeviceId = iconDeviceId;
        this.thermostatDeviceId = thermostatDeviceId;
        this.temperatureDeviceId = temperatureDeviceId;
        this.defaultThermostatId = defaultThermostatId;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public Integer getHeatingDeviceId() {
        return heatingDeviceId;
    }

    public void setHeatingDeviceId(Integer id) {
        heatingDeviceId = id;
    }

    public Integer getIcon() {
        return icon;
    }


    public String getName() {
        return name;
    }

    /**
     * Unboxes id, so a room built without an id throws NullPointerException here.
     */
    @Override
    public int getAddDeviceListItemId() {
        return id;
    }

    @Override
    public String getAddDeviceListItemText() {
        return name;
    }

    /**
     * Returns the name, the same text as getAddDeviceListItemText.
     */
    @Override
    public String getAddDeviceListItemType() {
        return name;
    }

    @Override
    public String toString() {
        return "ROOM id[" + id + "]    name[" + name + "]   sortOrder[" + sortOrder + "]";


    }

    /**
     * Hands this room to the query's section summary; the query does the work of computing the
     * status.
     */
    @Override
    public DeviceQuery.DeviceStatus getDeviceStatus(DeviceQuery query) {
        return query.summarizeSection(this);
    }

    /**
     * Stops at the first device whose energy is non-null and logs it; an empty device list gives
     * false.
     */
    public boolean hasEnergyDevice() {
        for (int i = 0; i < devices.size(); i++) {
            Device dvc = devices.get(i);
            if (dvc.getEnergy() != null) {
                BaseApplication.ignoreChartLog("urzedzenieEnergetyczne :) : " + dvc.getName() + " roomID: " + getRoomId());
                return true;
            }
        }
        return false;
    }

    public Integer getRoomId() {
        return id;
    }

    /**
     * Devices with null energy add nothing, so a room with none (or no devices) yields 0.
     */
    public int getTotalEnergy() {
        int energy = 0;
        for(int i = 0; i< devices.size();i++) {
            Device dvc = devices.get(i);
            if(dvc.getEnergy() != null) {
                energy += dvc.getEnergy();
            }
        }
        return energy;
    }

    /**
     * Keeps only the Camera instances, then orders them with DeviceQuery.sortByOrder; the cast
     * back to ArrayList assumes sortByOrder returns that type.
     */
    public ArrayList<Camera> getSensors() {

        ArrayList<Camera> sensors = new ArrayList<>();
        for(int i=0; i<devices.size(); i++) {

            if(devices.get(i) instanceof Camera) {
                Camera cam = (Camera) devices.get(i);
                sensors.add(cam);
            }
        }
        return (ArrayList<Camera>) DeviceQuery.sortByOrder(sensors);
    }

    /**
     * getId returns sortOrder, so rooms order by sortOrder; e.g. sortOrder 3 against 7 gives 3 - 7
     * = -4, and signum turns that into -1.
     */
    public int compareBySortOrder(Room that) {
        return Integer.signum(getId() - that.getId());
    }

    /**
     * Returns sortOrder, not the room id, which is what sorting through HasId relies on.
     */
    @Override
    public Integer getId() {
        return sortOrder;
    }

    /**
     * An icon device id of 0 means none is set and gives an empty name, as does an id missing from
     * the global plugin map.
     */
    public String getIconDeviceName() {
        if (getIconDeviceId() == 0) return "";
        Device device = HomeCenterState.getInstance().getPluginsById().get(getIconDeviceId());
        if (device == null) return "";
        return device.getDisplayName();
    }

    public Integer getIconDeviceId() {
        return iconDeviceId;
    }

    /**
     * Resolved through the global plugin map; only a MeasuredDevice yields its reading, and any
     * other type, a missing device or id 0 gives an empty string.
     */
    public String getThermostatName() {
        if (getThermostatId() == 0) return "";
        Device device = HomeCenterState.getInstance().getPluginsById().get(getThermostatId());
        if (device == null) return "";
        if (device instanceof MeasuredDevice) {
            MeasuredDevice md = (MeasuredDevice) device;
            return md.getDisplayName();
        } else return "";
    }

    // ThermostatDevice
    public Integer getThermostatId() {
        return thermostatDeviceId;
    }

    /**
     * Uses defaultThermostatId, falling back to iconDeviceId when it is null or 0; if both are
     * empty it returns null. The device is searched only in this room's own list.
     */
    public DanfossThermostat getDefaultThermostat() {
        BaseApplication.logCustom("thermostat", "getDefaultThermostat");
        Integer thermostatId = getDefaultThermostatId();
        BaseApplication.logCustom("thermostat", "getDefaultThermostat id " + thermostatId);
        if (isEmptyId(thermostatId)) {
            BaseApplication.logCustom("thermostat", "getDefaultThermostat null");
            thermostatId = getIconDeviceId();
            BaseApplication.logCustom("thermostat", "getDefaultThermostat temperature id " + thermostatId);
            if (isEmptyId(thermostatId)) {
                BaseApplication.logCustom("thermostat", "getDefaultTemperature null");
                return null;
            }
        }

        // May be null when no device in this room has that id; null fails both instanceof checks
        // and ends at the final return.
        Device found = findDeviceById(thermostatId);
        // Checked before the Danfoss test, so a device that is an instance of both types still
        // yields null.
        if (found instanceof RalmefenThermostat) {
            BaseApplication.logCustom("thermostat", "getDefaultThermostat RALMEFEN FOUND");
            return null;
        }
        if (found instanceof DanfossThermostat) {
            DanfossThermostat danfossThermostat = (DanfossThermostat)found;
            BaseApplication.logCustom("thermostat", "getDefaultThermostat DANFOSS FOUND");
            return danfossThermostat;
        }

        if (found != null) {
            BaseApplication.logCustom("thermostat", "getDefaultThermostat not a danfoss: " + found.getClass() + " " + found.getName());
        }
        return null;
    }

    public Integer getDefaultThermostatId() {
        return defaultThermostatId;
    }

    /**
     * Treats null and 0 alike as "no device assigned".
     */
    private boolean isEmptyId(Integer thermostatId) {
        return thermostatId == null || thermostatId.equals(0);
    }

    // returns the last matching device in the room
    private Device findDeviceById(Integer id) {
        Device found = null;
        // Scans the whole list without breaking, so the last device with that id wins; no match
        // returns null.
        for (Device d: devices) {
            if (d.getDeviceId().equals(id)) {
                found = d;
            }
        }
        return found;
    }

    /**
     * Compares every field except description; the device and scene lists are compared element by
     * element through ArrayList.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Room room = (Room) o;

        if (devices != null ? !devices.equals(room.devices) : room.devices != null) return false;
        if (scenes != null ? !scenes.equals(room.scenes) : room.scenes != null) return false;
        if (id != null ? !id.equals(room.id) : room.id != null) return false;
        if (name != null ? !name.equals(room.name) : room.name != null) return false;
        if (sortOrder != null ? !sortOrder.equals(room.sortOrder) : room.sortOrder != null)
            return false;
        if (heatingDeviceId != null ? !heatingDeviceId.equals(room.heatingDeviceId) : room.heatingDeviceId != null)
            return false;
        if (icon != null ? !icon.equals(room.icon) : room.icon != null) return false;
        if (iconDeviceId != null ? !iconDeviceId.equals(room.iconDeviceId) : room.iconDeviceId != null)
            return false;
        if (thermostatDeviceId != null ? !thermostatDeviceId.equals(room.thermostatDeviceId) : room.thermostatDeviceId != null)
            return false;
        if (temperatureDeviceId != null ? !temperatureDeviceId.equals(room.temperatureDeviceId) : room.temperatureDeviceId != null)
            return false;
        return defaultThermostatId != null ? defaultThermostatId.equals(room.defaultThermostatId) : room.defaultThermostatId == null;

    }

    /**
     * Id 0 marks the root room; unboxing means a null id throws NullPointerException.
     */
    public boolean isRoot() {
        return id == 0;
    }

    public String getDescription() {
        return description;
    }
}
