/*
 * Resolves, downloads and displays device icons for the Home Center. parseDevices turns the
 * controller's icon list into IconDevice entries keyed by id. downloadImages walks those entries,
 * derives every file name a set can need from its device type, and queues the ones not yet saved
 * under devices/<set>. At display time getDeviceIcon picks a source in order: a type-named file
 * when the parent device uses its type icon, then the numbered icon set (bundled resource, big
 * then normal, then the downloaded PNG), then a built-in default chosen from type and value.
 * listIconNames decides what is downloaded and buildFileName decides what is looked up, so the
 * names they build must agree.
 */
package com.ralmefen.backend.icons.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;
import android.widget.ImageView;

import com.ralmefen.backend.AppResources;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.helpers.StorageHelper;
import com.ralmefen.backend.model.Barrier;
import com.ralmefen.backend.model.BinarySwitchDevice;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.DeviceType;
import com.ralmefen.backend.icons.IconDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An icon-set entry pairing a device type with the set whose files draw it; the id and name are
 * handed to IconItem.
 */
public class IconDevice extends IconItem {

	/**
	 * When built by parseDevices this already holds the result of DeviceType.resolveType, not the
	 * raw JSON string.
	 */
	private String deviceType;
	/**
	 * Used as the remote folder name, as the local devices/ subfolder name, and as the prefix of
	 * most file names in the set.
	 */
	private String iconSetName;

	public IconDevice(Integer id, String name, String deviceType, String iconSetName) {
		super(id, name);
		this.deviceType = deviceType;
		this.iconSetName = iconSetName;
	}

	/**
	 * Each element must be an object with id, deviceType and iconSetName, or getInt/getString
	 * throw JSONException. The entry name is always empty, and an empty array yields an empty map.
	 */
	public static SparseArray<IconDevice> parseDevices(JSONArray array)
			throws JSONException {
		SparseArray<IconDevice> entries = new SparseArray<IconDevice>();
		for (int i = 0; i < array.length(); i++) {
			// A non-object element fails here with ClassCastException rather than JSONException.
			JSONObject entryObj = (JSONObject) array.get(i);
			IconDevice entry = new IconDevice(entryObj.getInt("id"), "",
					entryObj.getString("deviceType"),
					entryObj.getString("iconSetName"));

			// Normalising the type here lets the name builders compare it against the Device
			// constants directly.
			entry.deviceType = DeviceType.resolveType(entry.deviceType);

			// append is cheapest for ascending ids; for an id not above the last key it falls back
			// to put, so a duplicate id keeps the later entry.
			entries.append(entry.getId(), entry);

			BaseApplication.logIcons(entry.getId() + " "
					+ entry.getIconSetName());
		}
		return entries;
	}

	public String getIconSetName() {
		return iconSetName;
	}

	/**
	 * Builds, without downloading anything, the list of set files still missing on disk for every
	 * known icon entry. onlyTypes holds extensionless names to skip.
	 */
	public static ArrayList<IconDownload> downloadImages(Context context,
			List<String> onlyTypes) {

		BaseApplication.logIcons("DEVICE downloadImages");

		// Base of the remote layout <hc>/ralmefen/icons/<set>/<name>.png.
		String url = HcSystemManager.getActiveHcSystem().getHc() + "/ralmefen/icons/";
		BaseApplication.logIcons(url);

		ArrayList<IconDownload> downloadList = new ArrayList<>();

		SparseArray<IconDevice> devicesById = HomeCenterState.getInstance()
				.getColorIconsById();

		for (int i = 0; i < devicesById.size(); i++) {
			IconDevice device = devicesById.get(devicesById.keyAt(i));
			String devicesSetName = device.getIconSetName();

			File imageFilesFolder = getIconFile(devicesSetName, context);
			BaseApplication.logIconsConversion("downloadList: ]" + imageFilesFolder.getName() + "[");

			// Saved names carry the .png extension, which is why the extension is appended before
			// the contains check below.
			ArrayList<String> allSavedFiles = StorageHelper
					.listFileNames(imageFilesFolder);

			// all file names of the set, because all of them need to be downloaded
			ArrayList<String> fileNames = listIconNames(devicesSetName,
					device.getDeviceType());

			BaseApplication.logIcons(device.getDeviceType());

			for (String fileName : fileNames) {

				// don't add to download list types which we already have or dont need
				// them
				if (onlyTypes.contains(fileName))
					continue;

				// file names in HC are with extension
				fileName += ".png";

				// For a dimmer set "<set>", value file "<set>10" becomes "<set>10.png" fetched
				// from .../icons/<set>/<set>10.png.
				String sourceURL = url + devicesSetName + "/" + fileName;

				// check if we saved file previously
				if (!allSavedFiles.contains(fileName)) {
					BaseApplication.logIcons("DOWNLOAD" + fileName);
					// The download entry carries the target folder, the file name with extension
					// and the source URL. Files already on disk are never queued again.
					downloadList.add(new IconDownload(imageFilesFolder, fileName, sourceURL));
				}
			}

		}
		return downloadList;
	}

	/**
	 * Gives <storage dir for the current HC serial>/devices/<set>, the same folder buildIconFile reads
	 * from for non-virtual types.
	 */
	public static File getIconFile(String devicesSetName, Context context) {
		File imageFilesFolder = new File(
				StorageHelper.getHcFile(context, HomeCenterState.getInstance().getSettings().getSerialNumber())
						.getPath() + "/devices/" + devicesSetName);
		BaseApplication.logIcons("path: " + imageFilesFolder.getPath());
		return imageFilesFolder;
	}

	/**
	 * Lists every extensionless file name a set can need for a type, mirroring the values
	 * buildFileName can produce for that type. The type is resolved again, so raw or resolved
	 * names both work.
	 */
	private static ArrayList<String> listIconNames(String devicesSetName,
			String type) {

		ArrayList<String> fileNames = new ArrayList<>();

		String deviceType = DeviceType.resolveType(type);

		if (deviceType.equals(Device.BINARY_LIGHT)
				|| deviceType.equals(Device.MOTION_SENSOR)
				|| deviceType.equals(Device.RALMEFEN_MOTION_SENSOR)
				|| deviceType.equals(Device.DOOR_SENSOR)
				|| deviceType.equals(Device.FLOOD_SENSOR)
				|| deviceType.equals(Device.WINDOW_SENSOR)
				|| deviceType.equals(Device.SMOKE_SENSOR)
				|| deviceType.equals("com.ralmefen.seismometer")
				|| deviceType.equals(Device.BINARY_SENSOR)) {
			// Two-state sensors and binary lights use 0 and 100, matching buildFileName's value <
			// 1 split.
			fileNames.add(devicesSetName + "0");
			fileNames.add(devicesSetName + "100");

		} else if (deviceType.equals(Device.BINARY_SWITCH)
				|| deviceType.equals(Device.RALMEFEN_BINARY_SWITCH)
				|| deviceType.equals(Device.WALL_PLUG)
				|| deviceType.equals(Device.RALMEFEN_WALL_PLUG)) {
			// Switches and wall plugs use 0 and 255, matching buildFileName's nonzero-to-255
			// mapping.
			fileNames.add(devicesSetName + "0");
			fileNames.add(devicesSetName + "255");

		} else if (deviceType.equals(Device.DIMMABLE_LIGHT)
				|| deviceType.equals(Device.MULTILEVEL_SWITCH)) {
			// Eleven names, <set>0 through <set>100 in steps of 10, covering every bucket
			// buildFileName rounds a dimmer value into.
			for (int i = 0; i <= 100; i += 10) {
				fileNames.add(devicesSetName + i);
			}
		} else if (deviceType.equals("thermostat")
				|| deviceType.equals("thermostat_setpoint")
				|| deviceType.equals("com.ralmefen.thermostatDanfoss")
				|| deviceType.equals(Device.RALMEFEN_SETPOINT)) {
			fileNames.add(devicesSetName + "0");

			// Twenty-six names: <set>0 plus <set>4 through <set>28, the Celsius range
			// buildFileName clamps setpoints to.
			for (int i = 4; i <= 28; i++) {
				fileNames.add(devicesSetName + i);
			}
		} else if (deviceType.equals("com.ralmefen.barrier")) {
			// Barrier names carry no set prefix, so they are fetched from inside the set folder
			// under these fixed names, which is where setBarrierIcon looks for them.
			fileNames.add("barrierOpen");
			fileNames.add("barrierOpening");
			fileNames.add("barrierClosed");
			fileNames.add("barrierClosing");
			fileNames.add("barrierUnknown");
		} else if (deviceType.equals("com.ralmefen.FGCD001")) {
			// For this type, three status names with hyphenated suffixes are listed, which
			// buildFileName picks from the status value.
			fileNames.add(devicesSetName + "-healthy");
			fileNames.add(devicesSetName + "-moderate");
			fileNames.add(devicesSetName + "-alarm");
		} else {
			BaseApplication.logIcons("ELSE: " + devicesSetName);
			// Any other type needs only the bare set name, as buildFileName returns for types it
			// does not extend.
			fileNames.add(devicesSetName);
		}

		return fileNames;
	}

	public String getDeviceType() {
		return deviceType;
	}

	/**
	 * Maps the plug colour to a bundled drawable, plug0 through plug8; "off" and the empty string
	 * both give plug0.
	 */
	public static void setPlugIcon(Context context, BinarySwitchDevice device,
			ImageView iconOnOff) {

		String plugColor = device.getPlugColor();
		String fileName = null;
		if (plugColor.equals("white")) {
			fileName = "plug1";
		} else if (plugColor.equals("cyan")) {
			fileName = "plug2";
		} else if (plugColor.equals("green")) {
			fileName = "plug3";
		} else if (plugColor.equals("yellow")) {
			fileName = "plug4";
		} else if (plugColor.equals("orange")) {
			fileName = "plug5";
		} else if (plugColor.equals("red")) {
			fileName = "plug6";
		} else if (plugColor.equals("magenta")) {
			fileName = "plug7";
		} else if (plugColor.equals("blue")) {
			fileName = "plug8";
		} else if (plugColor.equals("alarm")) {
			// The alarm state shows an animation instead of a still image. The cast assumes the
			// resource inflates to an AnimationDrawable, and start is needed because it does not
			// run by itself.
			iconOnOff.setImageResource(AppResources.Drawables.plug_animation);
			AnimationDrawable frameAnimation = (AnimationDrawable) iconOnOff
					.getDrawable();
			frameAnimation.start();
		} else if (plugColor.equals("off")
				|| plugColor.equals("")) {
			fileName = "plug0";
		}

		// A colour matching no branch leaves fileName null, so the view keeps whatever image it
		// had.
		if (fileName != null) {
			iconOnOff.setImageResource(StorageHelper.getDrawableId(context, fileName));
		}

	}

	/**
	 * Chooses a bundled scene-controller image from the last button event. Any unlisted value,
	 * including an unknown press count, falls back to the plain unit image.
	 */
	public static void setSceneControllerIcon(String buttonValue,
			ImageView buttonIconImageView) {

		Integer drawableId;

		switch (buttonValue) {
		case "Pressed":
			drawableId = AppResources.Drawables.scenecontroller_unit_1x;
			break;
		case "Pressed2":
			drawableId = AppResources.Drawables.scenecontroller_unit_2x;
			break;
		case "Pressed3":
			drawableId = AppResources.Drawables.scenecontroller_unit_3x;
			break;
		case "Pressed4":
			drawableId = AppResources.Drawables.scenecontroller_unit_4x;
			break;
		case "Pressed5":
			drawableId = AppResources.Drawables.scenecontroller_unit_5x;
			break;
		case "HeldDown":
			drawableId = AppResources.Drawables.scenecontroller_unit_held;
			break;
		case "Released":
			drawableId = AppResources.Drawables.scenecontroller_unit_relese;
			break;
		default:
			drawableId = AppResources.Drawables.scenecontroller_unit;
			break;
		}

		buttonIconImageView.setImageResource(drawableId);
	}

	/**
	 * Maps the barrier state to one of five names, any unrecognised state becoming barrierUnknown.
	 * It tries a bundled resource first, then the downloaded file, then the nieznane resource.
	 */
	public static void setBarrierIcon(Barrier device, ImageView iconOnOff) {

		String state = device.getBarrierState();
		String fileName = null;

		switch (state) {
		case "Open":
			fileName = "barrierOpen";
			break;
		case "Opening":
			fileName = "barrierOpening";
			break;
		case "Closed":
			fileName = "barrierClosed";
			break;
		case "Closing":
			fileName = "barrierClosing";
			break;
		default:
			fileName = "barrierUnknown";
			break;
		}

		int id = StorageHelper.getDrawableId(BaseApplication.getContext(),
				fileName);

		// A positive id is taken as a bundled drawable found by name.
		if (id > 0) {
			iconOnOff.setImageResource(id);
		} else { // try to load from storage
			// The folder is "barrier" (not virtual_device) and the type is the device's set name,
			// so this resolves to devices/<set>/<fileName>.png, the folder downloadImages fills.
			IconItem icon = findIconItem(device.getIconId(), "barrier");
			File file = getIconBaseNameFile("barrier", BaseApplication.getContext(), fileName,
					icon != null ? ((IconDevice) icon).getIconSetName() : "barrier");

			// get drawable from a file
			Drawable drawable = loadDrawable(file);

			if (drawable == null) {
				iconOnOff.setImageResource(AppResources.Drawables.nieznane);
			} else {
				iconOnOff.setImageDrawable(drawable);
			}
		}
	}

	/**
	 * Currently a plain delegate to buildIconFile with the same arguments.
	 */
	private static File getIconBaseNameFile(String folderName, Context context, String fileName, String type) {
		File file = buildIconFile(folderName, context, fileName, type);
		return file;
	}

	/**
	 * Returns null either when createFromPath cannot decode or find the file, or when it throws.
	 * Exceptions are only logged, so callers must handle null.
	 */
	private static Drawable loadDrawable(File file) {
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromPath(file.getPath());
			BaseApplication.logIcons("DRAWABLE from storage: " + file);
		} catch (Exception e) {
			BaseApplication.logException(e);
		}
		return drawable;
	}

	/**
	 * virtual_device icons live flat in virtualDevices/<name>.png; every other icon lives in
	 * devices/<type>/<name>.png, where callers pass the set name as type.
	 */
	private static File buildIconFile(String folderName, Context context, String fileName, String type) {
		File file;
		if (folderName.equals("virtual_device")) {
			file = new File(StorageHelper.getHcFile(context, HomeCenterState.getInstance().getSettings().getSerialNumber()).getPath()
					+ "/virtualDevices/"
					+ fileName + ".png");
		} else {
			file = new File(StorageHelper.getHcFile(context, HomeCenterState.getInstance().getSettings().getSerialNumber()).getPath()
					+ "/devices/"
					+ type + "/" + fileName + ".png");
		}
		return file;
	}

	/**
	 * Convenience form with no parent device and normal size. Without a parent device, the
	 * type-icon branch in getDeviceIcon never applies.
	 */
	public static void setIcon(Integer deviceIconNumber,
			String deviceType, Integer deviceValue, ImageView iconImageView,
			Context context, Boolean backgroundThread) {

		setIconFor(null, deviceIconNumber, deviceType, deviceValue, iconImageView, context,
				backgroundThread, IconItem.IconSize.NORMAL);
	}

	public static void setIconFor(final Device parentDevice, final Integer deviceIconNumber,
			final String deviceType, final Integer deviceValue, final ImageView iconImageView,
			final Context context, Boolean backgroundThread) {

		setIconFor(parentDevice, deviceIconNumber, deviceType, deviceValue, iconImageView, context,
				backgroundThread, IconItem.IconSize.NORMAL);
	}

	/**
	 * Icon number 0 means no chosen icon, so the default path is taken. Virtual devices look up
	 * icon packs and all others look up set entries; SparseArray.get gives null for unknown ids.
	 */
	private static IconItem findIconItem(Integer deviceIconNumber, String deviceType) {
		if (deviceIconNumber == 0)
			return null;

		if (deviceType.equals("virtual_device"))
			return HomeCenterState.getInstance().getIconPacksById().get(deviceIconNumber);

		return HomeCenterState.getInstance().getColorIconsById().get(deviceIconNumber);
	}

	/**
	 * Despite the name, this serves every parent that uses its type icon. It loads <icons
	 * dir><getPluginIconPath(type)> and may return null.
	 */
	private static Drawable getVirtualDeviceIcon(final Device parentDevice, final String deviceType,
			Context context) {
		// for these devices the file is named by deviceType
		File file = getIconDirectory(deviceType, context);

		return loadDrawable(file);
	}

	/**
	 * This is the last resort in getDeviceIcon; the name comes from getDefaultFileName and
	 * resolves against bundled resources.
	 */
	private static Drawable getDefaultIcon(final Device parentDevice, final String deviceType,
			final Integer deviceValue, Context context, Resources res) {

		String filename = getDefaultFileName(parentDevice, deviceType, deviceValue);

		BaseApplication.logIcons("icon id = 0 | default file name: " + filename);
		int id = StorageHelper.getDrawableId(context, filename);
		return StorageHelper.loadDrawable(res, id,
				filename);
	}

	private static File getIconDirectory(String deviceType, Context context) {
		File file = new File(StorageHelper.getHcIconsDir(context) + StorageHelper.getPluginIconPath(deviceType));
		return file;
	}

	/**
	 * The casts rely on findIconItem having looked in the icon-pack map for virtual_device and in
	 * the set map otherwise.
	 */
	private static String getIconFileName(String deviceType, Integer deviceValue, IconItem iconItem) {
		String fileName;
		if (deviceType.equals("virtual_device")) {
			fileName = ((IconPack) iconItem).getIconName();
		} else {
			IconDevice iconDevice = (IconDevice) iconItem;
			fileName = buildFileName(iconDevice.getDeviceType(),
					iconDevice.getIconSetName(), deviceValue);
			BaseApplication.logIcons("file name: " + fileName);
		}
		return fileName;
	}

	/**
	 * Virtual devices use the pack's icon name as base; set entries use the set name, which
	 * becomes the devices/<set> folder.
	 */
	private static String getIconBaseName(String deviceType, IconItem iconItem) {
		String iconBaseName;
		if (deviceType.equals("virtual_device")) {
			iconBaseName = ((IconPack) iconItem).getIconName();
		} else {
			IconDevice iconDevice = (IconDevice) iconItem;
			BaseApplication.logIcons("icon != null");
			iconBaseName = iconDevice.getIconSetName();
		}
		return iconBaseName;
	}

	/**
	 * Returns null when no bundled drawable has this name, letting the caller try the next source.
	 */
	private static Drawable getDrawableByName(Context context, Resources res,
			String deviceFileName) {

		int drawableId = StorageHelper.getDrawableId(context,
				deviceFileName);

		// get drawable from xml
		if (drawableId > 0) {
			BaseApplication.logIcons("set DEVICE from resources by name");
			return res.getDrawable(drawableId);
		}

		return null;
	}

	/**
	 * Picks a bundled fallback name from type and value, starting from "nieznane". Branches are
	 * tested in order, so binary lights match before the dimmable check.
	 */
	public static String getDefaultFileName(Device parentDevice, String deviceType,
			Integer deviceValue) {
		String fileName = "nieznane";

		if (deviceType.equals(Device.BINARY_LIGHT)) {
			if (deviceValue < 1) {
				fileName = "light0";
			} else {
				fileName = "light100";
			}
		} else if (Device.isDimmable(deviceType)) {
			// Integer division buckets downward, so a value of 37 gives light30 and 100 gives
			// light100.
			fileName = "light" + deviceValue / 10 * 10;
		} else if (deviceType.equals("thermostat")) {
			fileName = "thermostat" + deviceValue;
		} else if (deviceType.equals(Device.RALMEFEN_TEMPERATURE_SENSOR)) {
			fileName = "termometr";
		} else if (Device.isRollerShutter(deviceType, deviceType)) {
			fileName = "roleta" + deviceValue / 10 * 10;
		} else if (deviceType.equals(Device.MOTION_SENSOR)) {
			if (deviceValue < 1) {
				fileName = "czujnik_ruchu0";
			} else {
				fileName = "czujnik_ruchu100";
			}

		} else if (deviceType.equals(Device.RALMEFEN_MOTION_SENSOR)) {
			if (deviceValue < 1) {
				fileName = "czujnik_ruchu0";
			} else {
				fileName = "czujnik_ruchu100";
			}
		} else if (deviceType.equals(Device.WINDOW_SENSOR)) {
			if (deviceValue < 1) {
				fileName = "okno_dachowe0";
			} else {
				fileName = "okno_dachowe100";
			}

		} else if (deviceType.equals(Device.SMOKE_SENSOR)) {
			if (deviceValue < 1) {
				fileName = "czujnik_dymu0";
			} else {
				fileName = "czujnik_dymu100";
			}

		} else if (deviceType.equals(Device.TEMPERATURE_SENSOR)) {
			fileName = "termometr";
		} else if (deviceType.equals("virtual_device")) {
			fileName = "virtual_icon";
		} else if (deviceType.equals("com.ralmefen.accelerometer")) {
			fileName = "akcelerometr";
		} else if (deviceType.equals(Device.LIGHT_SENSOR)) {
			fileName = "swiatlo";
		} else if (parentDevice != null && parentDevice.usesTypeIcon()) {
			// Only reached for unmatched types. Lower-casing and replacing dots means
			// "com.ralmefen.FGCD001" becomes com_ralmefen_fgcd001.
			fileName = deviceType.toLowerCase(Locale.ROOT).replaceAll("\\.", "_");
		}

		return fileName;
	}

	/**
	 * Appends a value-derived suffix to the set name so the result matches a name listIconNames
	 * produced; types with no branch keep the bare set name.
	 */
	public static String buildFileName(String deviceType, String iconNumber,
			Integer deviceValue) {

		String iconBaseName = iconNumber;

		BaseApplication.logIcons("getFileNameByTypeAndVal: " + iconBaseName + " "
				+ deviceType);

		if (Device.isBinarySwitch(deviceType, deviceType)) {
			// Any nonzero value maps to 255, so 1 and 255 both give <set>255, while 0 gives
			// <set>0.
			iconBaseName += deviceValue != 0 ? 255 : deviceValue;
		} else if (deviceType.equals(Device.BINARY_LIGHT)
				|| deviceType.equals(Device.MOTION_SENSOR)
				|| deviceType.equals(Device.RALMEFEN_MOTION_SENSOR)
				|| deviceType.equals(Device.FLOOD_SENSOR)
				|| deviceType.equals(Device.DOOR_SENSOR)
				|| deviceType.equals(Device.WINDOW_SENSOR)
				|| deviceType.equals(Device.SMOKE_SENSOR)
				|| deviceType.equals("com.ralmefen.seismometer")
				|| deviceType.equals(Device.BINARY_SENSOR)) {

			if (deviceValue < 1) {
				iconBaseName += "0";
			} else {
				iconBaseName += "100";
			}

		} else if (deviceType.equals(Device.DIMMABLE_LIGHT)
				|| deviceType.equals(Device.MULTILEVEL_SWITCH)) { // DIMMER CONTROLS
			if (deviceValue == 0) {
				iconBaseName += deviceValue;
			} else {
				// Rounds up to the next multiple of 10: 37 → ((36/10)+1)*10 = 40, 40 stays 40, and
				// 1 becomes 10.
				iconBaseName += (((deviceValue - 1) / 10) + 1) * 10;
			}
		} else if (deviceType.equals(Device.TEMPERATURE_SENSOR)
				|| deviceType.equals(Device.HUMIDITY_SENSOR)
				|| deviceType.equals(Device.LIGHT_SENSOR)) { // base name only
		} else if (deviceType.equals("thermostat")
				|| deviceType.equals("thermostat_setpoint")
				|| deviceType.equals("com.ralmefen.thermostatDanfoss")
				|| deviceType.equals(Device.RALMEFEN_SETPOINT)) { // TEMP RANGE [4, 28]
			// In Celsius, values below 4 fall to 0 and values above 28 are capped, so 3 gives
			// <set>0 and 30 gives <set>28. In Fahrenheit they are clamped to 39..82 instead, so 35
			// gives <set>39.
			int temperatureValue = deviceValue;

			if (ControllerInfo.isFahrenheit()) { // F [39-82]
				if (temperatureValue < 39) {
					temperatureValue = 39;
				} else if (temperatureValue > 82) {
					temperatureValue = 82;
				}
			} else {
				if (temperatureValue < 4) {
					temperatureValue = 0;
				} else if (temperatureValue > 28) {
					temperatureValue = 28;
				}
			}

			iconBaseName += temperatureValue;

			BaseApplication.ignoreHcLog("icon thermostat setpoint: " + iconBaseName);
		} else if (deviceType.equals(Device.RALMEFEN_TEMPERATURE_SENSOR)
				|| deviceType.equals("com.ralmefen.thermostatMode")
				|| deviceType.equals("com.ralmefen.thermostatFanMode")
				|| deviceType.equals("com.ralmefen.thermostatSetpoint")
				|| deviceType.equals("com.ralmefen.thermostatState")
				|| deviceType.equals("com.ralmefen.thermostatFanState")
				|| deviceType.equals("com.ralmefen.thermostatOperatingState")) { // TEMPERATURE

		} else if (deviceType.equals("com.ralmefen.FGCD001")) { // STATUS 0, 1, 2
			iconBaseName += deviceValue == 0 ? "-healthy" : deviceValue == 1 ? "-moderate" : "-alarm";
		}

		return iconBaseName;
	}

	/**
	 * With backgroundThread true, the drawable is resolved off the main thread and set on it in
	 * onPostExecute. Otherwise it is resolved and set synchronously on the caller's thread.
	 */
	@SuppressLint("NewApi")
	public static void setIconFor(final Device parentDevice, final Integer deviceIconNumber,
			final String deviceType, final Integer deviceValue, final ImageView iconImageView,
			final Context context, Boolean backgroundThread, final IconItem.IconSize iconSize) {

		if (backgroundThread) {
			AsyncTask<Void, Void, Drawable> task = new AsyncTask<Void, Void, Drawable>() {

				@Override
				protected Drawable doInBackground(Void... params) {
					BaseApplication.logIcons("do in background");
					return getDeviceIcon(parentDevice, deviceIconNumber, deviceType, deviceValue,
							context, iconSize);
				}

				@Override
				protected void onPostExecute(Drawable result) {
					BaseApplication.logIcons("do in background");
					iconImageView.setImageDrawable(result);
				}
			};
			// From API 13 the task goes to the shared thread pool, so several icon loads run in
			// parallel instead of queuing on the serial default executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						(Void) null);
			} else {
				task.execute();
			}
		} else {
			iconImageView.setImageDrawable(getDeviceIcon(parentDevice, deviceIconNumber, deviceType, deviceValue,
					context, iconSize));
		}
	}

	/**
	 * Resolves the drawable in priority order. A null from the icon set falls through to the
	 * type-based default, so a result is always attempted from bundled resources.
	 */
	public static Drawable getDeviceIcon(final Device parentDevice, final Integer deviceIconNumber,
			final String deviceType, final Integer deviceValue, Context context, IconItem.IconSize iconSize) {

		BaseApplication.logIcons("get device icon");

		Resources res = context.getResources();
		IconItem icon = findIconItem(deviceIconNumber, deviceType);

		// first try to get device type from original file
		if (parentDevice != null && parentDevice.usesTypeIcon()) {
			// The type-icon result is returned when found; otherwise the set and default are tried.
			Drawable typeDrawable = getVirtualDeviceIcon(parentDevice, deviceType, context);

			if (typeDrawable != null)
				return typeDrawable;
		}

		// otherwise get icon from the icon set
		if (icon != null) {

			Drawable drawable = getIconFromSet(deviceType, deviceValue, context, res, icon, iconSize);

			if (drawable != null)
				return drawable;
		}

		// in this we icon id = 0 or device is virtual but image was not found or
		// device type is not know but we know text
		// return icon based on file name
		return getDefaultIcon(parentDevice, deviceType, deviceValue, context, res);
	}

	/**
	 * Tries <name>_big (only for BIG size), then <name> as bundled resources, then the PNG
	 * downloaded for the set. A name equal to "nieznane" is treated as absent from the set.
	 */
	private static Drawable getIconFromSet(final String deviceType, final Integer deviceValue,
			Context context, Resources res, IconItem iconItem, IconItem.IconSize iconSize) {

		// get file name from the icon set
		String deviceFileName = getIconFileName(deviceType, deviceValue, iconItem);

		// unknown file name means there is no icon in the set
		if (deviceFileName.equals("nieznane"))
			return null;

		// get file name where we want to take our image from
		String iconBaseName = getIconBaseName(deviceType, iconItem);

		Drawable drawable = null;

		// try to load big icon
		if (iconSize == IconItem.IconSize.BIG)
			drawable = getDrawableByName(context, res, deviceFileName + "_big");

		if (drawable != null)
			return drawable;

		// big not exist so try to load normal size icon
		drawable = getDrawableByName(context, res, deviceFileName);

		if (drawable != null)
			return drawable;

		// Passing deviceType as folder and the base name as type yields virtualDevices/<name>.png
		// or devices/<set>/<name>.png.
		File file = getIconBaseNameFile(deviceType, context,
				deviceFileName, iconBaseName);

		// get drawable from a file
		return loadDrawable(file);
	}

	/**
	 * Loads a bundled drawable by name, delegating to StorageHelper both the id lookup and the
	 * handling of a missing resource.
	 */
	public static Drawable loadIconDrawable(String name, Context context) {
		int id = StorageHelper.getDrawableId(context, name);
		return StorageHelper.loadDrawable(context.getResources(), id, name);
	}

	@Override
	public String toString() {
		return "IconDevice{" +
				"deviceType='" + deviceType + '\'' +
				", iconSetName='" + iconSetName + '\'' +
				'}';
	}
}
