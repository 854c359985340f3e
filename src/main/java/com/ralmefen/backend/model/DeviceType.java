/*
 * Builds a tree of device type names from JSON and uses it to replace a type the connected
 * controller does not list in Connectivity.supportedTypes with its nearest listed ancestor.
 * loadFromHierarchy or loadFromJson must run first: parseNode walks the JSON depth-first, links
 * each node to its parent and appends it to the static allTypes list, and then loaded is set.
 * resolveType finds the requested name in allTypes and climbs parent links through
 * findSupportedType. When the server sends no usable hierarchy, the built-in defaultHierarchyJson
 * is parsed instead. All state is static and shared, so a reload changes what every caller sees.
 */
package com.ralmefen.backend.model;

import java.util.ArrayList;

import com.ralmefen.backend.helpers.Connectivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains a hierarchy of all device types. When the current Home Center doesn't support an actual request, the closest
 * supported device type is looked up.
 */
public class DeviceType {

    /**
     * Fallback hierarchy used when the server response lacks a usable one. Every node, leaves
     * included, needs both a type string and a children array, because parseNode reads both and
     * drops a node that is missing either. The chain for com.ralmefen.FGRGBW441M, for example, is
     * FGRGBW441M, rgbController, multilevelSwitch, actor, device, which is the order resolveType
     * tries them in.
     */
    public static String defaultHierarchyJson = "{" +
            "  \"type\": \"com.ralmefen.device\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.actor\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.binarySwitch\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.FGP111\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.satelOutput\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.doorLock\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.kwikset\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.polyControl\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.schlage\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.multilevelSwitch\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.FGRGBW441Dimmer\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.rgbController\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.FGRGBW441M\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.rollerShutter\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.FGRM222\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.thermostat\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.thermostatDanfoss\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.thermostatMode\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.thermostatFanMode\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.thermostatSetpoint\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.thermostatState\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.thermostatFanState\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.thermostatOperatingState\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }" +
            "  ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.alarm\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.dscAlarm\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.satelAlarm\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.camera\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.ipCamera\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.heliosUser\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.meter\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.energyMeter\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.gasMeter\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.otherMeter\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.waterMeter\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.multimedia\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.matrix\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.denonAmplifier\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.onkyoAmplifier\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.pioneerAmplifier\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.player\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.bluRay\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.receiver\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.lgBluray\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.philipsBluray\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.samsungTv\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.sonosSpeaker\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.sonyBluray\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.sonyTv\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.tv\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.remoteController\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.satelPartition\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.sensor\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.binarySensor\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.doorWindowSensor\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.doorSensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.gateSensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.rollerShutterSensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.windowSensor\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.dscPartition\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.dscZone\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.lifeDangerSensor\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.fireDetector\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.floodDetector\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.FGFS101\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.gasDetector\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.smokeDetector\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.FGSS-001\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.heatDetector\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.motionSensor\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.FGMS001\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.otherBinarySensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.satelZone\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.securitySensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.tamperDetector\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.multilevelSensor\"," +
            "  \"children\": [" +
            "  {" +
            "  \"type\": \"com.ralmefen.FGRGBW441Sensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.gasSensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.humiditySensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.lightSensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.othermultiLevelSensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.powerMeter\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.seismometer\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.temperatureSensor\"," +
            "  \"children\": [ ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.waterSensor\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }" +
            "  ]" +
            "  }," +
            "  {" +
            "  \"type\": \"com.ralmefen.zwaveDevice\"," +
            "  \"children\": [ ]" +
            "  }" +
            "  ]" +
            "  }";

    /**
     * Flat list of every parsed node, filled in post-order: a node is added only after all its
     * children, so the root comes last. resolveType scans it from the front and takes the first
     * name match, so if a type name appears twice the entry parsed earlier wins.
     */
    public static ArrayList<DeviceType> allTypes = new ArrayList<>();
    /**
     * True once a load call has run its parse step; while false, resolveType returns every type
     * unchanged. It is set even if the root node failed to parse and allTypes stayed empty.
     */
    public static boolean loaded = false;
    /**
     * Full type name such as com.ralmefen.binarySwitch, compared exactly and case-sensitively by
     * resolveType.
     */
    String type;
    /**
     * Null only for the root node; findSupportedType stops climbing there.
     */
    DeviceType parent;
    /**
     * Direct children in JSON order; a child that failed to parse is never added, so the list
     * holds no nulls.
     */
    ArrayList<DeviceType> children;

    /**
     * Resets to the unloaded state, after which resolveType passes types through unchanged until
     * the next load.
     */
    public static void clear() {
        loaded = false;
        allTypes.clear();
    }

    /**
     * Expects the response to hold a hierarchy object with the same type/children shape as
     * defaultHierarchyJson. It clears first, so repeated calls don't pile up duplicate nodes, and
     * it falls back to the default tree when the key is missing or is not an object.
     */
    public static void loadFromHierarchy(JSONObject request) {
        clear();
        if (request.has("hierarchy")) {
            try {
                JSONObject json = request.getJSONObject("hierarchy");
                // The root gets no parent. parseNode catches any failure inside a node itself, so
                // only the getJSONObject call above can reach the catch below.
                parseNode(null, json);
                loaded = true;
            } catch (JSONException e) {
                e.printStackTrace();
                // use default
                loadFromJson(defaultHierarchyJson);
            }
        } else {
            // use default
            loadFromJson(defaultHierarchyJson);
        }
    }

    /**
     * Parses a JSON string into the tree without clearing first, so calling it on its own after a
     * load appends a second copy of every node, and resolveType still finds the earlier copies
     * first. A malformed string leaves loaded unchanged.
     */
    public static void loadFromJson(String jsonFile) {
        try {
            JSONObject json = new JSONObject(jsonFile);
            parseNode(null, json);
            loaded = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the type itself when the tree isn't loaded or the type is already supported, and
     * otherwise the nearest supported ancestor. Example: with com.ralmefen.multilevelSwitch
     * supported but neither com.ralmefen.FGRGBW441M nor com.ralmefen.rgbController, resolving
     * FGRGBW441M checks itself, then rgbController, then returns multilevelSwitch. An unknown
     * name, or one with no supported ancestor up to the root, comes back unchanged.
     */
    public static String resolveType(String type) {
        if (!loaded || Connectivity.supportedTypes.contains(type))
            return type;
        DeviceType deviceType = null;
        // Linear search by exact name; the first match ends the loop.
        for (DeviceType t : allTypes) {
            if (t.getType().equals(type)) {
                deviceType = t;
                break;
            }
        }

        if (deviceType != null) {
            // The climb starts at the node itself, even though the check above already showed it
            // is unsupported.
            String p = findSupportedType(deviceType);
            if (p != null)
                return p;
        }

        return type;
    }

    /**
     * Recursively builds the subtree under json and returns its node, or null if type or children
     * is missing or any child is not an object. The parent skips a null child, so the rest of the
     * tree still loads. Descendants parsed before a later sibling failed remain in allTypes even
     * though this node is discarded.
     */
    private static DeviceType parseNode(DeviceType parent, JSONObject json) {
        DeviceType deviceType = new DeviceType();
        try {
            // Created before any read can fail, so toString never meets a null list on a returned
            // node.
            deviceType.children = new ArrayList<>();
            deviceType.parent = parent;
            deviceType.type = json.getString("type");
            JSONArray children = json.getJSONArray("children");
            for (int i = 0; i < children.length(); i++) {
                JSONObject n = children.getJSONObject(i);
                DeviceType d = parseNode(deviceType, n);
                if (d != null)
                    deviceType.children.add(d);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Added after the children loop, which makes allTypes post-order and keeps discarded nodes
        // out of it.
        allTypes.add(deviceType);
        return deviceType;
    }

    /**
     * Walks from the given node up through parent links and returns the first type found in
     * Connectivity.supportedTypes, or null after passing the root. Recursion depth equals the
     * node's depth in the tree, seven nodes at most for the default hierarchy (device down to
     * com.ralmefen.FGSS-001).
     */
    private static String findSupportedType(DeviceType deviceType) {
        if (deviceType == null)
            return null;
        if (Connectivity.supportedTypes.contains(deviceType.getType()))
            return deviceType.getType();
        return findSupportedType(deviceType.getParent());
    }

    DeviceType getParent() {
        return parent;
    }

    String getType() {
        return type;
    }

    @Override
    public String toString() {
        // Lists direct children only, each followed by a comma and a space, e.g. com.ralmefen.camera
        // [com.ralmefen.ipCamera, ]; a leaf prints as its type followed by [].
        StringBuilder sb = new StringBuilder();
        for (DeviceType child : children)
            sb.append(child.type).append(", ");
        return type + " [" + sb.toString() + "]";
    }
}
