/*
 * Models a section, a grouping of rooms, and builds the section map from controller JSON.
 * parseSections always adds two synthetic sections around the parsed ones: an unassigned one with
 * id 0 and a system one with id Integer.MAX_VALUE. Other code fills the public room, device and
 * scene lists. getDeviceCount and getAverageTemperature aggregate over those rooms, the second one
 * looking up each room's icon device in the global HomeCenterState plugin map.
 */
package com.ralmefen.backend.model;

import android.util.SparseArray;

import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.addDevice.AddDeviceContracts;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.helpers.AlarmController;
import com.ralmefen.backend.helpers.Connectivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section implements AddDeviceContracts.AddDeviceListItem, AddDeviceContracts.AddDeviceSelectable, CallbackContracts.Marker, AlarmController.Listener, HasId {

    private Integer id;
    private String name;
    private Integer sortOrder;
    public List<Room> rooms = new ArrayList<Room>();
    public ArrayList<Device> devices = new ArrayList<Device>();
    public ArrayList<Scene> scenes = new ArrayList<Scene>();


    public Section(Integer id, String name, Integer sortOrder) {
        this.id = id;
        this.name = name;
        this.sortOrder = sortOrder;
    }

    /**
     * The unassigned section gets sortOrder MAX_VALUE and the system section gets 0, so ordering
     * by getId (sortOrder) puts the system section first and the unassigned one last. A parsed
     * section with id 0 replaces the unassigned one, because SparseArray.append with an existing
     * key overwrites it.
     */
    public static SparseArray<Section> parseSections(JSONArray sectionsJson, String systemSectionName, String unassignedSectionName) throws JSONException {
        SparseArray<Section> idSection = new SparseArray<Section>();
        Section rootSection = new Section(0, unassignedSectionName, Integer.MAX_VALUE);
        idSection.append(0, rootSection);
        for (int i = 0; i < sectionsJson.length(); i++) {
            JSONObject sectionJson = (JSONObject) sectionsJson.get(i);
            Section section = parseSection(sectionJson);
            idSection.append(section.getSectionId(), section);
        }
        Section systemSection = new Section(Integer.MAX_VALUE, systemSectionName, 0);
        idSection.append(systemSection.getSectionId(), systemSection);

        return idSection;
    }

    public static Section parseSection(JSONObject obj) throws JSONException {
        return new Section(obj.getInt("id"), obj.getString("name"), obj.getInt("sortOrder"));
    }

    public Integer getSectionId() {
        return id;
    }

    /**
     * Returns sortOrder rather than the section id; getSectionId gives the id.
     */
    @Override
    public Integer getId() {
        return sortOrder;
    }

    @Override
    public String toString() {
        return "SECTION id[" + id + "]    name[" + name + "]   sortOrder[" + sortOrder + "]";


    }

    /**
     * Passes this section to the query's room summary, which computes the status.
     */
    @Override
    public DeviceQuery.DeviceStatus getDeviceStatus(DeviceQuery query) {
        return query.summarizeRoom(this);
    }


    /**
     * Sums getTotalEnergy over every room in the rooms list; with no rooms it returns 0.
     */
    public int getDeviceCount() {
        int enegry = 0;
        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            enegry += room.getTotalEnergy();
        }
        return enegry;
    }

    /**
     * Each room contributes the value of its icon device from the global plugin map. A
     * MeasuredDevice contributes its numeric value, any other device its plain value, and rooms
     * whose device is not found are left out of both the sum and the count. For example 20.0 and
     * 21.5 average to 20.75 before one-decimal formatting; no devices found gives an empty string.
     */
    public String getAverageTemperature() {
        Double value = 0.0;
        int itemCount = 0;
        for (Room r : rooms) {
            Device dvc = HomeCenterState.getInstance().getPluginsById().get(r.getIconDeviceId());
            if (dvc != null) {
                itemCount++;
                if (dvc instanceof MeasuredDevice) {
                    value += ((MeasuredDevice) dvc).getNumericValue();
                } else value += dvc.getValue();
            }
        }
        if (itemCount == 0) return "";
        DecimalFormat formatter = ControllerInfo.getOneDecimalFormat();
        return formatter.format(value / itemCount) + Connectivity.getDegreeSign() + ControllerInfo.getTemperatureUnitLabel();
    }


    @Override
    public int getAddDeviceListItemId() {
        return getSectionId();
    }

    @Override
    public String getAddDeviceListItemText() {
        return getName();
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String getAddDeviceListItemType() {
        return getName();
    }
}
