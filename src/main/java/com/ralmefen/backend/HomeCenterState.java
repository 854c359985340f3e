/*
 * Process-wide store of loaded controller data. It holds settings, location and panel objects, and
 * id-keyed SparseArrays and lists of rooms, groups, plugins, sections, icons and widgets. It also
 * keeps selections and an API client. getInstance lazily creates the one shared instance, and most
 * members are getters and setters that hand out and store live references. reset replaces most
 * collections with empty ones after letting Refreshable plugins refresh. isHomeCenterEmpty decides
 * from plugin, group and room counts whether anything has been set up.
 */
package com.ralmefen.backend;

import android.util.SparseArray;

import com.ralmefen.backend.api.DeviceQuery;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.icons.device.IconPack;
import com.ralmefen.backend.icons.device.IconSet;
import com.ralmefen.backend.model.Alarm;
import com.ralmefen.backend.model.AlarmDevice2;
import com.ralmefen.backend.model.ArmDeviceInfo;
import com.ralmefen.backend.model.BinarySwitchDevice;
import com.ralmefen.backend.model.Camera;
import com.ralmefen.backend.model.ColorPreset;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.DefaultSettings;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.IndexedColor;
import com.ralmefen.backend.model.Refreshable;
import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.backend.model.SceneModel;
import com.ralmefen.backend.model.Section;
import com.ralmefen.backend.model.Tagged;
import com.ralmefen.backend.model.UserAccount;
import com.ralmefen.backend.model.Weather;
import com.ralmefen.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A place which keep variables with most important data about home center and
 * loaded state (sections, room, plugins, lite widgets etc);
 */
public class HomeCenterState {
	/**
	 * Created on the first getInstance call and never cleared; reset empties its contents rather
	 * than replacing it.
	 */
	private static HomeCenterState instance;
	/**
	 * configState and panelState start as empty objects and reset rebuilds them. locationState
	 * starts the same way but keeps its value across reset.
	 */
	private ControllerInfo configState = new ControllerInfo();
	private DefaultSettings locationState = new DefaultSettings();
	private Weather panelState = new Weather();

	/**
	 * hasManyRooms counts the entries of this array.
	 */
	private SparseArray<Section> roomsById = new SparseArray<Section>();
	/**
	 * All groups of devices
	 */
	private SparseArray<Room> groupsById = new SparseArray<Room>();
	/**
	 * Read by releaseResources, and through a clone by getNonWeatherPlugins.
	 */
	private SparseArray<Device> pluginsById = new SparseArray<Device>();
	private ArrayList<Section> rooms = new ArrayList<Section>();
	private ArrayList<Device> plugins = new ArrayList<Device>();
	/**
	 * profiles, alarms and scenes have no setters, so callers fill the returned lists. reset swaps
	 * in new lists, so references taken before a reset stop reflecting the state.
	 */
	private ArrayList<BinarySwitchDevice> profiles = new ArrayList<BinarySwitchDevice>();
	private ArrayList<Alarm> alarms = new ArrayList<Alarm>();
	private ArrayList<Camera> scenes = new ArrayList<Camera>();
	private SparseArray<Scene> sectionsById = new SparseArray<Scene>();
	private List<Scene> sections = new ArrayList<Scene>();
	private SparseArray<IconDevice> colorIconsById = new SparseArray<IconDevice>();
	private SparseArray<Icon> iconsById = new SparseArray<Icon>();
	private SparseArray<IconSet> iconSetsById = new SparseArray<IconSet>();
	private SparseArray<IconPack> iconPacksById = new SparseArray<IconPack>();
	private List<IndexedColor> alerts = new ArrayList<IndexedColor>();
	private List<ColorPreset> statusMessages = new ArrayList<ColorPreset>();
	private SparseArray<Tagged> widgetsById = new SparseArray<Tagged>();
	private List<UserAccount> users = new ArrayList<UserAccount>();
	private List<ArmDeviceInfo> partitions = new ArrayList<ArmDeviceInfo>();

	/**
	 * reset leaves these untouched; entriesById and selectedIds start null, the alarm lists empty.
	 * pendingIds, translations, locationState and apiClient also survive a reset.
	 */
	private SparseArray<SceneModel> entriesById;
	private ArrayList<Integer> selectedIds;
	private List<Integer> pendingIds = new ArrayList<Integer>();
	private ArrayList<AlarmDevice2> favoriteDevices = new ArrayList<AlarmDevice2>();
	private ArrayList<AlarmDevice2> hiddenDevices = new ArrayList<AlarmDevice2>();
	private DeviceQuery apiClient;

	private Map<String, String> translations = new HashMap<String, String>();


	/**
	 * Returns the live map; changes made by any caller are seen by every user of the singleton.
	 */
	public Map<String, String> getTranslations() {
		return translations;
	}

	/**
	 * No setter exists; callers add and remove ids on this list directly.
	 */
	public List<Integer> getPendingIds() {
		return pendingIds;
	}

	public SparseArray<SceneModel> getEntriesById() {
		return entriesById;
	}

	public void setEntriesById(SparseArray<SceneModel> entriesById) {
		this.entriesById = entriesById;
	}

	public ArrayList<Integer> getSelectedIds() {
		return selectedIds;
	}

	public void setSelectedIds(ArrayList<Integer> selectedIds) {
		this.selectedIds = selectedIds;
	}

	public ArrayList<AlarmDevice2> getFavoriteDevices() {
		return favoriteDevices;
	}

	public void setFavoriteDevices(ArrayList<AlarmDevice2> favoriteDevices) {
		this.favoriteDevices = favoriteDevices;
	}

	public ArrayList<AlarmDevice2> getHiddenDevices() {
		return hiddenDevices;
	}

	public void setHiddenDevices(ArrayList<AlarmDevice2> hiddenDevices) {
		this.hiddenDevices = hiddenDevices;
	}


	public List<IndexedColor> getAlerts() {
		return this.alerts;
	}

	public void setAlerts(List<IndexedColor> alerts) {
		this.alerts = alerts;
	}

	public List<ColorPreset> getStatusMessages() {
		return this.statusMessages;
	}

	public void setStatusMessages(List<ColorPreset> statusMessages) {
		this.statusMessages = statusMessages;
	}

	public ControllerInfo getSettings() {
		return configState;
	}

	public void setSettings(ControllerInfo configState) {
		this.configState = configState;
	}

	public DefaultSettings getLocationState() {
		return locationState;
	}

	public void setLocationState(DefaultSettings locationState) {
		this.locationState = locationState;
	}

	public Weather getPanelState() {
		return this.panelState;
	}

	public void setPanelState(Weather panelState) {
		this.panelState = panelState;
	}

	public DeviceQuery getApiClient() {
		return this.apiClient;
	}

	public void setApiClient(DeviceQuery apiClient) {
		this.apiClient = apiClient;
	}

	public ArrayList<Section> getRooms() {
		return this.rooms;
	}

	/**
	 * Setters store the given reference without copying, so later changes to the caller's
	 * collection show up here.
	 */
	public void setRooms(ArrayList<Section> rooms) {
		this.rooms = rooms;
	}

	public ArrayList<Device> getPlugins() {
		return this.plugins;
	}

	public void setPlugins(ArrayList<Device> plugins) {
		this.plugins = plugins;
	}

	public ArrayList<BinarySwitchDevice> getProfiles() {
		return this.profiles;
	}

	public ArrayList<Alarm> getAlarms() {
		return this.alarms;
	}

	public ArrayList<Camera> getScenes() {
		return this.scenes;
	}

	public SparseArray<Scene> getSectionsById() {
		return this.sectionsById;
	}

	public void setSectionsById(SparseArray<Scene> sectionsById) {
		this.sectionsById = sectionsById;
	}

	public List<Scene> getSections() {
		return this.sections;
	}

	public void setSections(List<Scene> sections) {
		this.sections = sections;
	}

	public SparseArray<IconDevice> getColorIconsById() {
		return this.colorIconsById;
	}

	public void setColorIconsById(SparseArray<IconDevice> colorIconsById) {
		this.colorIconsById = colorIconsById;
	}

	public SparseArray<Icon> getIconsById() {
		return this.iconsById;
	}

	public void setIconsById(SparseArray<Icon> iconsById) {
		this.iconsById = iconsById;
	}

	public SparseArray<IconSet> getIconSetsById() {
		return this.iconSetsById;
	}

	public void setIconSetsById(SparseArray<IconSet> iconSetsById) {
		this.iconSetsById = iconSetsById;
	}

	public SparseArray<IconPack> getIconPacksById() {
		return this.iconPacksById;
	}

	public void setIconPacksById(SparseArray<IconPack> iconPacksById) {
		this.iconPacksById = iconPacksById;

	}

	public List<UserAccount> getUsers() {
		return users;
	}

	public void setUsers(List<UserAccount> users) {
		this.users = users;
	}

	/**
	 * The alarm partitions with the devices that arm them and report their state.
	 */
	public List<ArmDeviceInfo> getPartitions() {
		return partitions;
	}

	public void setPartitions(List<ArmDeviceInfo> partitions) {
		this.partitions = partitions;
	}

	public SparseArray<Tagged> getWidgetsById() {
		return this.widgetsById;
	}

	public void setWidgetsById(SparseArray<Tagged> widgetsById) {
		this.widgetsById = widgetsById;
	}

	/**
	 * releaseResources must run first because it reads pluginsById, which is replaced a few lines
	 * further down.
	 */
	public void reset() {
		releaseResources();

		this.configState = new ControllerInfo();
		this.panelState = new Weather();

		this.roomsById = new SparseArray<Section>();
		this.groupsById = new SparseArray<Room>();
		this.pluginsById = new SparseArray<Device>();
		this.rooms = new ArrayList<Section>();
		this.plugins = new ArrayList<Device>();
		this.profiles = new ArrayList<BinarySwitchDevice>();
		this.alarms = new ArrayList<Alarm>();
		this.scenes = new ArrayList<Camera>();
		this.sectionsById = new SparseArray<Scene>();
		this.sections = new ArrayList<Scene>();
		this.colorIconsById = new SparseArray<IconDevice>();
		this.iconsById = new SparseArray<Icon>();
		this.iconSetsById = new SparseArray<IconSet>();
		this.iconPacksById = new SparseArray<IconPack>();
		this.alerts = new ArrayList<IndexedColor>();
		this.statusMessages = new ArrayList<ColorPreset>();
		this.widgetsById = new SparseArray<Tagged>();
		this.users = new ArrayList<UserAccount>();
		this.partitions = new ArrayList<ArmDeviceInfo>();
	}

	/**
	 * Calls refresh() on every plugin that is Refreshable before the state is cleared.
	 */
	private void releaseResources() {
		SparseArray<Device> plugins = getPluginsById();
		for (int i = 0, n = plugins.size(); i < n; i++) {
			Object plugin = plugins.valueAt(i);

			// Entries that do not implement Refreshable are skipped.
			if (plugin instanceof Refreshable) {
				((Refreshable) plugin).refresh();
			}
		}
	}

	public Integer[] getGroupIds() {
		SparseArray<Room> listOfGroups = getGroupsById();
		ArrayList<Integer> idArray = new ArrayList<Integer>();

		// Visits groups in ascending key order, which SparseArray keeps. Each entry contributes
		// group.getRoomId(), not its key. For groups stored under keys 3 and 7, the array holds their
		// two room ids in that order.
		for (int i = 0; i < listOfGroups.size(); i++) {
			int key = listOfGroups.keyAt(i);
			Room group = listOfGroups.get(key);
			idArray.add(group.getRoomId());
		}

		// Because the array is sized to the list, toArray fills it in place and returns it.
		Integer[] idArrayToReturn = new Integer[idArray.size()];
		return idArray.toArray(idArrayToReturn);
	}

	public SparseArray<Room> getGroupsById() {
		return groupsById;
	}

	public void setGroupsById(SparseArray<Room> groupsById) {
		this.groupsById = groupsById;
	}

	public boolean isHomeCenterEmpty() {
		Logger.log("isHcEmpty " + hasPluginsExcludingWeather() + " | " + hasMultipleGroups() + " | " + hasManyRooms());
		// The state counts as empty only when it has no non-weather plugin, at most one group and
		// at most two rooms. One group, two rooms and only a weather plugin give true; adding a
		// third room gives false. Each check runs twice, once for the log line.
		return !(hasPluginsExcludingWeather() || hasMultipleGroups() || hasManyRooms());
	}

	private boolean hasPluginsExcludingWeather() {
		List<Device> pluginList = getNonWeatherPlugins();
		if (pluginList.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	private boolean hasMultipleGroups() {
		// Reads the singleton rather than this object, as hasManyRooms and getNonWeatherPlugins
		// also do.
		HomeCenterState state = getInstance();
		SparseArray<Room> groups = state.getGroupsById();
		return groups.size() > 1;
	}

	private boolean hasManyRooms() {
		HomeCenterState state = getInstance();
		return state.getRoomsById().size() > 2;
	}

	private List<Device> getNonWeatherPlugins() {
		// Works on a clone of the plugin map, so removing weather plugins from the list leaves the
		// stored map unchanged.
		List<Device> pluginList = UiUtils.toList(getInstance().getPluginsById().clone());
		Iterator<Device> it = pluginList.iterator();
		while (it.hasNext()) {
			Device plugin = it.next();
			// Only an exact type match on com.ralmefen.weather is removed; every other type stays.
			if (plugin.getType().equals("com.ralmefen.weather")) {
				it.remove();
				Logger.log("removing weather plugin " + plugin);
			}
		}

		Logger.log("remove weather devices: " + pluginList.size() + " items: " + pluginList);
		return pluginList;
	}

	public static HomeCenterState getInstance() {
		if (instance == null) {
			instance = new HomeCenterState();
		}
		return instance;
	}

	public SparseArray<Section> getRoomsById() {
		return this.roomsById;
	}

	public void setRoomsById(SparseArray<Section> roomsById) {
		this.roomsById = roomsById;
	}

	public SparseArray<Device> getPluginsById() {
		return this.pluginsById;
	}

	/**
	 * The map stored here is the one releaseResources walks, so plugins set through this method
	 * are the ones refreshed on reset.
	 */
	public void setPluginsById(SparseArray<Device> pluginsById) {
		this.pluginsById = pluginsById;
	}

	public void moveDevice(Device device, int fromGroup, int toGroup) {
		// Both group ids must exist in groupsById; otherwise get returns null and this line or the
		// removal throws. The device is added to the target, given the new room id, then removed
		// from the source.
		getGroupsById().get(toGroup).getDevices().add(device);
		device.setRoomId(toGroup);
		getGroupsById().get(fromGroup).getDevices().remove(device);
	}
}
