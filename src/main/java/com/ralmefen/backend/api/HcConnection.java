/*
 * The app's connection to one Home Center's data. load reads the whole home in one batch (the
 * controller's info and location settings, sections, rooms, devices, scenes, weather, users, alarm
 * partitions and icons) and, once every part has arrived, puts it into HomeCenterState: sections
 * hold their rooms, rooms their devices and scenes, and the whole-home section holds every room.
 * sendEvents takes what the controller reports as changed (the refresh the PollingService reads,
 * or an event made in the app): it applies the changed properties to the device models and the
 * events (scene keys, weather, heating zones) and tells ApiManager's listeners which devices and
 * zones changed; a video gate's bell device that rang posts the gate's VideogateEvent.
 */
package com.ralmefen.backend.api;

import android.util.SparseArray;

import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.R;
import com.ralmefen.backend.api.connection.ConnectionSettings.ConnectionMode;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.events.EventTypes;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.ArmDeviceInfo;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.CentralSceneDevice;
import com.ralmefen.backend.model.ColorPreset;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.DefaultSettings;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.GateDevice;
import com.ralmefen.backend.model.IndexedColor;
import com.ralmefen.backend.model.KeyValue;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.model.SceneModel;
import com.ralmefen.backend.model.Section;
import com.ralmefen.backend.model.UserAccount;
import com.ralmefen.backend.model.Weather;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.HcDevicesRequest;
import com.ralmefen.dispatch.requests.AlarmScenesRequest;
import com.ralmefen.dispatch.requests.FavoriteColorsRequest;
import com.ralmefen.dispatch.requests.RgbProgramsRequest;
import com.ralmefen.dispatch.requests.IconsRequest;
import com.ralmefen.dispatch.requests.LocationSettingsRequest;
import com.ralmefen.dispatch.requests.PartitionsRequest;
import com.ralmefen.dispatch.requests.RoomsRequest;
import com.ralmefen.dispatch.requests.ScenesRequest;
import com.ralmefen.dispatch.requests.SectionsRequest;
import com.ralmefen.dispatch.requests.SettingsInfoRequest;
import com.ralmefen.dispatch.requests.UsersRequest;
import com.ralmefen.dispatch.requests.WeatherRequest;
import com.ralmefen.dispatch.results.IconsResult;
import com.ralmefen.dispatch.results.RoomsResult;
import com.ralmefen.dispatch.results.ScenesResult;
import com.ralmefen.dispatch.results.SectionsResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HcConnection implements HubConnection {

    private final RequestDispatcher dispatcher;

    public HcConnection(RequestDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sendRequests(List<ApiRequest<?, ?>> requests, HcSystem hcSystem) {
        for (ApiRequest request : requests) {
            dispatcher.dispatch(request.getRequest(), hcSystem, request.getCallback());
        }
    }

    @Override
    public void load(final HcSystem hcSystem, final ApiCallback<ApiResponse, ApiError> callback) {
        final HomeLoad home = new HomeLoad(hcSystem, callback);
        List<ApiRequest<?, ?>> requests = new ArrayList<>();
        requests.add(new ApiRequest<>(new SettingsInfoRequest(), home.<ControllerInfo>part(r -> home.info = r)));
        requests.add(new ApiRequest<>(new LocationSettingsRequest(), home.<DefaultSettings>part(r -> home.location = r)));
        requests.add(new ApiRequest<>(new SectionsRequest(), home.<SectionsResult>part(r -> home.sections = r)));
        requests.add(new ApiRequest<>(new RoomsRequest(), home.<RoomsResult>part(r -> home.rooms = r)));
        requests.add(new ApiRequest<>(new HcDevicesRequest(), home.<List<Device>>part(r -> home.devices = r)));
        requests.add(new ApiRequest<>(new ScenesRequest(), home.<ScenesResult>part(r -> home.scenes = r)));
        requests.add(new ApiRequest<>(new WeatherRequest(), home.<Weather>part(r -> home.weather = r)));
        requests.add(new ApiRequest<>(new UsersRequest(), home.<List<UserAccount>>part(r -> home.users = r)));
        requests.add(new ApiRequest<>(new PartitionsRequest(), home.<List<ArmDeviceInfo>>part(r -> home.partitions = r)));
        requests.add(new ApiRequest<>(new AlarmScenesRequest(), home.<List<SceneModel>>part(r -> home.alarmScenes = r)));
        requests.add(new ApiRequest<>(new RgbProgramsRequest(), home.<List<ColorPreset>>part(r -> home.rgbPrograms = r)));
        requests.add(new ApiRequest<>(new FavoriteColorsRequest(), home.<List<IndexedColor>>part(r -> home.favoriteColors = r)));
        requests.add(new ApiRequest<>(new IconsRequest(), home.<IconsResult>part(r -> home.icons = r)));
        home.expected = requests.size();
        sendRequests(requests, hcSystem);
    }

    /**
     * Takes an object shaped like a refresh reply ({"changes":[...],"events":[...]}, either part may
     * be missing), e.g. the release of a scene key made in the app.
     */
    @Override
    public void sendEvents(JSONObject refresh) {
        try {
            apply(toList(refresh.optJSONArray("changes")), toList(refresh.optJSONArray("events")));
        } catch (JSONException e) {
            BaseApplication.logException(e);
        }
    }

    /**
     * Applies the changes and events and tells the listeners.
     */
    private void apply(List<JSONObject> changes, List<JSONObject> events) {
        SparseArray<Device> devices = HomeCenterState.getInstance().getPluginsById();
        List<Integer> changedDevices = new ArrayList<>();
        List<Integer> changedZones = new ArrayList<>();
        for (JSONObject change : changes) {
            Device device = devices.get(change.optInt("id", -1));
            if (device == null) continue;
            boolean changed = false;
            Iterator<String> keys = change.keys();
            while (keys.hasNext()) {
                String property = keys.next();
                if (!"id".equals(property)) {
                    changed |= device.applyChange(property, change.optString(property));
                }
            }
            if (changed && !changedDevices.contains(device.getDeviceId())) changedDevices.add(device.getDeviceId());
            if (changed && change.has("value") && device.isOn()) ringGates(device.getDeviceId());
        }
        for (JSONObject event : events) {
            JSONObject data = event.optJSONObject("data");
            if (data == null) continue;
            String type = event.optString("type");
            if ("CentralSceneEvent".equals(type)) {
                Device device = devices.get(data.optInt("deviceId", -1));
                if (!(device instanceof CentralSceneDevice)) continue;
                int keyId = data.optInt("keyId", -1);
                // keyId -1 is the release the device reports itself after its timeout; its fields
                // are already cleared, the listeners only need to hear of it.
                if (keyId != -1) {
                    ((CentralSceneDevice) device).setKeyEvent(data.optString("keyAttribute"), keyId);
                }
                if (!changedDevices.contains(device.getDeviceId())) changedDevices.add(device.getDeviceId());
            } else if ("WeatherChangedEvent".equals(type)) {
                HomeCenterState.getInstance().getPanelState().update(data);
            } else if ("HeatingZoneChangedEvent".equals(type)) {
                changedZones.add(data.optInt("id"));
            }
        }
        sortAlarmDevices(HomeCenterState.getInstance());
        if (!changedDevices.isEmpty()) ApiManager.getInstance().notifyDevicesUpdated(changedDevices);
        if (!changedZones.isEmpty()) ApiManager.getInstance().notifyHeatingZonesUpdated(changedZones);
    }

    /**
     * A bell device that rang calls up the video gates it is paired with.
     */
    private static void ringGates(int bellId) {
        for (GateDevice gate : UiUtils.filterByClass(HomeCenterState.getInstance().getPlugins(), GateDevice.class)) {
            KeyValue bell = gate.findBellProperty();
            if (bell != null && bell.getKey() == bellId)
                BaseApplication.getEventBus().post(new EventTypes.VideogateEvent(String.valueOf(gate.getId())));
        }
    }

    /**
     * The alarm devices whose alarm is on go to the favourite list (the home is in alarm); those
     * still counting down to armed go to the hidden list.
     */
    static void sortAlarmDevices(HomeCenterState state) {
        ArrayList<AlarmDevice2> alarmed = new ArrayList<>();
        ArrayList<AlarmDevice2> arming = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (Device device : state.getPlugins()) {
            if (!(device instanceof AlarmDevice2)) continue;
            AlarmDevice2 alarmDevice = (AlarmDevice2) device;
            if (alarmDevice.isAlarmOn()) alarmed.add(alarmDevice);
            else if (!alarmDevice.isArmed() && alarmDevice.getArmTime() > now) arming.add(alarmDevice);
        }
        state.setFavoriteDevices(alarmed);
        state.setHiddenDevices(arming);
    }

    private static List<JSONObject> toList(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private interface Store<T> {
        void put(T result);
    }

    /**
     * Collects the parts of one load. The HTTP client delivers every reply on the main thread, so
     * the parts arrive one at a time; the first failure ends the load and later replies are
     * ignored.
     */
    private class HomeLoad {

        final HcSystem hcSystem;
        final ApiCallback<ApiResponse, ApiError> callback;
        int expected;
        int arrived;
        boolean failed;

        ControllerInfo info;
        DefaultSettings location;
        SectionsResult sections;
        RoomsResult rooms;
        List<Device> devices;
        ScenesResult scenes;
        Weather weather;
        List<UserAccount> users;
        List<ArmDeviceInfo> partitions;
        List<SceneModel> alarmScenes;
        List<ColorPreset> rgbPrograms;
        List<IndexedColor> favoriteColors;
        IconsResult icons;

        HomeLoad(HcSystem hcSystem, ApiCallback<ApiResponse, ApiError> callback) {
            this.hcSystem = hcSystem;
            this.callback = callback;
        }

        <T> ApiCallback<T, ApiError> part(final Store<T> store) {
            return new ApiCallback<T, ApiError>() {
                @Override
                public void onSuccess(T result) {
                    if (failed) return;
                    store.put(result);
                    if (++arrived == expected) {
                        fill();
                        callback.onSuccess(new ApiResponse(hcSystem,
                                hcSystem.isInRemote() ? ConnectionMode.REMOTE : ConnectionMode.LOCAL));
                    }
                }

                @Override
                public void onFailure(ApiError error) {
                    if (failed) return;
                    failed = true;
                    callback.onFailure(error);
                }
            };
        }

        private void fill() {
            HomeCenterState state = HomeCenterState.getInstance();
            state.reset();
            state.setSettings(info);
            state.setLocationState(location);
            state.setPanelState(weather);
            state.setUsers(users);
            state.setPartitions(partitions);
            // the alarm page lists the alarm scenes and the armable devices
            SparseArray<SceneModel> alarmScenesById = new SparseArray<>();
            for (SceneModel scene : alarmScenes) {
                alarmScenesById.put(scene.id, scene);
            }
            state.setEntriesById(alarmScenesById);
            state.setStatusMessages(rgbPrograms);
            state.setAlerts(favoriteColors);
            state.setIconSetsById(icons.getIcons());
            state.setColorIconsById(icons.getDeviceIcons());
            state.setIconsById(icons.getRoomIcons());

            // Devices and scenes of no known room go to the unassigned room (id 0).
            SparseArray<Room> roomsById = new SparseArray<>();
            Room unassigned = new Room(0, BaseApplication.getContext().getString(R.string.section_unassigned),
                    Integer.MAX_VALUE, 0, 0, 0, 0, 0, 0);
            roomsById.put(0, unassigned);
            for (Room room : rooms.getRooms()) {
                roomsById.put(room.getRoomId(), room);
            }

            SparseArray<Device> devicesById = new SparseArray<>();
            ArrayList<Device> plugins = new ArrayList<>();
            for (Device device : devices) {
                devicesById.put(device.getDeviceId(), device);
                plugins.add(device);
                roomOf(roomsById, device.getRoomId(), unassigned).devices.add(device);
                if (device instanceof Camera) state.getScenes().add((Camera) device);
            }

            SparseArray<Scene> scenesById = new SparseArray<>();
            for (Scene scene : scenes.getScenes()) {
                scenesById.put(scene.getSceneId(), scene);
                roomOf(roomsById, scene.getRoomId(), unassigned).scenes.add(scene);
            }

            // A room's section id is kept in the field getHeatingDeviceId reads.
            SparseArray<Section> sectionsById = sections.getSectionsById();
            Section wholeHome = sectionsById.get(Integer.MAX_VALUE);
            for (int i = 0; i < roomsById.size(); i++) {
                Room room = roomsById.valueAt(i);
                Section section = sectionsById.get(room.getHeatingDeviceId());
                if (section == null || section == wholeHome) section = sectionsById.get(0);
                // Cameras were parsed before the rooms were known: they take their room's section.
                for (Device device : room.devices) {
                    if (device instanceof Camera && ((Camera) device).sectionId == null) ((Camera) device).sectionId = section.getSectionId();
                }
                addRoom(section, room);
                addRoom(wholeHome, room);
            }

            ArrayList<Section> sectionList = new ArrayList<>();
            for (int i = 0; i < sectionsById.size(); i++) {
                sectionList.add(sectionsById.valueAt(i));
            }
            state.setRoomsById(sectionsById);
            state.setRooms(sectionList);
            state.setGroupsById(roomsById);
            state.setPluginsById(devicesById);
            state.setPlugins(plugins);
            sortAlarmDevices(state);
            ArrayList<Integer> armableIds = new ArrayList<>();
            for (Device device : plugins) {
                if (device instanceof AlarmDevice2 && ((AlarmDevice2) device).isArmable()) armableIds.add(device.getDeviceId());
            }
            state.setSelectedIds(armableIds);
            state.setSectionsById(scenesById);
            state.setSections(new ArrayList<>(scenes.getScenes()));
        }

        private Room roomOf(SparseArray<Room> roomsById, Integer roomId, Room unassigned) {
            Room room = roomId == null ? null : roomsById.get(roomId);
            return room != null ? room : unassigned;
        }

        private void addRoom(Section section, Room room) {
            section.rooms.add(room);
            section.devices.addAll(room.devices);
            section.scenes.addAll(room.scenes);
        }
    }
}
