/*
 * Answers questions about the home's devices and applies bulk changes to them, working from lists
 * and SparseArrays held by the HomeCenterState singleton. Everything hinges on matchesType, which
 * maps an integer type code to a test on one Device; the filterByType, containsType, countMatching
 * and anyActive families all run that test over a list, a SparseArray, a Room, a Section or the
 * whole home. Results are sorted in place by id through sortByOrder before being returned. The
 * alarm summaries take the devices that pass code 10 with disabled ones skipped and cast each to
 * AlarmDevice2, so they rely on code 10 admitting only that class.
 */
package com.ralmefen.backend.api;

import android.util.SparseArray;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.ArmDeviceInfo;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.DeviceBase;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.HasId;
import com.ralmefen.backend.model.RgbwDevice;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Section;
import com.ralmefen.backend.model.intercom.IntercomDevice;
import com.ralmefen.backend.model.extra.MobileDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DeviceQuery {

    /**
     * Set once by the constructor and held for the life of this query object.
     */
    ApiClient listener;
    App2 backend;

    public DeviceQuery(App2 backend, ApiClient apiClient) {
        this.backend = backend;
        this.listener = apiClient;
    }

    public enum AlarmState {
        NONE, TO_ALARM, ALARM, TO_ARM
    }

    /**
     * Single-method test used by removeMatching and withoutMatching to pick which devices to drop.
     */
    public interface DeviceMatcher {
        boolean test(Device device);
    }

    public interface Predicate<T> {
        public boolean test(T value);
    }

    /**
     * Two statuses are equal when both level and flagged match, so a caller can compare a new
     * summary against the last one to see whether anything changed.
     */
    public static class DeviceStatus {

        public SummaryLevel level = SummaryLevel.UNDEFINED;
        public boolean flagged = false;

        @Override
        public boolean equals(Object o) {
            if (o instanceof DeviceStatus) {
                DeviceStatus s = (DeviceStatus) o;
                return s.level == this.level && s.flagged == this.flagged;
            }
            return false;
        }

    }

    public enum SummaryLevel {
        NONE, SOME, ALL, UNDEFINED
    }

    /**
     * Mutates the given list and returns that same list. Removal goes through the iterator so the
     * loop does not fail with a ConcurrentModificationException; the list must therefore support
     * remove.
     */
    public static List<Device> removeMatching(List<Device> devices, DeviceMatcher matcher) {
        Iterator<Device> iterator = devices.iterator();
        while (iterator.hasNext()) {
            Device d = iterator.next();
            if (matcher.test(d)) {
                iterator.remove();
            }
        }
        return devices;
    }

    /**
     * Unlike removeMatching, leaves the input untouched and returns a new list of the devices the
     * matcher rejects, in their original order.
     */
    public static List<Device> withoutMatching(List<Device> devices, DeviceMatcher matcher) {
        List<Device> result = new ArrayList<>();
        for (Device d : devices) {
            if (!matcher.test(d)) {
                result.add(d);
            }
        }
        return result;
    }

    public static <T> List<T> withoutMatching(List<T> devices, Predicate<T> matcher) {
        List<T> result = new ArrayList<>();
        for (T d : devices) {
            if (!matcher.test(d)) {
                result.add(d);
            }
        }
        return result;
    }

    /**
     * Disabled devices are dropped first, so they neither add to the sum nor count toward the
     * divisor. Integer division truncates: levels 10, 20 and 25 give 55 / 3 = 18.
     */
    public static int averageValue(List<Device> devices) {
        devices = withoutDisabled(devices);
        int sum = 0;
        // Guards the division below when the list is empty or every device is disabled.
        if (devices.size() == 0)
            return 0;
        for (Device b : devices) {
            sum += b.getLevel();
        }
        return sum / devices.size();
    }

    public static List<Device> withoutDisabled(List<Device> devices) {
        List<Device> result = new ArrayList<>();
        for (Device d : devices) {
            if (!d.isDisabled()) {
                result.add(d);
            }
        }
        return result;
    }

    public boolean matchesType(Device i, int type) {
        return matchesType(i, type, false);
    }

    /**
     * Each code has its own test, and a code with no branch of its own falls through to the final
     * line, which returns false unless the code is 32. With skipDisabled set, a disabled device
     * matches nothing.
     */
    public boolean matchesType(Device i, int type, boolean skipDisabled) {
        if (skipDisabled && i.isDisabled())
            return false;
        // This is a separate if rather than part of the else-if chain. It needs getPowerState() ==
        // 0 and also requires the device to pass code 3.
        if ((type == 11)) {
            return i.getPowerState() == 0 && matchesType(i, 3, skipDisabled);
        } if ((type == 1) && (i.isController() || i.isSecure())) {
            return true;
        } if ((type == 26) && (i.isController() && !i.isSecure())) {
            return true;
        } else if ((type == 2) && (i.getType().equals("thermostat_setpoint") || i.getType().equals("thermostat") || i.getType().equals(Device.BASIC_THERMOSTAT) || i.getType().equals("com.ralmefen.thermostatDanfoss")
                        || i.getType().equals("com.ralmefen.thermostatMode") || i.getType().equals("com.ralmefen.thermostatFanMode") || i.getType().equals("com.ralmefen.thermostatSetpoint") || i.getType().equals("com.ralmefen.thermostatState")
                        || i.getType().equals("com.ralmefen.thermostatFanState") || i.getType().equals("com.ralmefen.thermostatOperatingState") || i.getType().equals("com.ralmefen.operatingModeHorstmann") || i.getType().equals(Device.MULTIMODE_THERMOSTAT)
                        || i.getType().equals(Device.SETPOINT_THERMOSTAT) || i.getInterfaceType().equals("com.ralmefen.nestThermostat"))) {
            return true;
        } else if ((type == 20) && i.getType().equals(Device.MULTIMODE_THERMOSTAT)) {
            return true;
        } else if ((type == 3) && (!i.getType().equals(Device.MOBILE_DEVICE) && !i.getType().equals("videogate") && !i.getType().equals("com.ralmefen.satelPartition"))) {
            return true;
        } else if ((type == 4) && (i.isDimmable())) {
            return true;
        } else if ((type == 5) && (i.getType().equals(Device.RGB_CONTROLLER) && i.deviceType == 3)) {
            return true;
        } else if ((type == 27) && (i.getType().equals(Device.DOOR_SENSOR))) {
            return true;
        } else if ((type == 28) && (i.getType().equals(Device.MOTION_SENSOR))) {
            return true;
        } else if ((type == 6) && (i.getType().equals(Device.DOOR_SENSOR) || i.getType().equals(Device.MOTION_SENSOR) || i.getType().equals(Device.FLOOD_SENSOR))) {
            return true;
        } else if ((type == 7) && (i.getType().equals("videogate") || i instanceof IntercomDevice)) {
            return true;
        } else if ((type == 9) && i.getType().equals(Device.ALARM_DEVICE)) {
            return true;
        } else if ((type == 10) && i instanceof AlarmDevice2 && i.isArmable()) {
            return !((AlarmDevice2) i).isMuted();
        } else if ((type == 100) && (i.getType().equals(Device.ALARM_DEVICE) || i.getType().equals(Device.MOTION_SENSOR) || i.getType().equals(Device.DOOR_SENSOR) || i.getType().equals(Device.FLOOD_SENSOR))) {
            AlarmDevice2 alarm = (AlarmDevice2) i;
            return alarm.isActive() && !alarm.isMuted();
        } else if ((type == 12) && i.getType().equals("virtual_device")) {
            return true;
        } else if ((type == 13) && i.isVirtual()) {
            return true;
        } else if ((type == 23) && i.hasEnergy()) {
            return true;
        } else if ((type == 25) && !i.isController() && (i.hasEnergy() || i.getType().equals(Device.ENERGY_METER))) {
            return true;
        } else if ((type == 31) && i.isController() && (i.hasEnergy() || i.getType().equals(Device.ENERGY_METER))) {
            return true;
        } else if ((type == 24) && (i.getType().equals(Device.ALARM_DEVICE) || i.getType().equals(Device.MOTION_SENSOR) || i.getType().equals(Device.DOOR_SENSOR) || i.getType().equals(Device.FLOOD_SENSOR) || i.getType().equals("com.ralmefen.FGGC001") || i.getType().equals("com.ralmefen.FGPB101") || i.isStateful() || i.isTrigger() || i.isSwitch())) {
            return true;
        } else if (type == 33 && (i.isTrigger() || i.isSwitch())) {
            return true;
        } else if ((type == 29) && (i.getType().equals(Device.SETPOINT_THERMOSTAT) || i.getType().equals(Device.MULTIMODE_THERMOSTAT))) {
            return true;
        } else if ((type == 30) && (i.getType().equals("thermostat_setpoint") || i.getType().equals("thermostat") || i.getType().equals("com.ralmefen.thermostatDanfoss") || i.getType().equals("com.ralmefen.thermostatSetpoint") || i.getType().equals(Device.MULTIMODE_THERMOSTAT) || i.getType().equals(Device.SETPOINT_THERMOSTAT))) {
            return true;
        } else if ((type == 21) && (i.getInterfaceType().equals(Device.MOBILE_DEVICE) || i instanceof MobileDevice)) {
            return true;
        } else if (type == 34 && (i.isStateful())) {
            return true;
        } else if (type == 35 && i instanceof Camera) {
            return true;
        } else if ((type == 8)) {
            return (!i.isController() && !matchesType(i, 2, skipDisabled) && !i.getType().equals(Device.BUTTON))
                && !(i.getType().equals(Device.RGB_CONTROLLER) && i.deviceType == 3) && !i.getType().equals(Device.DOOR_SENSOR) && !i.getType().equals(Device.MOTION_SENSOR) && !i.getType().equals(Device.FLOOD_SENSOR)
                && !i.getType().equals("videogate") && !i.getType().equals(Device.ALARM_DEVICE) && !(i.deviceType == 9) && !i.isSecure()
                && !i.getType().equals(Device.MOBILE_DEVICE) && !i.getType().equals("virtual_device") && !i.isVirtual() && !i.getType().equals("com.ralmefen.satelPartition")
                && !(i.hasProperty("ralmefenAlarm"));
        }
        return type == 32 && i.isSpecial();
    }


    /**
     * Does not skip disabled devices.
     */
    public ArrayList<Device> filterByType(ArrayList<Device> devices, int type) {
        return filterByType(devices,type,false);
    }

    /**
     * A null list yields an empty result rather than an exception. Matches keep their list order
     * until sortByOrder reorders them by id, and the cast is valid because sortByOrder returns the
     * very ArrayList it was given.
     */
    public ArrayList<Device> filterByType(List<Device> devices, int type, boolean skipDisabled) {
        ArrayList<Device> result = new ArrayList<>();
        if (devices == null)
            return result;
        for (int i = 0; i < devices.size(); i++) {
            Device scene = devices.get(i);
            if (matchesType(scene, type, skipDisabled))
                result.add(scene);
        }
        return (ArrayList<Device>) sortByOrder(result);
    }

    public ArrayList<Device> filterByType(SparseArray<Device> devices, int type) {
        return filterByType(devices,type,false);
    }

    /**
     * SparseArray keys are walked through keyAt, so every stored device is visited whatever its
     * id; the result is then sorted by id.
     */
    public ArrayList<Device> filterByType(SparseArray<Device> devices, int type, boolean skipDisabled) {
        ArrayList<Device> result = new ArrayList<>();
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(devices.keyAt(i));
            if (matchesType(device, type, skipDisabled))
                result.add(device);
        }
        return (ArrayList<Device>) sortByOrder(result);
    }

    public ArrayList<Device> filterByType(Section room, int type) {
        return filterByType(room.devices, type, false);
    }

    public ArrayList<Device> filterByType(Room room, int type) {
        return filterByType(room.devices, type, false);
    }

    public ArrayList<Device> filterByType(Room room, int type, boolean skipDisabled) {
        return (ArrayList<Device>) sortByOrder(filterByType(room.devices, type, skipDisabled));
    }

    /**
     * Walks every section returned by getRooms() and, inside each, every room. Any section or room
     * whose id is Integer.MAX_VALUE is left out. Each room's matches are sorted by id, but the
     * combined list is only a concatenation, not sorted as a whole.
     */
    public List<Device> filterByType(int type, boolean skipDisabled) {
        List<Section> sectors = HomeCenterState.getInstance().getRooms();
        List<Device> result = new ArrayList<>();
        for (Section section : sectors) {
            if (section.getSectionId().equals(Integer.MAX_VALUE)) continue;
            result.addAll(filterByType(section, type, skipDisabled));
        }
        return result;
    }

    public List<Device> filterByType(Section section, int type, boolean skipDisabled) {
        List<Device> result = new ArrayList<>();
        for (Room room : section.rooms) {
            if (room.getRoomId().equals(Integer.MAX_VALUE)) continue;
            result.addAll(filterByType(room, type, skipDisabled));
        }
        return result;
    }


    /**
     * Collects each group from getGroupsById that holds at least one matching device. The labelled
     * continue moves on after the first match, so a group appears at most once. The boolean is
     * passed on as matchesType's skipDisabled argument.
     */
    public ArrayList<Room> sectionsOfType(int type, boolean includeDisabled) {
        ArrayList<Room> result = new ArrayList<>();
        SparseArray<Room> allSections = HomeCenterState.getInstance().getGroupsById();
        Loop:
        for (int i = 0; i < allSections.size(); i++) {
            Room room = allSections.get(allSections.keyAt(i));
            for (Device device : room.devices) {
                if (matchesType(device, type, includeDisabled)) {
                    result.add(room);
                    continue Loop;
                }
            }
        }
        return (ArrayList<Room>) sortByOrder(result);
    }

    /**
     * Same pattern as sectionsOfType over getRoomsById, but it also skips the entry whose id is
     * Integer.MAX_VALUE before looking at its devices.
     */
    public ArrayList<Section> roomsOfType(int type, boolean includeDisabled) {
        ArrayList<Section> result = new ArrayList<>();
        SparseArray<Section> allRooms = HomeCenterState.getInstance().getRoomsById();
        Loop:
        for (int i = 0; i < allRooms.size(); i++) {
            Section room = allRooms.get(allRooms.keyAt(i));
            if (room.getSectionId().equals(Integer.MAX_VALUE)) {
                continue;
            }
            for (Device device : room.devices) {
                if (matchesType(device, type, includeDisabled)) {
                    result.add(room);
                    continue Loop;
                }
            }
        }
        return (ArrayList<Section>) sortByOrder(result);
    }

    public boolean containsType(Room room, int type) {
        return containsType(room, type, false);
    }

    /**
     * Stops at the first matching device; a room with no devices yields false. The boolean is
     * passed on as matchesType's skipDisabled argument.
     */
    public boolean containsType(Room room, int type, boolean includeDisabled) {
        for (Device device : room.devices) {
            if (matchesType(device, type, includeDisabled)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsType(Section room, int type) {
        return containsType(room, type, false);
    }

    public boolean containsType(Section room, int type, boolean includeDisabled) {
        for (Device device : room.devices) {
            if (matchesType(device, type, includeDisabled)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasNonVirtualDevices(Room room) {
        return hasNonVirtualDevices(room.devices);
    }

    /**
     * True as soon as one device is not a Camera; an empty list, or one holding only cameras,
     * gives false.
     */
    public boolean hasNonVirtualDevices(ArrayList<Device> devices) {
        for (Device device : devices) {
            if (!(device instanceof Camera))
                return true;
        }
        return false;
    }


    public boolean hasNonVirtualDevices(Section room) {
        return hasNonVirtualDevices(room.devices);
    }


    /**
     * Flattens the rooms of every section into one list, except the section whose id is
     * Integer.MAX_VALUE. Rooms keep section order and are not sorted.
     */
    public List<Room> getAllSections() {
        List<Room> result = new ArrayList<>();
        List<Section> sectors = HomeCenterState.getInstance().getRooms();
        for (Section section : sectors) {
            if (section.getSectionId().equals(Integer.MAX_VALUE)) continue;
            for (Room room : section.rooms) {
                result.add(room);
            }
        }
        return result;
    }

    /**
     * Keeps only the rooms whose scenes list is non-empty; their devices play no part in the test.
     */
    public List<Room> filterNonEmpty(List<Room> rooms) {
        ArrayList<Room> nonEmptyRooms = new ArrayList<>();
        for (int i = 0; i < rooms.size(); i++) {
            Room room = rooms.get(i);
            if (room.scenes.size() > 0)
                nonEmptyRooms.add(room);
        }
        return nonEmptyRooms;
    }

    public List<Room> getNonEmptySections() {
        return filterNonEmpty(UiUtils.toList(HomeCenterState.getInstance().getGroupsById()));
    }

    /**
     * Reads getRoomsById() again on each pass of the loop and takes entries by index through
     * valueAt. Sections whose scenes list is non-empty are then sorted by id.
     */
    public List<Section> getNonEmptyRooms() {
        List<Section> nonEmptyRooms = new ArrayList<>();
        for (int i = 0; i < HomeCenterState.getInstance().getRoomsById().size(); i++) {
            Section room = HomeCenterState.getInstance().getRoomsById().valueAt(i);
            if (room.scenes.size() > 0)
                nonEmptyRooms.add(room);
        }
        return ((List<Section>) sortByOrder(nonEmptyRooms));
    }


    /**
     * Sorts the given list in place by getId() ascending and returns the same instance. Callers
     * cast the result back to the concrete list type they passed in, and any list shared with
     * other code is reordered for everyone who holds it.
     */
    public static List<? extends HasId> sortByOrder(List<? extends HasId> values) {
        Collections.sort(values, (first, second) -> compareByOrder(first, second));
        return values;
    }

    /**
     * signum limits the result to -1, 0 or 1; ids 5 and 9 give signum(-4) = -1.
     */
    private static int compareByOrder(HasId first, HasId second) {
        return Integer.signum(first.getId() - second.getId());
    }


    /**
     * An icon device id of 0 is treated as none set and gives null without a lookup; any other id
     * is looked up in getPluginsById and cast to Device.
     */
    public Device getMainDevice(Room room) {
        if (room.getIconDeviceId() == 0)
            return null;
        return HomeCenterState.getInstance().getPluginsById().get(room.getIconDeviceId());
    }

    /**
     * Sorts room.devices in place by id and then returns the first device passing code 10, which
     * means the armable, unmuted AlarmDevice2 with the lowest id, or null.
     */
    public Device findFirstControllable(Room room) {
        List<? extends HasId> controllableDevices = DeviceQuery.sortByOrder(room.devices);
        for (int i = 0; i < controllableDevices.size(); i++) {
            Device device = (Device) controllableDevices.get(i);
            if (matchesType(device, 10))
                return device;
        }
        return null;
    }


    //returns TRI, it can exist room without alarms
    public Boolean anyActive(int type, boolean skipDisabled) {
        // Uses the entry stored under Integer.MAX_VALUE in getRoomsById. If that entry is absent
        // the result is null.
        return this.anyActive(HomeCenterState.getInstance().getRoomsById().get(Integer.MAX_VALUE), type, skipDisabled);
    }

    public Boolean anyActive(Section section, int type, boolean skipDisabled) {
        if (section == null)
            return null;
        return this.anyActive(section.devices, type, skipDisabled);
    }

    public Boolean anyActive(Room room, int type, boolean skipDisabled) {
        if (room == null)
            return null;
        return this.anyActive(room.devices, type, skipDisabled);
    }

    /**
     * Tri-state result: null when no device matches the code, true when any match reports isOn(),
     * false when matches exist but none is on.
     */
    private Boolean anyActive(List<Device> sensors, int type, boolean skipDisabled) {
        ArrayList<Device> typeSensors = filterByType(sensors, type,skipDisabled);
        if (typeSensors.isEmpty())
            return null;
        for (int i = 0; i < typeSensors.size(); i++) {
            Device d = typeSensors.get(i);
            if (d.isOn()) return true;
        }
        return false;
    }


    public DeviceStatus summarizeSection(Room room) {
        return summarizeDevices(room.devices);
    }

    public DeviceStatus summarizeRoom(Section room) {
        return summarizeDevices(room.devices);
    }

    /**
     * Only devices passing code 10 with disabled ones skipped reach buildSummary, so each of them
     * is an AlarmDevice2.
     */
    public DeviceStatus summarizeDevices(SparseArray<Device> devs) {
        ArrayList<Device> nonDisabled = filterByType(devs, 10, true);
        return buildSummary(nonDisabled);
    }

    public DeviceStatus summarizeDevices(ArrayList<Device> devs) {
        ArrayList<Device> nonDisabled = filterByType(devs, 10, true);

        return buildSummary(nonDisabled);
    }

    /**
     * Same filter as summarizeDevices, but a device counts only if it is also active.
     */
    public DeviceStatus summarizeActive(ArrayList<Device> devs) {
        ArrayList<Device> nonDisabled = filterByType(devs, 10, true);
        return buildActiveSummary(nonDisabled);
    }

    /**
     * Sets flagged if any device is flagged. A device is counted when isActive() holds and it is
     * either armed or has an arm time above 0. An empty list gives NONE; otherwise 0 counted gives
     * NONE, all counted gives ALL, and anything in between gives SOME.
     */
    private DeviceStatus buildActiveSummary(ArrayList<Device> devs) {
        DeviceStatus result = new DeviceStatus();
        if (devs.size() == 0) {
            result.level = SummaryLevel.NONE;
        } else {
            int count = 0;
            int size = devs.size();
            for (int i = 0; i < size; i++) {
                AlarmDevice2 b = (AlarmDevice2) devs.get(i);
                if (b.isFlagged())
                    result.flagged = true;
                if (b.isActive() && (b.isArmed() || b.getArmTime() > 0)) {
                    count++;
                }
            }
            if (count == 0)
                result.level = SummaryLevel.NONE;
            else if (count == size)
                result.level = SummaryLevel.ALL;
            else
                result.level = SummaryLevel.SOME;
        }
        return result;
    }

    /**
     * Counts devices that are armed or have an arm time above 0, and sets flagged if any device is
     * flagged. For three devices with two armed, count 2 against size 3 gives SOME; an empty input
     * gives NONE.
     */
    private DeviceStatus buildSummary(ArrayList<Device> devs) {
        DeviceStatus result = new DeviceStatus();
        if (devs.size() == 0) {
            result.level = SummaryLevel.NONE;
        } else {
            int count = 0;
            int size = devs.size();
            for (int i = 0; i < size; i++) {
                AlarmDevice2 b = (AlarmDevice2) devs.get(i);
                if (b.isFlagged())
                    result.flagged = true;
                if (b.isArmed() || b.getArmTime() > 0) {
                    count++;
                }
            }
            if (count == 0)
                result.level = SummaryLevel.NONE;
            else if (count == size)
                result.level = SummaryLevel.ALL;
            else
                result.level = SummaryLevel.SOME;
        }
        return result;
    }


    /**
     * Checks the favorite list before the hidden list, so TO_ALARM wins whenever the favorite list
     * is non-empty, whatever the hidden list holds. ALARM is never returned here.
     */
    public AlarmState getAlarmState() {
        if (HomeCenterState.getInstance().getFavoriteDevices().size() > 0) {
            return AlarmState.TO_ALARM;
        } else if (HomeCenterState.getInstance().getHiddenDevices().size() > 0) {
            return AlarmState.TO_ARM;
        } else {
            return AlarmState.NONE;
        }
    }

    /**
     * Returns the largest getAlarmTime() in the favorite list. With an empty list, or times that
     * are all 0 or below, it returns 0. The Long comparison unboxes both values.
     */
    public Long getLatestAlarmTime() {
        Long latestAlarmTime = 0l;
        for (int i = 0; i < HomeCenterState.getInstance().getFavoriteDevices().size(); i++) {
            AlarmDevice2 d = HomeCenterState.getInstance().getFavoriteDevices().get(i);
            Long t = d.getAlarmTime();
            if (t > latestAlarmTime)
                latestAlarmTime = t;
        }
        return latestAlarmTime;
    }

    /**
     * The same maximum scan as getLatestAlarmTime, but over getArmTime() of the hidden list.
     */
    public Long getLatestArmTime() {
        Long latest = 0l;
        for (int i = 0; i < HomeCenterState.getInstance().getHiddenDevices().size(); i++) {
            AlarmDevice2 d = HomeCenterState.getInstance().getHiddenDevices().get(i);
            Long t = d.getArmTime();
            if (t > latest)
                latest = t;
        }
        return latest;
    }

    /**
     * Membership uses contains, and so depends on how the list's elements define equals. The
     * favorite list takes precedence over the hidden list.
     */
    public AlarmState getAlarmStateOf(Device device) {
        if (HomeCenterState.getInstance().getFavoriteDevices().contains(device)) {
            return AlarmState.TO_ALARM;
        } else if (HomeCenterState.getInstance().getHiddenDevices().contains(device)) {
            return AlarmState.TO_ARM;
        } else {
            return AlarmState.NONE;
        }
    }


    public boolean applyValue(Section room, Integer value) {
        return this.applyValue(room.devices, value);
    }

    public boolean applyValue(ArrayList<Device> devices, Integer value) {
        return this.applyValue(devices, value, 1);
    }

    public boolean applyMode(Section room, int mode) {
        return this.applyValue(room.devices, mode, 4);
    }


    /**
     * Matching devices that are not DeviceBase are skipped, yet they still count toward the
     * result. The return value therefore means that some device matched the code, not that a
     * device was changed. The same value goes to both setActive and setLevel.
     */
    public boolean applyValue(ArrayList<Device> devices, Integer value, int type) {
        ArrayList<Device> lights = filterByType(devices, type);
        for (int i = 0; i < lights.size(); i++)
            if (lights.get(i) instanceof DeviceBase) {
                DeviceBase light = (DeviceBase) lights.get(i);
                light.setActive(value);
                light.setLevel(value);
            }
        return lights.size() > 0;
    }

    /**
     * RgbwDevice is tested first, so such a device gets sendBrightness instead of setActive.
     * Returns true for any non-empty list, even if no device was touched.
     */
    public boolean applyValueToAll(ArrayList<Device> devices, Integer value) {
        for (int i = 0; i < devices.size(); i++) {
            Device d = devices.get(i);
            if (d instanceof RgbwDevice) {
                RgbwDevice light = (RgbwDevice) d;
                light.sendBrightness(value);
            } else if (d instanceof DeviceBase) {
                DeviceBase device = (DeviceBase) d;
                device.setActive(value);
            }
        }
        return devices.size() > 0;
    }


    /**
     * True only if at least one DeviceBase was disabled; other device classes are passed over.
     */
    public boolean disableAll(List<Device> devices) {
        boolean changed = false;
        for (int i = 0; i < devices.size(); i++) {
            Device d = devices.get(i);
            if (d instanceof DeviceBase) {
                DeviceBase device = (DeviceBase) d;
                device.setEnabled(false);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * The flag is set on every pass, even for devices that are not DeviceBase, so any non-empty
     * list returns true.
     */
    public boolean resetAll(List<Device> devices) {
        boolean changed = false;
        for (int i = 0; i < devices.size(); i++) {
            Device d = devices.get(i);
            if (d instanceof DeviceBase) {
                DeviceBase device = (DeviceBase) d;
                device.setActive(false);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * A null section gives 0. The count covers only matching devices whose getActiveCount() is
     * above 0, not every match.
     */
    public int countMatching(Section room, int type, boolean skipDisabled) {
        if (room == null) return 0;
        return countMatching(room.devices, type, skipDisabled);
    }

    /**
     * Counts over the entry stored under Integer.MAX_VALUE in getRoomsById; if that entry is
     * absent, the null check in countMatching yields 0.
     */
    public int countMatchingDevices(int type, boolean skipDisabled) {
        return countMatching(HomeCenterState.getInstance().getRoomsById().get(Integer.MAX_VALUE), type, skipDisabled);
    }

    public int countMatching(List<Device> devices, int type, boolean skipDisabled) {
        List<Device> l = filterByType(devices, type, skipDisabled);
        return countActive(l);
    }

    public int countActive(List<Device> devices) {
        int result = 0;
        for (int i = 0; i < devices.size(); i++) {
            Device d = devices.get(i);
            if (d.getActiveCount() > 0) {
                result++;
            }
        }
        return result;
    }

    /**
     * A link is kept only if its arm device id resolves to a DeviceBase and both its arm-state and
     * alarm-state device ids resolve to some device in getPluginsById. Links that fail are
     * dropped, and the input list is not changed.
     */
    public ArrayList<ArmDeviceInfo> filterValidLinks(ArrayList<ArmDeviceInfo> links) {
        ArrayList<ArmDeviceInfo> res = new ArrayList<>();
        for (ArmDeviceInfo armDeviceInfo : links) {
            if (HomeCenterState.getInstance().getPluginsById().get(armDeviceInfo.getArmDeviceId()) != null
                    && HomeCenterState.getInstance().getPluginsById().get(armDeviceInfo.getArmDeviceId()) instanceof DeviceBase
                    && HomeCenterState.getInstance().getPluginsById().get(armDeviceInfo.getArmStateDeviceId()) != null
                    && HomeCenterState.getInstance().getPluginsById().get(armDeviceInfo.getAlarmStateDeviceId()) != null

            )
                res.add(armDeviceInfo);

        }
        return res;
    }


    /**
     * Devices with null energy are skipped. The sum is rounded to the nearest whole number, so 1.4
     * and 2.3 give 3.7, which becomes 4.
     */
    public Long getTotalConsumption() {
        Double res = 0.0;
        SparseArray<Device> deviceList = HomeCenterState.getInstance().getPluginsById();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(deviceList.keyAt(i));
            if (device.getEnergy() != null) {
                res += device.getEnergy();
            }
        }
        return Math.round(res);
    }

    public AlarmDevice2 findPrimaryDevice(ArrayList<Device> devices) {
        return findPrimaryDevice(devices, false);
    }

    /**
     * Picks the AlarmDevice2 with the largest nonzero getLastTime(). Because the comparison is
     * strict, an equal time later in the list does not replace the earlier device. With onlyAlarm
     * set, a device must also pass code 10. When no time is above 0, the result is null.
     */
    public AlarmDevice2 findPrimaryDevice(ArrayList<Device> devices, boolean onlyAlarm) {
        AlarmDevice2 result = null;
        long lastTime = 0;
        for (Device device : devices) {
            boolean match = !onlyAlarm || matchesType(device, 10);
            if (device instanceof AlarmDevice2 && match) {
                AlarmDevice2 d = (AlarmDevice2) device;
                long time = d.getLastTime();
                if (time > lastTime && time != 0) {
                    result = d;
                    lastTime = time;
                }
            }
        }
        return result;
    }

    /**
     * Takes the devices that pass code 7 from getPlugins() and hands them to UiUtils.filterByClass
     * with GateDevice as the target class.
     */
    public List<GateDevice> getControlledDevices() {
        List<Device> dList = filterByType(HomeCenterState.getInstance().getPlugins(), 7);
        return UiUtils.filterByClass(dList, GateDevice.class);
    }

}
