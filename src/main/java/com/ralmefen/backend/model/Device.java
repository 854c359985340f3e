/*
 * Base model of one Home Center device. fromJson is the single entry that turns an HC device object
 * such as {"id":12,"name":"Lamp","roomID":3,"type":"com.ralmefen.binarySwitch","baseType":"...",
 * "enabled":true,"visible":true,"properties":{"value":"1","dead":"0",...},"actions":{...}} into the
 * subclass its type family calls for: the type is looked up in a fixed table, climbing the
 * DeviceType hierarchy and then the base type until a known family is met. parse reads the top-level
 * fields and the common properties (value, dead, energy, power, icon), then hands the whole object to
 * parseProperties, the hook subclasses override for their own properties. applyChange applies one
 * refreshed property the way the HC reports it ({"id":12,"value":"0"}), re-reads the state and tells
 * the device's listeners. Commands go out as DeviceCommand through the shared ApiClient.
 */
package com.ralmefen.backend.model;

import android.content.res.Resources;

import com.ralmefen.backend.CallbackContracts;
import com.ralmefen.backend.HomeCenterState;
import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.icons.CustomIcon;
import com.ralmefen.backend.model.intercom.IntercomDevice;
import com.ralmefen.backend.model.thermostat.DanfossThermostatDevice;
import com.ralmefen.backend.model.thermostat.ModeThermostatDevice;
import com.ralmefen.backend.model.thermostat.NestThermostatDevice;
import com.ralmefen.backend.model.thermostat.SetpointModeThermostat;
import com.ralmefen.backend.model.thermostat.SetpointThermostatDevice;
import com.ralmefen.backend.model.thermostat.StateThermostatDevice;
import com.ralmefen.backend.model.thermostat.StatusThermostatDevice;
import com.ralmefen.backend.model.extra.MobileDevice;
import com.ralmefen.dispatch.requests.DeviceCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Device implements HasId, CallbackContracts.Marker {

    public static final String DEFAULT_TYPE = "com.ralmefen.device";
    public static final String BINARY_SWITCH = "com.ralmefen.binarySwitch";
    public static final String RALMEFEN_BINARY_SWITCH = "com.ralmefen.FGP111";
    public static final String WALL_PLUG = "com.ralmefen.wallPlug";
    public static final String RALMEFEN_WALL_PLUG = "com.ralmefen.meteredWallPlug";
    public static final String BINARY_LIGHT = "binary_light";
    public static final String DIMMABLE_LIGHT = "dimmable_light";
    public static final String MULTILEVEL_SWITCH = "com.ralmefen.multilevelSwitch";
    public static final String RGB_CONTROLLER = "com.ralmefen.rgbController";
    public static final String ROLLER_SHUTTER = "com.ralmefen.rollerShutter";
    public static final String DOOR_LOCK = "com.ralmefen.doorLock";
    public static final String BINARY_SENSOR = "com.ralmefen.binarySensor";
    public static final String DOOR_SENSOR = "com.ralmefen.doorSensor";
    public static final String WINDOW_SENSOR = "com.ralmefen.windowSensor";
    public static final String MOTION_SENSOR = "com.ralmefen.motionSensor";
    public static final String RALMEFEN_MOTION_SENSOR = "com.ralmefen.FGMS001";
    public static final String FLOOD_SENSOR = "com.ralmefen.floodDetector";
    public static final String SMOKE_SENSOR = "com.ralmefen.smokeDetector";
    public static final String TEMPERATURE_SENSOR = "com.ralmefen.temperatureSensor";
    public static final String RALMEFEN_TEMPERATURE_SENSOR = "com.ralmefen.thermostatTemperatureSensor";
    public static final String HUMIDITY_SENSOR = "com.ralmefen.humiditySensor";
    public static final String LIGHT_SENSOR = "com.ralmefen.lightSensor";
    public static final String ENERGY_METER = "com.ralmefen.energyMeter";
    public static final String ALARM_DEVICE = "com.ralmefen.alarm";
    public static final String BASIC_THERMOSTAT = "com.ralmefen.thermostat";
    public static final String MULTIMODE_THERMOSTAT = "com.ralmefen.thermostatSetpointMode";
    public static final String SETPOINT_THERMOSTAT = "com.ralmefen.setPoint";
    public static final String RALMEFEN_SETPOINT = "com.ralmefen.FGT001";
    public static final String BUTTON = "com.ralmefen.FGPB101";
    public static final String EVENT_DEVICE_TYPE = "com.ralmefen.remoteController";
    public static final String MOBILE_DEVICE = "com.ralmefen.mobileDevice";
    public static final String DEFAULT_ICON_NAME = ROLLER_SHUTTER;
    private static final String VIRTUAL_DEVICE = "virtual_device";
    private static final String DIRECTION_DEVICE = "com.ralmefen.FGGC001";
    private static final String KEYFOB = "com.ralmefen.keyFob";

    /**
     * Told after applyChange has stored a new property value.
     */
    public interface ChangeListener {
        void onDeviceChanged(Device device, String property);
    }

    protected Integer id;
    protected String name;
    protected Integer roomId = 0;
    protected String type = DEFAULT_TYPE;
    protected String baseType = "";
    protected boolean enabled = true;
    protected boolean visible = true;
    protected boolean dead = false;
    /**
     * The "value" property as a number; "true"/"false" become 1 and 0, and a device without a value
     * keeps null.
     */
    protected Double value;
    protected Double energy;
    protected Double power;
    protected Integer iconId = 0;
    /**
     * The "deviceControlType" property, the HC's code for how the device is driven (0 when absent).
     */
    public int deviceType;
    /**
     * The raw property object, kept in step with every change.
     */
    protected JSONObject propertiesJson = new JSONObject();
    protected JSONObject actions = new JSONObject();
    private JSONObject iconJson;
    private CustomIcon icon;
    protected ApiClient hcCommunication = ServiceLocator.getInstance().getApiClient();
    private final List<ChangeListener> listeners = new ArrayList<>();

    /**
     * Builds the device for an HC device object; the class is chosen from its type and base type.
     */
    public static Device fromJson(JSONObject json) throws JSONException {
        Device device = create(json.optString("type", DEFAULT_TYPE), json.optString("baseType", ""));
        if (device == null) {
            JSONObject properties = json.optJSONObject("properties");
            device = properties != null && properties.has("value") ? new PlainDevice() : new GenericDevice();
        }
        device.parse(json);
        return device;
    }

    /**
     * Tries the type and each of its ancestors in the DeviceType hierarchy, then the base type and
     * its ancestors; the first family in the table wins, and null means none matched.
     */
    static Device create(String type, String baseType) {
        List<String> candidates = lineage(type);
        candidates.addAll(lineage(baseType));
        for (String candidate : candidates) {
            Device device = forFamily(candidate);
            if (device != null)
                return device;
        }
        return null;
    }

    private static JSONObject defaultHierarchy;

    /**
     * The type followed by its ancestors, from the loaded hierarchy or, before one is loaded, from
     * DeviceType.defaultHierarchyJson; a type the hierarchy lacks stands alone.
     */
    private static List<String> lineage(String type) {
        List<String> chain = new ArrayList<>();
        if (type == null || type.isEmpty())
            return chain;
        if (DeviceType.loaded) {
            for (DeviceType t : DeviceType.allTypes) {
                if (t.getType().equals(type)) {
                    for (DeviceType p = t; p != null; p = p.getParent())
                        chain.add(p.getType());
                    return chain;
                }
            }
        } else {
            try {
                if (defaultHierarchy == null)
                    defaultHierarchy = new JSONObject(DeviceType.defaultHierarchyJson);
                if (findPath(defaultHierarchy, type, chain)) {
                    Collections.reverse(chain);
                    return chain;
                }
            } catch (JSONException e) {
                chain.clear();
            }
        }
        chain.add(type);
        return chain;
    }

    private static boolean findPath(JSONObject node, String type, List<String> path) throws JSONException {
        path.add(node.getString("type"));
        if (type.equals(node.getString("type")))
            return true;
        JSONArray children = node.getJSONArray("children");
        for (int i = 0; i < children.length(); i++) {
            if (findPath(children.getJSONObject(i), type, path))
                return true;
        }
        path.remove(path.size() - 1);
        return false;
    }

    private static Device forFamily(String type) {
        switch (type) {
            case RALMEFEN_WALL_PLUG:
            case WALL_PLUG:
                return new PlugDevice();
            case BINARY_LIGHT:
            case RALMEFEN_BINARY_SWITCH:
            case BINARY_SWITCH:
            case DOOR_LOCK:
                return new BinarySwitchDevice();
            case "com.ralmefen.FGRGBW441M":
            case RGB_CONTROLLER:
                return new RgbDevice();
            case DIMMABLE_LIGHT:
            case MULTILEVEL_SWITCH:
                return new Alarm();
            case "com.ralmefen.FGRM222":
                return new Value2Device();
            case ROLLER_SHUTTER:
                return new SimpleDevice();
            case "com.ralmefen.barrier":
                return new BarrierDevice();
            case RALMEFEN_SETPOINT:
                return new StatusThermostatDevice();
            case "com.ralmefen.nestThermostat":
                return new NestThermostatDevice();
            case MULTIMODE_THERMOSTAT:
                return new SetpointModeThermostat();
            case "com.ralmefen.thermostatMode":
            case "com.ralmefen.thermostatFanMode":
            case "com.ralmefen.operatingModeHorstmann":
                return new ModeThermostatDevice();
            case "com.ralmefen.thermostatState":
                return new StateThermostatDevice();
            case SETPOINT_THERMOSTAT:
            case "com.ralmefen.thermostatSetpoint":
                return new SetpointThermostatDevice();
            case "com.ralmefen.thermostatDanfoss":
            case "thermostat_setpoint":
            case "thermostat":
            case BASIC_THERMOSTAT:
                return new DanfossThermostatDevice();
            case "com.ralmefen.satelZone":
            case "com.ralmefen.dscZone":
                return new AlarmZoneDevice();
            case "com.ralmefen.alarmKeypad":
                return new AlarmKeypadDevice();
            case "com.ralmefen.satelPartition":
            case "com.ralmefen.dscPartition":
            case ALARM_DEVICE:
                return new AlarmPanelDevice();
            case "com.ralmefen.coDetector":
                return new SensorViewDevice();
            case "com.ralmefen.accelerometer":
            case "com.ralmefen.seismometer":
                return new AccelerometerDevice();
            case SMOKE_SENSOR:
            case "com.ralmefen.fireDetector":
            case "com.ralmefen.heatDetector":
            case "com.ralmefen.gasDetector":
                return new SmokeSensor();
            case FLOOD_SENSOR:
            case BINARY_SENSOR:
                return new SensorDevice();
            case "com.ralmefen.multilevelSensor":
            case ENERGY_METER:
            case "com.ralmefen.meter":
                return new ClimateSensor();
            case "videogate":
                return new GateDevice(null, null, 0, 0, type, "", 0, true, 0, 0, new ArrayList<KeyValue>(), false);
            case "com.ralmefen.intercom":
                return new IntercomDevice(null, null, 0, 0, type, "", 0, true, 0, 0, new ArrayList<KeyValue>(), false);
            case "com.ralmefen.ipCamera":
                return new IpCameraDevice();
            case "com.ralmefen.camera":
                return new Camera();
            case "com.ralmefen.cameraSource":
                return new CameraSourceDevice();
            case VIRTUAL_DEVICE:
                return new ControlPanelDevice();
            case "com.ralmefen.plugin":
                return new Profile();
            case EVENT_DEVICE_TYPE:
            case KEYFOB:
            case BUTTON:
            case DIRECTION_DEVICE:
                return new CentralSceneDevice();
            case MOBILE_DEVICE:
                return new MobileDevice();
            case DEFAULT_TYPE:
                return new GenericDevice();
            default:
                return null;
        }
    }

    /**
     * Reads the top-level fields and the common properties, then calls parseProperties with the
     * whole object.
     */
    public void parse(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.optString("name", "");
        roomId = json.optInt("roomID", json.optInt("roomId", 0));
        type = json.optString("type", DEFAULT_TYPE);
        baseType = json.optString("baseType", "");
        enabled = json.optBoolean("enabled", true);
        visible = json.optBoolean("visible", true);
        JSONObject properties = json.optJSONObject("properties");
        propertiesJson = properties != null ? properties : new JSONObject();
        if (!json.has("properties"))
            json.put("properties", propertiesJson);
        JSONObject actionsJson = json.optJSONObject("actions");
        actions = actionsJson != null ? actionsJson : new JSONObject();
        readCommonProperties();
        parseProperties(json);
    }

    private void readCommonProperties() {
        value = toDouble(propertiesJson.opt("value"));
        dead = toBoolean(propertiesJson.opt("dead"));
        energy = toDouble(propertiesJson.opt("energy"));
        power = toDouble(propertiesJson.opt("power"));
        Double icon = toDouble(propertiesJson.opt("deviceIcon"));
        iconId = icon != null ? icon.intValue() : 0;
        Double control = toDouble(propertiesJson.opt("deviceControlType"));
        deviceType = control != null ? control.intValue() : 0;
        JSONObject newIcon = propertiesJson.optJSONObject("icon");
        if (newIcon == null || iconJson == null || !newIcon.toString().equals(iconJson.toString()))
            this.icon = null;
        iconJson = newIcon;
    }

    /**
     * The hook for a subclass's own properties; results is the whole device object, its
     * "properties" object holding the values.
     */
    public void parseProperties(JSONObject results) throws JSONException {
    }

    /**
     * Stores a refreshed "value" property.
     */
    public void parseSetValue(String value) {
        this.value = toDouble(value);
    }

    /**
     * Applies one property change from the HC's refresh and tells the listeners. Returns false, and
     * tells no one, when the property already held that value.
     */
    public boolean applyChange(String property, String newValue) {
        Object old = propertiesJson.opt(property);
        if (old != null && String.valueOf(old).equals(newValue))
            return false;
        try {
            propertiesJson.put(property, jsonOrText(newValue));
            readCommonProperties();
            if ("value".equals(property))
                parseSetValue(newValue);
            refreshProperties(property, newValue);
        } catch (JSONException e) {
            return false;
        }
        for (ChangeListener listener : new ArrayList<>(listeners))
            listener.onDeviceChanged(this, property);
        return true;
    }

    /**
     * Re-reads the subclass properties after a change; a subclass whose parsing is not repeatable
     * applies the single change instead.
     */
    protected void refreshProperties(String property, String newValue) throws JSONException {
        JSONObject results = new JSONObject();
        results.put("id", id);
        results.put("properties", propertiesJson);
        parseProperties(results);
    }

    /**
     * A value that is a JSON object or array is kept as one, like the HC sends it in the device.
     */
    private static Object jsonOrText(String value) {
        try {
            if (value.startsWith("{"))
                return new JSONObject(value);
            if (value.startsWith("["))
                return new JSONArray(value);
        } catch (JSONException e) {
            // plain text after all
        }
        return value;
    }

    public void addListener(ChangeListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    protected void send(String action, String... args) {
        hcCommunication.execute(new DeviceCommand(id, action, args));
    }

    static Double toDouble(Object raw) {
        if (raw == null || raw == JSONObject.NULL)
            return null;
        if (raw instanceof Number)
            return ((Number) raw).doubleValue();
        if (raw instanceof Boolean)
            return (Boolean) raw ? 1.0 : 0.0;
        String s = raw.toString().trim();
        if (s.equalsIgnoreCase("true"))
            return 1.0;
        if (s.equalsIgnoreCase("false"))
            return 0.0;
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean toBoolean(Object raw) {
        Double d = toDouble(raw);
        return d != null && d != 0;
    }

    static long toLong(Object raw) {
        Double d = toDouble(raw);
        return d == null ? 0L : d.longValue();
    }

    protected String getString(String property) {
        Object raw = propertiesJson.opt(property);
        return raw == null || raw == JSONObject.NULL ? "" : raw.toString();
    }

    // identity

    @Override
    public Integer getId() {
        return id;
    }

    public Integer getDeviceId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeviceName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getBaseType() {
        return baseType;
    }

    /**
     * The base type stands for the interface a device implements.
     */
    public String getInterfaceType() {
        return baseType;
    }

    public String getSubType() {
        return baseType;
    }

    /**
     * The type the icons and views know, i.e. the nearest type the connected HC supports.
     */
    public String getDeviceType() {
        return DeviceType.resolveType(type);
    }

    public String getItemType() {
        return getDeviceType();
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public Room getRoom() {
        return HomeCenterState.getInstance().getGroupsById().get(roomId);
    }

    public Object getProperties() {
        return propertiesJson;
    }

    public boolean hasProperty(String property) {
        return propertiesJson.has(property);
    }

    /**
     * The user's description of the device, else the name of its room.
     */
    public String getDescription() {
        String description = getString("userDescription");
        if (!description.isEmpty())
            return description;
        Room room = getRoom();
        return room != null ? room.getName() : "";
    }

    public String getDescription(Resources resources) {
        return getDescription();
    }

    // state

    /**
     * The value rounded to a whole number, 0 when the device has none.
     */
    public Integer getValue() {
        return value == null ? 0 : (int) Math.round(value);
    }

    public Integer getDeviceValue() {
        return getValue();
    }

    /**
     * The unit the HC reports with the value; a temperature unit (C or F) gets its degree sign.
     */
    public String getUnit() {
        String unit = getString("unit");
        return unit.equals("C") || unit.equals("F") ? "\u00b0" + unit : unit;
    }

    public String getDisplayValue() {
        return ValueFormatter.format(value) + getUnit();
    }

    public String getTemperature() {
        return getDisplayValue();
    }

    public int getLevel() {
        return getValue();
    }

    public boolean isOn() {
        return value != null && value > 0;
    }

    public int getPowerState() {
        return isOn() ? 1 : 0;
    }

    public int getActiveCount() {
        return isOn() ? 1 : 0;
    }

    public boolean isDead() {
        return dead;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isValid() {
        return id != null && enabled;
    }

    // energy

    /** The power drawn now (W), which the rooms and the home sum as their consumption. */
    public Double getEnergy() {
        return power;
    }

    public Double getEnergyInfo() {
        return energy;
    }

    public boolean hasEnergy() {
        return energy != null;
    }

    public Double getPower() {
        return power;
    }

    public String getPowerText() {
        return ValueFormatter.format(power) + " W";
    }

    public CharSequence getConsumption() {
        return ValueFormatter.format(energy) + " kWh";
    }

    // icons

    /**
     * The icon the HC sends inside the properties. Without one, null when the device uses its icon
     * set, or the icon of its set for a device whose views always draw an icon (needsIcon).
     */
    public CustomIcon getIcon() {
        if (icon == null && iconJson != null)
            icon = CustomIcon.fromJson(iconJson);
        return icon != null || !needsIcon() ? icon : CustomIcon.forDevice(this);
    }

    /**
     * A plugin type that brings its own icon is drawn with it.
     */
    protected boolean needsIcon() {
        return isCustomIcon(type, baseType);
    }

    public Integer getIconId() {
        return iconId;
    }

    public Integer getIconSet() {
        return iconId;
    }

    public Integer getIconSetId() {
        return iconId;
    }

    public Integer getTypeId() {
        return iconId;
    }

    public Integer getIconProperties() {
        return iconId;
    }

    public String getIconName() {
        return getDeviceType();
    }

    public Integer getIconState() {
        return getValue();
    }

    public Integer getIconIndex() {
        return getValue();
    }

    /**
     * A device of a type the icon sets don't know, with no icon of its own, is drawn with the icon
     * of its type.
     */
    public boolean usesTypeIcon() {
        return iconId == 0 && !isKnownType(type);
    }

    // kinds

    public boolean isLight() {
        return toBoolean(propertiesJson.opt("isLight")) || BINARY_LIGHT.equals(type) || DIMMABLE_LIGHT.equals(type);
    }

    /**
     * A light: the devices the lighting controls drive.
     */
    public boolean isController() {
        return isLight();
    }

    /**
     * A colour light, which joins the lights in bulk but has a control of its own.
     */
    public boolean isSecure() {
        return this instanceof RgbwDevice;
    }

    public boolean isRgb() {
        return this instanceof RgbwDevice;
    }

    public Boolean isRgbw() {
        return false;
    }

    public boolean isNonDimmable() {
        return !isDimmable(type) && !isDimmable(baseType);
    }

    /**
     * A device driven to a level, like a roller shutter.
     */
    public boolean isDimmable() {
        return isRollerShutter(type, baseType);
    }

    public boolean isAlternativeSwitch() {
        return isLight();
    }

    public boolean isSwitchable() {
        return actions.has("turnOn") && actions.has("turnOff");
    }

    public boolean isPlug() {
        return this instanceof PlugDevice;
    }

    /**
     * A door lock.
     */
    public boolean isSpecial() {
        return isKind(DOOR_LOCK);
    }

    public boolean isSecurityDevice() {
        return isKind(DOOR_LOCK) || isKind(ALARM_DEVICE);
    }

    /**
     * A binary sensor reporting a state.
     */
    public boolean isStateful() {
        return isKind(BINARY_SENSOR);
    }

    /**
     * A device that sends scene triggers: remote controllers and buttons.
     */
    public boolean isTrigger() {
        return isButtonType(type) || isKeyfobType(type) || isKind(EVENT_DEVICE_TYPE);
    }

    /**
     * A wall switch input reporting its position.
     */
    public boolean isSwitch() {
        return isDirectionType(type);
    }

    public boolean isVirtual() {
        return isVirtualDevice(type) || toBoolean(propertiesJson.opt("isPlugin"));
    }

    public boolean isArmable() {
        return false;
    }

    public boolean isDashboardVisible() {
        return false;
    }

    public boolean hasDetails() {
        return hasEnergy() || power != null;
    }

    public boolean hasDialog() {
        return this instanceof SmokeSensor || this instanceof CoDetectorDevice;
    }

    public boolean hasClimateCard() {
        return false;
    }

    private boolean isKind(String family) {
        return isOf(type, family) || isOf(baseType, family);
    }

    // actions

    /**
     * Asks the HC to wake a dead device.
     */
    public void sendAction() {
        hcCommunication.execute(new DeviceCommand(1, "wakeUpDeadDevice", String.valueOf(id)));
    }

    public void stop() {
        send("stop");
    }

    public void performSecondaryAction() {
        send("toggle");
    }

    // types

    /**
     * True for a type of the type hierarchy.
     */
    private static boolean isKnownType(String type) {
        return lineage(type).size() > 1 || DEFAULT_TYPE.equals(type);
    }

    private static boolean isOf(String type, String family) {
        return lineage(type).contains(family);
    }

    public static boolean isBinarySwitch(String type, String baseType) {
        return isOf(type, BINARY_SWITCH) || isOf(baseType, BINARY_SWITCH) || BINARY_LIGHT.equals(type)
                || WALL_PLUG.equals(type) || RALMEFEN_WALL_PLUG.equals(type);
    }

    public static boolean isRollerShutter(String type, String baseType) {
        return isOf(type, ROLLER_SHUTTER) || isOf(baseType, ROLLER_SHUTTER);
    }

    public static boolean isDimmable(String type) {
        return DIMMABLE_LIGHT.equals(type) || isOf(type, MULTILEVEL_SWITCH);
    }

    public static boolean isSensorType(String type) {
        return isOf(type, BINARY_SENSOR);
    }

    public static boolean isDirectionType(String type) {
        return DIRECTION_DEVICE.equals(type);
    }

    public static boolean isKeyfobType(String type) {
        return KEYFOB.equals(type);
    }

    public static boolean isButtonType(String type) {
        return BUTTON.equals(type);
    }

    /**
     * Devices whose events are a value changing from one reading to another: meters and multilevel
     * sensors.
     */
    public static boolean isChangeType(String type, String baseType) {
        return isOf(type, "com.ralmefen.multilevelSensor") || isOf(type, "com.ralmefen.meter")
                || isOf(baseType, "com.ralmefen.multilevelSensor") || isOf(baseType, "com.ralmefen.meter");
    }

    /**
     * A plugin type unknown to the hierarchy, built on a known base type; such devices bring their
     * own icon.
     */
    public static boolean isCustomIcon(String type, String subType) {
        return !isKnownType(type) && subType != null && isKnownType(subType);
    }

    public static boolean isVirtualDevice(String type) {
        return VIRTUAL_DEVICE.equals(type);
    }

    /**
     * On/off devices, whose events read as a switch from one state to the other.
     */
    public static boolean isInverted(String type) {
        return isBinarySwitch(type, type) || DOOR_LOCK.equals(type);
    }

    @Override
    public String toString() {
        return "DEVICE id[" + id + "] name[" + name + "] type[" + type + "]";
    }
}
