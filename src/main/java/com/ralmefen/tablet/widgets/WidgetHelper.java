/*
 * Builds, stores and loads the lists of widgets shown on board pages, and decides which widgets
 * the current home center can actually fill. Pages are kept per widget type under one encrypted
 * preference, as a map from the hub key to a list of pages. Each page is a list of Widget objects.
 * The builders (buildPages, then createDevicePages, buildWidgetList and paginateCameras) create
 * candidate widgets in a fixed order. They keep only the ones that isWidgetAvailable accepts
 * against HomeCenterState, and then reverse each page. getWidgetSize and getItemsPerPage give the
 * slot arithmetic that the board and WidgetSlotView lay out with.
 */
package com.ralmefen.tablet.widgets;

import android.util.SparseArray;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.baseControls.ControlRange;
import com.ralmefen.backend.baseControls.ControlType;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.CameraImages;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.model.Section;
import com.ralmefen.tablet.customViews.WhatsUpWidget;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WidgetHelper {

    /**
     * Fetched once, when the class loads, from the service locator, and shared by every save and
     * load.
     */
    private static AppPrefs prefs = ServiceLocator.getInstance().getSharedCache();

    @Deprecated
    public static void saveWidgets(List<Widget> widgets) {

        // Read-modify-write: only this hub's entry is replaced, and the lists stored for other hub
        // keys are written back unchanged.
        String hcKey = HomeCenterState.getInstance().getSettings().getHcKey();
        HashMap<String, List<Widget>> result = loadWidgetMap();

        if (result == null) {
            result = new HashMap<>();
        }

        result.put(hcKey, widgets);

        String json = new GsonBuilder().create().toJson(result, new TypeToken<HashMap<String, List<Widget>>>(){}.getType());

        prefs.setEncryptedString("PREFS_HC_WIDGETS_LIST", json);
    }

    @Deprecated
    private static HashMap<String, List<Widget>> loadWidgetMap() {
        String json = prefs.getEncryptedString("PREFS_HC_WIDGETS_LIST", null);

        BaseApplication.ignoreObject("JSON: " + json);

        // A missing preference passes null as the json; the null checks below and in the callers
        // cover a null result.
        HashMap<String, List<Widget>> result = new GsonBuilder().create().fromJson(json, new TypeToken<HashMap<String, List<Widget>>>(){}.getType());

        if (result != null && result.size() > 0) {
            for (String key : result.keySet()) {
                BaseApplication.ignoreObject(key);
                for (final Widget w : result.get(key)) {
                    BaseApplication.ignoreObject("\t" + w.id + " " + w.deviceType);
                }
            }
        }

        return result;

    }

    /**
     * Each widget type has its own preference key, type.toString(), so saving one type never
     * touches another type's pages.
     */
    public static void saveWidgetPages(UiUtils.WidgetType type, List<List<Widget>> pages) {
        String hcKey = HomeCenterState.getInstance().getSettings().getHcKey();
        HashMap<String, List<List<Widget>>> result = loadWidgetPages(type);

        if (result == null) {
            result = new HashMap<>();
        }

        result.put(hcKey, pages);

        String json = new GsonBuilder().create().toJson(result, new TypeToken<HashMap<String, List<List<Widget>>>>(){}.getType());

        prefs.setEncryptedString(type.toString(), json);
    }

    /**
     * An unknown hub key gives an empty, mutable list; pages that are found are sorted in place
     * with Widget's own ordering before they are returned.
     */
    public static List<List<Widget>> getWidgetPages(UiUtils.WidgetType type) {
        String hcKey = HomeCenterState.getInstance().getSettings().getHcKey();
        List<List<Widget>> result = new ArrayList<>();

        HashMap<String, List<List<Widget>>> map = loadWidgetPages(type);

        if (map != null && map.get(hcKey) != null) {
            result = map.get(hcKey);
        }

        for (List<Widget> l : result) {
            Collections.sort(l);
        }

        return result;
    }

    private static HashMap<String, List<List<Widget>>> loadWidgetPages(UiUtils.WidgetType type) {
        String json = prefs.getEncryptedString(type.toString(), null);

        BaseApplication.ignoreObject("JSON: " + json);

        HashMap<String, List<List<Widget>>> result = new GsonBuilder().create().fromJson(json, new TypeToken<HashMap<String, List<List<Widget>>>>(){}.getType());

        if (result != null && result.size() > 0) {
            for (String key : result.keySet()) {
                BaseApplication.ignoreObject(key);
                for (final List<Widget> l : result.get(key)) {
                   BaseApplication.ignoreObject("\t PAGE:");
                    for (final Widget w : l) {
                        BaseApplication.ignoreObject("\t\t" + w.id + " " + w.deviceType);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Maps a control type to the integer code that the DeviceQuery calls matchesType, containsType
     * and filterByType expect; any type not listed gets 11.
     */
    public static int getTypeCode(ControlType controlType) {
        switch (controlType) {
            case LIGHT:
                return 26;
            case BLIND:
                return 4;
            case ALARM:
                return 10;
            case SENSOR:
                return 24;
            case SWITCH:
                return 25;
            case CLIMATE:
                return 30;
            case CAMERA:
                return 35;
            case SCENE:
                return 22;
            case DOORLOCK:
                return 32;
        }
        return 11;
    }

    /**
     * Builds the first page in fixed order: light, blind, alarm, then maybe a sensor. The "what's
     * up" widget is added last and is reversed to the front. For example, with idxs 4 and light,
     * blind and alarm all available, the sensor is tried. If it fits, rest is 0, so "what's up"
     * goes on a second page of its own, built from controlTypeOf(4). If only a light is available
     * and idxs is 5, rest is 4 and "what's up" shares the first page.
     */
    public static List<List<Widget>> createDevicePages(UiUtils.WidgetType type, int idxs, ControlRange range, Integer id) {
        DeviceQuery client = HomeCenterState.getInstance().getApiClient();
        List<Widget> first = new ArrayList<>();
        List<Widget> second = new ArrayList<>();

        Widget light = new Widget();
        light.id = id;
        light.range = range;
        light.deviceType = ControlType.LIGHT;
        // sortOrder is the widget's index before the reversal, and it is assigned even if the
        // widget is then rejected.
        light.sortOrder = first.size();

        if (isWidgetAvailable(light, client)) {
            first.add(light);
        }

        Widget blind = new Widget();
        blind.id = id;
        blind.range = range;
        blind.deviceType = ControlType.BLIND;
        blind.sortOrder = first.size();

        if (isWidgetAvailable(blind, client)) {
            first.add(blind);
        }

        Widget alarm = new Widget();
        alarm.id = id;
        alarm.range = range;
        alarm.deviceType = ControlType.ALARM;
        alarm.sortOrder = first.size();

        if (isWidgetAvailable(alarm, client)) {
            first.add(alarm);

            // The sensor is only tried after the alarm has been accepted: at idxs 4 it fills the
            // one slot left, and at idxs 5 it is added when at most one of light and blind came
            // before it.
            if ((idxs == 4 && first.size() == 3) || (idxs == 5 && first.size() < 3)) {
                Widget sensor = new Widget();
                sensor.id = id;
                sensor.range = range;
                sensor.deviceType = ControlType.SENSOR;
                sensor.sortOrder = first.size();

                if (isWidgetAvailable(sensor, client)) {
                    first.add(sensor);
                }
            }

        }

        Widget whatsup = new Widget();
        whatsup.id = id;
        whatsup.range = range;
        whatsup.sortOrder = first.size();

        // The "what's up" widget fills the remaining slots, or gets a page of its own if too few are left
        int rest = idxs - first.size();
        if (rest >= 2) {
            whatsup.deviceType = WhatsUpWidget.controlTypeOf(rest);
            first.add(whatsup);
        } else {
            whatsup.deviceType = WhatsUpWidget.controlTypeOf(idxs);
            second.add(whatsup);
        }

        Collections.reverse(first);

        List<List<Widget>> pages = new ArrayList<>();
        pages.add(first);
        if (second.size() > 0) {
            pages.add(second);
        }

        return pages;

    }

    /**
     * Fills up to idxs widgets in priority order: fixed categories first, then scenes, then
     * individual devices, and reverses the list before returning it. For example, with type HOME
     * and idxs 6, if light, blind, alarm, climate and sensor are all available, the first
     * available scene makes six. The list returned is then [scene, sensor, climate, alarm, blind,
     * light].
     */
    public static List<Widget> buildWidgetList(UiUtils.WidgetType type, int idxs, ControlRange range, Integer id) {
        DeviceQuery client = HomeCenterState.getInstance().getApiClient();
        List<Widget> result = new ArrayList<>();

        // ALARM boards put the alarm widget first; HOME boards add it after the blind.
        if (type == UiUtils.WidgetType.ALARM) {
            Widget alarm = new Widget();
            alarm.id = id;
            alarm.range = range;
            alarm.deviceType = ControlType.ALARM;
            alarm.sortOrder = result.size();

            if (isWidgetAvailable(alarm, client)) {
                result.add(alarm);
            }
        }

        Widget light = new Widget();
        light.id = id;
        light.range = range;
        light.deviceType = ControlType.LIGHT;
        light.sortOrder = result.size();

        if (isWidgetAvailable(light, client)) {
            result.add(light);
        }

        Widget blind = new Widget();
        blind.id = id;
        blind.range = range;
        blind.deviceType = ControlType.BLIND;
        blind.sortOrder = result.size();
        if (isWidgetAvailable(blind, client)) {
            result.add(blind);
        }

        if (type == UiUtils.WidgetType.HOME) {
            Widget alarm = new Widget();
            alarm.id = id;
            alarm.range = range;
            alarm.deviceType = ControlType.ALARM;
            alarm.sortOrder = result.size();

            if (isWidgetAvailable(alarm, client)) {
                result.add(alarm);
            }
        }

        Widget climate = new Widget();
        climate.id = id;
        climate.range = range;
        climate.deviceType = ControlType.CLIMATE;
        climate.sortOrder = result.size();
        if (isWidgetAvailable(climate, client)) {
            result.add(climate);
        }

        // Only an exact match with idxs ends the build early; otherwise the next source is tried.
        if (result.size() == idxs) {
            Collections.reverse(result);

            return result;
        }

        Widget sensor = new Widget();
        sensor.id = id;
        sensor.range = range;
        sensor.deviceType = ControlType.SENSOR;
        sensor.sortOrder = result.size();

        if (isWidgetAvailable(sensor, client)) {
            result.add(sensor);
        }

        // Room-range lists stop after the sensor and never fall through to scenes or single
        // devices.
        if (result.size() == idxs || range == ControlRange.ROOM) {
            Collections.reverse(result);

            return result;
        }

        SparseArray<Scene> scenes = HomeCenterState.getInstance().getSectionsById();

        if (scenes.size() > 0) {

            for (int i = 0; i < scenes.size(); i++) {
                final Scene s = scenes.valueAt(i);
                Widget scene = new Widget();
                scene.id = s.getSceneId();
                scene.range = ControlRange.SCENE;
                scene.deviceType = ControlType.SCENE;
                scene.sortOrder = result.size();
                // The size check keeps scenes from overflowing idxs, but the loop still visits
                // every entry.
                if (isWidgetAvailable(scene, client) && result.size() < idxs) {
                    result.add(scene);
                }
            }

        }

        if (result.size() == idxs) {
            Collections.reverse(result);

            return result;
        }

        SparseArray<Device> devices =  HomeCenterState.getInstance().getPluginsById();

        for (int i = 0; i < devices.size(); i++) {
            final Device d = devices.valueAt(i);
            Widget widget = new Widget();
            widget.id = d.getId();
            widget.range = ControlRange.DEVICE;
            widget.sortOrder = result.size();
            // The matchesType checks run in order and the first match wins; a non-dimmable device
            // that matches code 26 becomes a switch, and a device that matches none of the codes
            // is skipped.
            if (client.matchesType(d, 26)) {
                if (d.isNonDimmable()) {
                    widget.deviceType = ControlType.SWITCH;
                } else {
                    widget.deviceType = ControlType.LIGHT;
                }
            } else if (client.matchesType(d, 4)) {
                widget.deviceType = ControlType.BLIND;
            } else if (client.matchesType(d, 10)) {
                widget.deviceType = ControlType.ALARM;
            } else if (client.matchesType(d, 25)) {
                widget.deviceType = ControlType.SWITCH;
            } else if (client.matchesType(d, 31)) {
                widget.deviceType = ControlType.SWITCH;
            } else if (client.matchesType(d, 24)) {
                widget.deviceType = ControlType.SENSOR;
            } else {
                continue;
            }
            result.add(widget);

            if (result.size() == idxs) {
                break;
            }
        }

        Collections.reverse(result);

        return result;
    }

    /**
     * Each range is checked against a different lookup in HomeCenterState. Any exception,
     * including one thrown for a device id that is not found in getDeviceControlType, returns
     * false, so a bad widget is simply left out.
     */
    public static boolean isWidgetAvailable(final Widget widget, DeviceQuery client) {
        try {
            switch (widget.range) {
                case SCENE:
                    if (HomeCenterState.getInstance().getSectionsById().get(widget.id) != null) {
                        return true;
                    }
                    break;
                case DEVICE:
                    if (widget.deviceType == ControlType.CAMERA_4) {
                        boolean isCameraGrid = true;
                        // A four-camera grid is available only if every id in widget.ids is a
                        // known device; a single missing one fails the whole grid.
                        for (int deviceId : widget.ids) {
                            Device device = HomeCenterState.getInstance().getPluginsById().get(deviceId);
                            if (device == null) {
                                isCameraGrid = false;
                            }
                        }

                        return isCameraGrid;
                    } else if (widget.deviceType == ControlType.CAMERA) {
                        return CameraImages.findDevice(widget.id) != null;
                    }

                    return isDeviceWidgetAvailable(widget, client);
                case ROOM:
                    Room room = HomeCenterState.getInstance().getGroupsById().get(widget.id);

                    if (room != null) {
                        // A room climate widget needs the room's icon device or its thermostat to
                        // exist; any other type asks whether the room holds a device with that
                        // type code.
                        if (widget.deviceType == ControlType.CLIMATE) {
                            Device iconClimate = HomeCenterState.getInstance().getPluginsById().get(room.getIconDeviceId());
                            Device thermostatClimate = HomeCenterState.getInstance().getPluginsById().get(room.getThermostatId());

                            return iconClimate != null || thermostatClimate != null;

                        } else {
                            return HomeCenterState.getInstance().getApiClient().containsType(room, getTypeCode(widget.deviceType));
                        }
                    }
                    break;
                case SECTION:
                    Section section = HomeCenterState.getInstance().getRoomsById().get(widget.id);

                    if (section != null) {
                        return HomeCenterState.getInstance().getApiClient().containsType(section, getTypeCode(widget.deviceType));
                    }
                    break;
                case HOME:
                    // Home climate needs either the default thermostat or the default temperature
                    // sensor; other home types need at least one device that matches the type
                    // code.
                    if (widget.deviceType == ControlType.CLIMATE) {
                        Device one = HomeCenterState.getInstance().getPluginsById().get(HomeCenterState.getInstance().getLocationState().getDefaultThermostatId());
                        Device two = HomeCenterState.getInstance().getPluginsById().get(HomeCenterState.getInstance().getLocationState().getTemperature());
                        return (one != null || two != null);

                    }
                    return HomeCenterState.getInstance().getApiClient().filterByType(HomeCenterState.getInstance().getPluginsById(), getTypeCode(widget.deviceType)).size() > 0;

            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static boolean isDeviceWidgetAvailable(final Widget widget, DeviceQuery client) {
        Device device = HomeCenterState.getInstance().getPluginsById().get(widget.id);

        boolean mask = client.matchesType(device, getDeviceControlType(widget));

        return (device != null && mask);
    }

    /**
     * For a switch, the code changes to 31 when the device reports isAlternativeSwitch, so those
     * devices are checked against their own code.
     */
    private static int getDeviceControlType(final Widget widget) {
        int type = getTypeCode(widget.deviceType);

        Device device = HomeCenterState.getInstance().getPluginsById().get(widget.id);

        if (type == 25 && device.isAlternativeSwitch()) {
            return 31;
        }

        return type;
    }

    /**
     * Slot count per widget: cameras and camera grids take 2, WHATSUP_n takes n, and everything
     * else, including null, takes 1.
     */
    public static int getWidgetSize(Widget widget) {
        if (widget == null) {
            return 1;
        }

        if (widget.deviceType == ControlType.CAMERA || widget.deviceType == ControlType.CAMERA_4) {
            return 2;
        } else if (widget.deviceType == ControlType.WHATSUP_2) {
            return 2;
        } else if (widget.deviceType == ControlType.WHATSUP_3) {
            return 3;
        } else if (widget.deviceType == ControlType.WHATSUP_4) {
            return 4;
        } else if (widget.deviceType == ControlType.WHATSUP_5) {
            return 5;
        }

        return 1;
    }

    /**
     * Slot counts per page, chosen by screen size and board type; big screens fit more slots
     * except for room boards, which get 5.
     */
    public static int getItemsPerPage(UiUtils.WidgetType type) {
        if (UiUtils.getCachedScreenSize() == UiUtils.ScreenSize.BIG) {
            switch (type) {
                case ALARM:
                    return 6;
                case ROOM_DEVICES:
                case ROOM_CAMERAS:
                    return 5;
                default:
                    return 7;
            }
        } else {
            switch (type) {
                case ALARM:
                    return 4;
                case ROOM_DEVICES:
                case ROOM_CAMERAS:
                    return 4;
                default:
                    return 6;
            }
        }
    }

    /**
     * ALARM boards get a widget page plus camera pages, room boards get room-specific pages, and
     * HOME and every other type get a single widget page.
     */
    public static List<List<Widget>> buildPages(UiUtils.WidgetType type, int idxs, Room room) {
        switch (type) {
            case ALARM:
                return buildHomePages(type, idxs);
            case ROOM_DEVICES:
            case ROOM_CAMERAS:
                return buildRoomPages(type, idxs, room);
            case HOME:
            default:
                return buildHomeOnlyPage(type, idxs);
        }
    }

    public static List<List<Widget>> buildRoomPages(UiUtils.WidgetType type, int idxs, Room room) {
        List<List<Widget>> pages = new ArrayList<>();
        if (type == UiUtils.WidgetType.ROOM_DEVICES) {
            // The room's id is passed on as the widget id, so every widget on this page is checked
            // against that room.
            pages.addAll(createDevicePages(type, idxs, ControlRange.ROOM, room.getRoomId()));
        } else if (type == UiUtils.WidgetType.ROOM_CAMERAS) {
            BaseApplication.logDebug("camera WidgetHelper");
            ArrayList<Camera> rp = new ArrayList<>();
            ArrayList<Camera> cameras = HomeCenterState.getInstance().getScenes();

            for (int i = 0; i < cameras.size(); i++) {
                final Camera camera = cameras.get(i);

                // Keeps only the cameras listed in this room's devices, then orders them with
                // DeviceQuery.sortByOrder before paging.
                if (room.devices.contains(camera)) {
                    rp.add(camera);
                }
            }

            List<Camera> sortedCameras = (List<Camera>) DeviceQuery.sortByOrder((List) rp);

            pages.addAll(paginateCameras(sortedCameras, idxs));
        }

        return pages;
    }

    public static List<List<Widget>> buildHomePages(UiUtils.WidgetType type, int idxs) {
        List<List<Widget>> pages = new ArrayList<>();
        pages.add(buildWidgetList(type, idxs, ControlRange.HOME, 0));

        pages.addAll(paginateCameras(HomeCenterState.getInstance().getScenes(), idxs));

        return pages;
    }

    public static List<List<Widget>> buildHomeOnlyPage(UiUtils.WidgetType type, int idxs) {
        List<List<Widget>> pages = new ArrayList<>();
        pages.add(buildWidgetList(type, idxs, ControlRange.HOME, 0));

        return pages;
    }

    // Cameras go into four-camera tiles first, the remainder into single tiles; each tile takes two slots
    private static List<List<Widget>> paginateCameras(List<Camera> cams, int idxs) {
        // Each camera tile takes two slots, so a page holds idxs / 2 tiles; for example, idxs 6
        // gives 3 tiles per page.
        int perPage = idxs / 2;
        int count = cams.size();
        List<List<Widget>> result = new ArrayList<>();
        List<Widget> single = new ArrayList<>();

        Iterator<Camera> it = cams.iterator();

        // Groups of four cameras become CAMERA_4 tiles until fewer than four are left. For
        // example, with 10 cameras and perPage 3, the first page holds quad, quad and single. The
        // second page starts with the last single.
        while (count >= 4) {
            List<Integer> cameraIds = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                --count;
                final Camera camera = it.next();
                cameraIds.add(camera.getId());
            }

            Widget whatsUpSingle = new Widget();
            whatsUpSingle.ids = cameraIds;
            whatsUpSingle.deviceType = ControlType.CAMERA_4;
            whatsUpSingle.range = ControlRange.DEVICE;

            // A full page is reversed and stored before the new tile starts the next page.
            if (single.size() == perPage) {
                Collections.reverse(single);
                result.add(single);
                single = new ArrayList<>();
            }
            single.add(whatsUpSingle);

        }

        while (count > 0) {
            count--;

            final Camera camera = it.next();

            Widget whatsUpSingle = new Widget();
            whatsUpSingle.id = camera.getId();
            whatsUpSingle.deviceType = ControlType.CAMERA;
            whatsUpSingle.range = ControlRange.DEVICE;

            if (single.size() == perPage) {
                Collections.reverse(single);
                result.add(single);
                single = new ArrayList<>();
            }
            single.add(whatsUpSingle);
        }

        // The last page is reversed like the others, and it is added even when it is empty, so an
        // empty camera list still yields one empty page.
        Collections.reverse(single);
        result.add(single);

        return result;
    }

}
