/*
 * Stand-in for the Home Center controller's home (the HC is hardware outside this project): the
 * state the HC stand-in server (HcStub) serves. It is read from stubs/hc-home.json and changed by
 * the actions the app sends (and by tests through setProperty, breach, postPopup, ...). Every
 * property change goes into a change log with an increasing counter, which refreshStates answers
 * from; value changes also go into the event history.
 */
package com.ralmefen.stub.hc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HcHome {

    public static final String HOME_FILE = "hc-home.json";
    private static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    /** The HC's configuration wizard steps, in the order it takes them. */
    private static final String[] WIZARD_STEPS = {"localUser", "localization", "update", "hcname", "alarm", "devices"};

    /** Thrown for a request the home refuses; the server answers with its status code. */
    public static class Refused extends RuntimeException {
        public final int status;
        public final JsonElement body;

        public Refused(int status, String message) {
            this(status, message, null);
        }

        public Refused(int status, String message, JsonElement body) {
            super(message);
            this.status = status;
            this.body = body;
        }
    }

    private final JsonObject info, location, weather, energy, update, icons, hierarchy;
    private final Map<Integer, String> lastActions = new HashMap<>();
    private final Map<Integer, JsonObject> devices = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> sections = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> scenes = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> partitions = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> alarmScenes = new LinkedHashMap<>();
    private final JsonArray rgbPrograms;
    private final JsonArray favoriteColors;
    private final Map<Integer, JsonObject> heatingZones = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> popups = new LinkedHashMap<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> changes = new ArrayList<>();
    private final List<JsonObject> liveEvents = new ArrayList<>();
    private final List<String> pushIds = new ArrayList<>();
    private final Map<String, String> wizardSteps = new LinkedHashMap<>();
    private final List<JsonObject> spareDevices = new ArrayList<>();
    private final java.util.Random codes = new java.security.SecureRandom();
    private boolean localUserUpdated;
    private String verificationCode;
    private boolean learnMode;
    private int last = 1; // never 0: the app asks with last=0 for the counter alone
    private int nextEventId = 1;
    private int nextPopupId = 1;
    private int nextId = 1000;
    private String host = "127.0.0.1";

    public HcHome(JsonObject root) {
        long now = now();
        rgbPrograms = root.has("rgbPrograms") ? root.getAsJsonArray("rgbPrograms") : new JsonArray();
        favoriteColors = root.has("favoriteColors") ? root.getAsJsonArray("favoriteColors") : new JsonArray();
        info = root.getAsJsonObject("info");
        location = root.getAsJsonObject("location");
        weather = root.getAsJsonObject("weather");
        energy = root.getAsJsonObject("energy");
        update = root.getAsJsonObject("update");
        update.addProperty("status", "IDLE");
        update.addProperty("progress", 0);
        for (String step : WIZARD_STEPS)
            wizardSteps.put(step, root.has("wizard") && root.getAsJsonObject("wizard").has(step)
                    ? root.getAsJsonObject("wizard").get(step).getAsString() : "TODO");
        if (root.has("spareDevices"))
            for (JsonElement e : root.getAsJsonArray("spareDevices")) spareDevices.add(e.getAsJsonObject());
        icons = root.getAsJsonObject("icons");
        hierarchy = root.getAsJsonObject("hierarchy");
        fill(devices, root.getAsJsonArray("devices"));
        fill(rooms, root.getAsJsonArray("rooms"));
        fill(sections, root.getAsJsonArray("sections"));
        fill(scenes, root.getAsJsonArray("scenes"));
        fill(users, root.getAsJsonArray("users"));
        fill(partitions, root.getAsJsonArray("partitions"));
        fill(alarmScenes, root.getAsJsonArray("alarmScenes"));
        fill(heatingZones, root.getAsJsonArray("heatingZones"));
        for (JsonObject p : partitions.values()) {
            p.addProperty("armed", false);
            p.addProperty("breached", false);
        }
        for (JsonObject z : heatingZones.values()) {
            JsonObject props = z.getAsJsonObject("properties");
            JsonElement stages = props.remove("everyDay");
            for (String day : DAYS) props.add(day, stages.deepCopy());
        }
        for (JsonElement e : root.getAsJsonArray("events")) {
            JsonObject src = e.getAsJsonObject();
            JsonObject dev = devices.get(src.get("deviceID").getAsInt());
            logPropertyEvent(dev, src.get("propertyName").getAsString(), src.get("oldValue").getAsDouble(),
                    src.get("newValue").getAsDouble(), now - src.get("secondsAgo").getAsLong());
        }
        for (JsonElement e : root.getAsJsonArray("popups")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("created", now - p.remove("secondsAgo").getAsLong());
            addPopup(p);
        }
        Collections.sort(events, (a, b) -> Long.compare(a.get("timestamp").getAsLong(), b.get("timestamp").getAsLong()));
        for (int i = 0; i < events.size(); i++) events.get(i).addProperty("id", i + 1);
        nextEventId = events.size() + 1;
        // the starting state is no change
        changes.clear();
        liveEvents.clear();
        last = 1;
    }

    /**
     * Reads the home from the given file, or (path null) from the class path resource
     * /hc-home.json, else from stubs/hc-home.json below the working directory or above the
     * directory the classes were loaded from.
     */
    public static HcHome load(String path) {
        try {
            if (path != null) return new HcHome(parse(new File(path)));
            InputStream in = HcHome.class.getResourceAsStream("/" + HOME_FILE);
            if (in != null) {
                try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    return new HcHome(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
            List<File> tried = new ArrayList<>();
            tried.add(new File("stubs", HOME_FILE));
            java.security.CodeSource code = HcHome.class.getProtectionDomain().getCodeSource();
            URL classes = code == null ? null : code.getLocation();
            if (classes != null && classes.getProtocol().equals("file"))
                for (File dir = new File(classes.toURI()); dir != null; dir = dir.getParentFile())
                    tried.add(new File(new File(dir, "stubs"), HOME_FILE));
            for (File f : tried)
                if (f.isFile()) return new HcHome(parse(f));
            throw new IllegalStateException("no " + HOME_FILE + " found; tried " + tried);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the stand-in home", e);
        }
    }

    private static JsonObject parse(File f) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void fill(Map<Integer, JsonObject> map, JsonArray array) {
        for (JsonElement e : array) map.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    synchronized void setHost(String host) {
        this.host = host;
    }

    /** A copy with ${host} in strings replaced by the server's address. */
    private JsonElement out(JsonElement e) {
        if (e == null) return null;
        return JsonParser.parseString(e.toString().replace("${host}", host));
    }

    private JsonArray outAll(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) a.add(out(o));
        return a;
    }

    // ---------------------------------------------------------------- users

    /** The user with this login and password, or null. */
    public synchronized JsonObject authenticate(String login, String password) {
        for (JsonObject u : users.values())
            if (u.get("login").getAsString().equals(login) && u.get("password").getAsString().equals(password)) return u;
        return null;
    }

    /** Checks a user's PIN; a right PIN lets that user start PIN-protected scenes for the next minute. */
    public synchronized boolean checkPin(JsonObject user, String pin) {
        boolean ok = user.get("pin").getAsString().equals(pin);
        if (ok) user.addProperty("pinCheckedAt", now());
        return ok;
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password");
        o.remove("pin");
        o.remove("pinCheckedAt");
        return o;
    }

    public synchronized JsonArray users() {
        JsonArray a = new JsonArray();
        for (JsonObject u : users.values()) a.add(publicUser(u));
        return a;
    }

    public synchronized JsonObject user(int id) {
        return publicUser(find(users, id, "user"));
    }

    /** Changes name, login, password, pin, email or device rights of a user. */
    public synchronized JsonObject updateUser(int id, JsonObject changes) {
        JsonObject u = find(users, id, "user");
        for (String key : Arrays.asList("name", "login", "password", "pin", "email", "deviceRights"))
            if (changes.has(key)) u.add(key, changes.get(key));
        return publicUser(u);
    }

    public synchronized JsonObject loginStatus(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("status", true);
        o.addProperty("userID", user.get("id").getAsInt());
        o.addProperty("username", user.get("login").getAsString());
        o.addProperty("type", user.get("type").getAsString());
        return o;
    }

    // ---------------------------------------------------------------- settings

    public synchronized JsonObject info(JsonObject user) {
        JsonObject o = info.deepCopy();
        o.addProperty("softVersion", update.get("currentVersion").getAsString());
        o.addProperty("userID", user.get("id").getAsInt());
        o.addProperty("isSuperuser", "superuser".equals(user.get("type").getAsString()));
        o.addProperty("currentDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date()));
        o.addProperty("timestamp", now());
        return o;
    }

    public synchronized JsonObject updateInfo(JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet())
            if (!e.getKey().equals("serialNumber") && !e.getKey().equals("mac") && !e.getKey().equals("softVersion"))
                info.add(e.getKey(), e.getValue());
        if (changes.has("hcName")) wizardSteps.put("hcname", "DONE");
        return info.deepCopy();
    }

    public synchronized JsonObject location() {
        JsonObject o = location.deepCopy();
        o.addProperty("timestamp", now());
        return o;
    }

    public synchronized JsonObject updateLocation(JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) location.add(e.getKey(), e.getValue());
        if (changes.has("latitude") && changes.has("longitude")) wizardSteps.put("localization", "DONE");
        return location();
    }

    public synchronized JsonObject alarmPanel() {
        JsonObject o = new JsonObject();
        o.addProperty("alarmEnabled", info.get("alarmEnabled").getAsBoolean());
        return o;
    }

    public synchronized void setAlarmEnabled(boolean enabled) {
        info.addProperty("alarmEnabled", enabled);
        // without the alarm there is no PIN to set, so the step is done
        if (!enabled) wizardSteps.put("alarm", "DONE");
    }

    public synchronized JsonObject weather() {
        return weather.deepCopy();
    }

    /** Changes one weather field (e.g. "Temperature") and reports it to refreshStates. */
    public synchronized void setWeather(String field, String value) {
        JsonElement old = weather.get(field);
        JsonElement now = typed(old, value);
        weather.add(field, now);
        JsonObject data = new JsonObject();
        data.addProperty("change", field);
        data.add("newValue", now);
        data.add("oldValue", old);
        liveEvent("WeatherChangedEvent", data);
    }

    public synchronized JsonObject hierarchy() {
        JsonObject o = new JsonObject();
        o.add("hierarchy", hierarchy.deepCopy());
        return o;
    }

    public synchronized JsonObject icons() {
        return icons.deepCopy();
    }

    // ---------------------------------------------------------------- rooms, sections

    public synchronized JsonArray rooms() {
        return outAll(rooms.values());
    }

    public synchronized JsonArray sections() {
        return outAll(sections.values());
    }

    public synchronized JsonObject room(int id) {
        return find(rooms, id, "room").deepCopy();
    }

    public synchronized JsonObject section(int id) {
        return find(sections, id, "section").deepCopy();
    }

    /** Adds a room or section (kind "room"/"section") from the given fields; returns it with its new id. */
    public synchronized JsonObject add(String kind, JsonObject fields) {
        Map<Integer, JsonObject> map = kind.equals("room") ? rooms : sections;
        JsonObject o = fields.deepCopy();
        int id = nextId++;
        o.addProperty("id", id);
        if (!o.has("sortOrder")) o.addProperty("sortOrder", map.size() + 1);
        if (kind.equals("room") && !o.has("sectionID")) o.addProperty("sectionID", sections.keySet().iterator().next());
        map.put(id, o);
        return o.deepCopy();
    }

    public synchronized JsonObject modify(String kind, int id, JsonObject fields) {
        JsonObject o = find(kind.equals("room") ? rooms : sections, id, kind);
        for (Map.Entry<String, JsonElement> e : fields.entrySet())
            if (!e.getKey().equals("id")) o.add(e.getKey(), e.getValue());
        return o.deepCopy();
    }

    /** Removes a room (its devices and scenes move to room 0) or a section (its rooms move to the first other section). */
    public synchronized void remove(String kind, int id) {
        if (kind.equals("room")) {
            find(rooms, id, "room");
            rooms.remove(id);
            for (JsonObject d : devices.values())
                if (d.get("roomID").getAsInt() == id) {
                    d.addProperty("roomID", 0);
                    change(d.get("id").getAsInt(), "roomID", new JsonPrimitive(0));
                }
            for (JsonObject s : scenes.values())
                if (s.get("roomID").getAsInt() == id) s.addProperty("roomID", 0);
        } else {
            find(sections, id, "section");
            sections.remove(id);
            int other = sections.isEmpty() ? 0 : sections.keySet().iterator().next();
            for (JsonObject r : rooms.values())
                if (r.get("sectionID").getAsInt() == id) r.addProperty("sectionID", other);
        }
    }

    /** Exchanges the sort positions of two rooms (or sections). */
    public synchronized void swap(String kind, int from, int to) {
        Map<Integer, JsonObject> map = kind.equals("section") ? sections : rooms;
        JsonObject a = find(map, from, kind), b = find(map, to, kind);
        JsonElement order = a.get("sortOrder");
        a.add("sortOrder", b.get("sortOrder"));
        b.add("sortOrder", order);
    }

    // ---------------------------------------------------------------- devices

    public synchronized JsonArray devices(Map<String, String> filter) {
        takeInSpareDevice();
        JsonArray a = new JsonArray();
        for (JsonObject d : devices.values()) {
            if (filter.containsKey("roomID") && !String.valueOf(d.get("roomID").getAsInt()).equals(filter.get("roomID"))) continue;
            if (filter.containsKey("type") && !d.get("type").getAsString().equals(filter.get("type"))) continue;
            if (filter.containsKey("id") && !String.valueOf(d.get("id").getAsInt()).equals(filter.get("id"))) continue;
            if (filter.containsKey("visible") && d.get("visible").getAsBoolean() != Boolean.parseBoolean(filter.get("visible"))) continue;
            a.add(out(d));
        }
        return a;
    }

    public synchronized JsonObject device(int id) {
        return out(find(devices, id, "device")).getAsJsonObject();
    }

    /** Changes name, roomID, visible, enabled or properties of a device. */
    public synchronized void modifyDevice(int id, JsonObject fields) {
        JsonObject d = find(devices, id, "device");
        for (String key : Arrays.asList("name", "roomID", "visible", "enabled")) {
            if (fields.has(key) && !fields.get(key).equals(d.get(key))) {
                d.add(key, fields.get(key));
                change(id, key, fields.get(key));
            }
        }
        if (fields.has("properties"))
            for (Map.Entry<String, JsonElement> e : fields.getAsJsonObject("properties").entrySet())
                put(d, e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
    }

    public synchronized void removeDevice(int id) {
        find(devices, id, "device");
        devices.remove(id);
        for (JsonObject p : partitions.values()) p.getAsJsonArray("devices").remove(new JsonPrimitive(id));
        for (JsonObject z : heatingZones.values()) z.getAsJsonObject("properties").getAsJsonArray("devices").remove(new JsonPrimitive(id));
    }

    /** Learn mode on (the next device that announces itself joins the home) or off. */
    public synchronized void setLearnMode(boolean on) {
        learnMode = on;
    }

    /** Test hook: whether learn mode is on. */
    public synchronized boolean isLearnMode() {
        return learnMode;
    }

    /**
     * In learn mode, the first spare device of the home file announces itself and joins the home
     * under a new id (in no room unless it names one); learn mode then ends, and the wizard's
     * devices step is done.
     */
    private void takeInSpareDevice() {
        if (!learnMode || spareDevices.isEmpty()) return;
        JsonObject d = spareDevices.remove(0).deepCopy();
        int id = nextId++;
        d.addProperty("id", id);
        if (!d.has("roomID")) d.addProperty("roomID", 0);
        devices.put(id, d);
        learnMode = false;
        wizardSteps.put("devices", "DONE");
    }

    /** A property of a device as text, or null when the device has no such property. */
    public synchronized String property(int id, String name) {
        JsonElement e = find(devices, id, "device").getAsJsonObject("properties").get(name);
        return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Sets a property as the device itself would report it: logged, with its consequences (power, breach). */
    public synchronized void setProperty(int id, String name, String value) {
        put(find(devices, id, "device"), name, value);
    }

    private void put(JsonObject dev, String name, String value) {
        JsonObject props = dev.getAsJsonObject("properties");
        JsonElement old = props.get(name);
        JsonElement now = typed(old, value);
        if (now.equals(old)) return;
        props.add(name, now);
        int id = dev.get("id").getAsInt();
        change(id, name, now);
        Double before = number(old), after = number(now);
        if (before != null && after != null && !name.equals("power") && !name.equals("energy") && !name.equals("lastBreached") && !name.equals("armTime"))
            logPropertyEvent(dev, name, before, after, now());
        if (name.equals("value")) afterValueChange(dev, after == null ? 0 : after);
    }

    private void afterValueChange(JsonObject dev, double level) {
        JsonObject props = dev.getAsJsonObject("properties");
        int id = dev.get("id").getAsInt();
        if (props.has("ratedPower")) {
            double rated = props.get("ratedPower").getAsDouble();
            boolean binary = isBoolean(props.get("value"));
            double share = binary ? level : Math.min(level, 99) / 99.0;
            put(dev, "power", String.format(Locale.US, "%.1f", rated * share));
        }
        if (props.has("lastBreached") && level > 0) {
            put(dev, "lastBreached", String.valueOf(now()));
            for (JsonObject p : partitions.values())
                if (p.get("armed").getAsBoolean() && p.getAsJsonArray("devices").contains(new JsonPrimitive(id)))
                    breach(p.get("id").getAsInt(), id);
        }
        if (props.has("lastHealthyDetection")) {
            int state = level >= 100 ? 2 : level >= 30 ? 1 : 0;
            put(dev, "state", String.valueOf(state));
            put(dev, new String[]{"lastHealthyDetection", "lastWarningDetection", "lastAlarmDetection"}[state], String.valueOf(now()));
        }
        if (props.has("opens")) {
            JsonObject gate = devices.get(props.get("opens").getAsInt());
            if (gate != null && level > 0) applyAction(gate, "open", Collections.<String>emptyList());
        }
    }

    /** Keeps the JSON type the property had (boolean, number, string). */
    private static JsonElement typed(JsonElement old, String value) {
        if (old != null && old.isJsonPrimitive()) {
            JsonPrimitive p = old.getAsJsonPrimitive();
            if (p.isBoolean() && (value.equals("true") || value.equals("false"))) return new JsonPrimitive(Boolean.parseBoolean(value));
            if (p.isNumber()) {
                try {
                    return value.contains(".") ? new JsonPrimitive(Double.parseDouble(value)) : new JsonPrimitive(Long.parseLong(value));
                } catch (NumberFormatException ignored) {
                }
            }
        } else if (old != null && (value.startsWith("[") || value.startsWith("{"))) {
            return JsonParser.parseString(value);
        }
        return new JsonPrimitive(value);
    }

    private static boolean isBoolean(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return false;
        String s = e.getAsString();
        return s.equals("true") || s.equals("false");
    }

    private static Double number(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString();
        if (s.equals("true")) return 1.0;
        if (s.equals("false")) return 0.0;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private void change(int id, String name, JsonElement value) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.add(name, value);
        c.addProperty("_seq", ++last);
        changes.add(c);
    }

    private void liveEvent(String type, JsonObject data) {
        JsonObject e = new JsonObject();
        e.addProperty("type", type);
        e.add("data", data);
        e.addProperty("_seq", ++last);
        liveEvents.add(e);
    }

    private JsonObject historyEvent(String type, int deviceId, String deviceType, int roomId, long timestamp) {
        JsonObject e = new JsonObject();
        e.addProperty("id", nextEventId++);
        e.addProperty("type", type);
        e.addProperty("timestamp", timestamp);
        e.addProperty("deviceID", deviceId);
        e.addProperty("deviceType", deviceType);
        e.addProperty("roomID", roomId);
        events.add(e);
        return e;
    }

    private void logPropertyEvent(JsonObject dev, String property, double oldValue, double newValue, long timestamp) {
        JsonObject e = historyEvent("DEVICE_PROPERTY_CHANGED", dev.get("id").getAsInt(), dev.get("type").getAsString(),
                dev.get("roomID").getAsInt(), timestamp);
        e.addProperty("propertyName", property);
        e.addProperty("oldValue", oldValue);
        e.addProperty("newValue", newValue);
    }

    private void logDeviceEvent(JsonObject dev, String eventType, JsonObject data) {
        JsonObject e = historyEvent("DEVICE_EVENT", dev.get("id").getAsInt(), dev.get("type").getAsString(),
                dev.get("roomID").getAsInt(), now());
        JsonObject ev = new JsonObject();
        ev.addProperty("type", eventType);
        ev.add("data", data);
        e.add("event", ev);
    }

    // ---------------------------------------------------------------- actions

    /** An action a user calls; the HC refuses an arming PIN that is not that user's. */
    public synchronized JsonObject callAction(JsonObject user, int id, String name, List<String> args) {
        if (name.equals("setArmed") && args.size() > 1 && !checkPin(user, args.get(1))) throw new Refused(403, "wrong PIN");
        return callAction(id, name, args);
    }

    /** Runs a device action as the HC would; returns the device afterwards. */
    public synchronized JsonObject callAction(int id, String name, List<String> args) {
        applyAction(find(devices, id, "device"), name, args);
        lastActions.put(id, (name + " " + String.join(" ", args)).trim());
        return device(id);
    }

    /** Test hook: the last action called on the device, with its arguments ("setValue2 40"), or null. */
    public synchronized String lastAction(int id) {
        return lastActions.get(id);
    }

    private void applyAction(JsonObject dev, String name, List<String> args) {
        JsonObject props = dev.getAsJsonObject("properties");
        JsonElement value = props.get("value");
        boolean binary = isBoolean(value);
        switch (name) {
            case "turnOn":
                if (props.has("secured")) {
                    applyAction(dev, "secure", args);
                } else if (props.has("color")) {
                    put(dev, "color", props.get("rememberColor") != null && props.get("rememberColor").getAsString().equals("true")
                            ? props.get("lastColorSet").getAsString() : "255,255,255,255");
                    put(dev, "value", "99");
                } else if (binary || value == null) {
                    put(dev, "value", "true");
                } else {
                    JsonElement lastLevel = props.get("lastLevel");
                    put(dev, "value", lastLevel != null && lastLevel.getAsInt() > 0 ? lastLevel.getAsString() : "99");
                }
                break;
            case "turnOff":
                if (props.has("secured")) {
                    applyAction(dev, "unsecure", args);
                    break;
                }
                if (!binary && value != null && number(value) != null && number(value) > 0 && props.has("lastLevel"))
                    put(dev, "lastLevel", value.getAsString());
                if (props.has("color")) {
                    put(dev, "color", "0,0,0,0");
                    put(dev, "currentProgramID", "0");
                }
                put(dev, "value", binary || value == null ? "false" : "0");
                break;
            case "toggle":
                applyAction(dev, number(value) != null && number(value) > 0 ? "turnOff" : "turnOn", args);
                break;
            case "setValue":
            case "setBrightness":
                put(dev, "value", arg(args, 0, name));
                if (!binary && props.has("lastLevel") && Double.parseDouble(arg(args, 0, name)) > 0) put(dev, "lastLevel", arg(args, 0, name));
                break;
            case "setValue2":
                put(dev, "value2", arg(args, 0, name));
                break;
            case "open":
            case "close":
                boolean open = name.equals("open");
                if (props.has("state")) put(dev, "state", open ? "Open" : "Closed");
                put(dev, "value", binary || value == null ? String.valueOf(open) : open ? "99" : "0");
                break;
            case "stop":
                break;
            case "setTime":
                put(dev, "timestamp", arg(args, 0, name));
                break;
            case "secure":
            case "unsecure":
                boolean secure = name.equals("secure");
                put(dev, "secured", secure ? "255" : "0");
                put(dev, "value", String.valueOf(secure));
                break;
            case "setColor": {
                int r = Integer.parseInt(arg(args, 0, name)), g = Integer.parseInt(arg(args, 1, name));
                int b = Integer.parseInt(arg(args, 2, name)), w = Integer.parseInt(arg(args, 3, name));
                String color = r + "," + g + "," + b + "," + w;
                put(dev, "color", color);
                if (r + g + b + w > 0) put(dev, "lastColorSet", color);
                put(dev, "currentProgramID", "0");
                put(dev, "value", String.valueOf(Math.max(Math.max(r, g), Math.max(b, w)) * 99 / 255));
                break;
            }
            case "startProgram":
                put(dev, "currentProgramID", arg(args, 0, name));
                if (number(props.get("value")) == 0) put(dev, "value", "99");
                break;
            case "pressButton":
                pressPanelButton(dev, Integer.parseInt(arg(args, 0, name)));
                break;
            case "setSlider":
                movePanelSlider(dev, arg(args, 0, name), Integer.parseInt(arg(args, 1, name)));
                break;
            case "setArmed": {
                boolean arm = arg(args, 0, name).equals("1") || arg(args, 0, name).equals("true");
                if (!props.has("partitionID")) {
                    put(dev, "armed", String.valueOf(arm));
                } else if (!arm) {
                    disarm(props.get("partitionID").getAsInt());
                } else {
                    // an alarm device arms its zone, which breached devices keep from arming
                    List<Integer> breached = arm(props.get("partitionID").getAsInt(), false);
                    if (!breached.isEmpty()) {
                        JsonObject body = new JsonObject();
                        body.addProperty("result", "notReady");
                        JsonArray ids = new JsonArray();
                        for (Integer d : breached) ids.add(d);
                        body.add("breachedDevices", ids);
                        // the conditions the app lists: this device, kept from arming by the breached ones
                        JsonObject device = new JsonObject();
                        device.add("id", dev.get("id"));
                        device.add("conditions", ids);
                        JsonArray devicesOut = new JsonArray();
                        devicesOut.add(device);
                        JsonObject message = new JsonObject();
                        message.add("devices", devicesOut);
                        body.addProperty("message", message.toString());
                        throw new Refused(409, "breached devices keep the zone from arming", body);
                    }
                }
                break;
            }
            case "forceArm":
                if (props.has("partitionID")) arm(props.get("partitionID").getAsInt(), true);
                else put(dev, "armed", "true");
                break;
            case "setTargetLevel":
                put(dev, "targetLevel", arg(args, 0, name));
                if (props.has("setpointLevel")) put(dev, "setpointLevel", arg(args, 0, name));
                break;
            case "setManualTime":
                put(dev, "manualTime", arg(args, 0, name));
                if (props.has("scheduleState"))
                    put(dev, "scheduleState", Long.parseLong(arg(args, 0, name)) > now() ? "TIME_SETTING" : "SCHEDULE");
                break;
            case "wakeUpAllDevices":
                for (JsonObject d : devices.values()) put(d, "dead", "false");
                break;
            case "setAlarm": // a manual trigger: the armed zones this device guards go off; a disarmed one stays quiet
                for (JsonObject p : partitions.values())
                    if (Boolean.parseBoolean(arg(args, 0, name)) && p.get("armed").getAsBoolean() && (p.getAsJsonArray("devices").contains(dev.get("id")) || dev == alarmDevice(p)))
                        breach(p.get("id").getAsInt(), dev == alarmDevice(p) ? 0 : dev.get("id").getAsInt());
                break;
            case "turnOffAlarmFrame":
                for (JsonObject p : partitions.values()) stopAlarm(p);
                break;
            case "runRalmefenAlarmScene":
            case "stopRalmefenAlarmScene":
            case "undoRalmefenAlarmScene": {
                JsonObject s = find(alarmScenes, Integer.parseInt(arg(args, 0, name)), "alarm scene");
                boolean run = name.startsWith("run");
                s.addProperty("isActive", run);
                if (run) runScene(find(scenes, s.getAsJsonObject("properties").get("sceneID").getAsInt(), "scene"), "alarm scene " + s.get("id"));
                break;
            }
            case "moveLeft":
            case "moveRight":
            case "moveUp":
            case "moveDown": {
                String axis = name.equals("moveLeft") || name.equals("moveRight") ? "pan" : "tilt";
                int step = name.equals("moveLeft") || name.equals("moveUp") ? -1 : 1;
                put(dev, axis, String.valueOf(Math.max(-5, Math.min(5, Integer.parseInt(property(dev, axis)) + step))));
                break;
            }
            case "moveStop":
                break;
            case "sendPhoto": // the HC mails a snapshot to its users: here it goes to the event log
                logDeviceEvent(dev, "CameraPhotoSent", new JsonObject());
                break;
            default:
                if (name.startsWith("set") && name.length() > 3 && !args.isEmpty()) {
                    String prop = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    put(dev, prop, args.size() == 1 ? args.get(0) : String.join(",", args));
                } else if (props.has("log")) {
                    put(dev, "log", (name + " " + String.join(" ", args)).trim());
                } else {
                    throw new Refused(400, "device " + dev.get("id") + " has no action " + name);
                }
        }
    }

    private String property(JsonObject dev, String name) {
        JsonElement e = dev.getAsJsonObject("properties").get(name);
        return e == null ? "0" : e.getAsString();
    }

    private static String arg(List<String> args, int i, String action) {
        if (args.size() <= i) throw new Refused(400, action + " needs argument " + (i + 1));
        return args.get(i);
    }

    private JsonObject panelElement(JsonObject dev, int elementId) {
        JsonElement rows = dev.getAsJsonObject("properties").get("rows");
        if (rows != null)
            for (JsonElement row : rows.getAsJsonArray())
                for (JsonElement el : row.getAsJsonObject().getAsJsonArray("elements"))
                    if (el.getAsJsonObject().get("id").getAsInt() == elementId) return el.getAsJsonObject();
        throw new Refused(400, "device " + dev.get("id") + " has no element " + elementId);
    }

    private void pressPanelButton(JsonObject dev, int elementId) {
        JsonObject el = panelElement(dev, elementId);
        if (el.has("onPress"))
            for (JsonElement a : el.getAsJsonArray("onPress")) runStep(a.getAsJsonObject());
        if (dev.getAsJsonObject("properties").has("ui.status.value")) put(dev, "ui.status.value", el.get("caption").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("elementId", elementId);
        data.addProperty("name", el.get("name").getAsString());
        logDeviceEvent(dev, "ButtonPressed", data);
    }

    private void movePanelSlider(JsonObject dev, String value, int elementId) {
        JsonObject el = panelElement(dev, elementId);
        put(dev, "ui." + el.get("name").getAsString() + ".value", value);
        if (el.has("onChange")) {
            JsonObject step = el.getAsJsonObject("onChange").deepCopy();
            JsonArray args = new JsonArray();
            args.add(value);
            step.add("args", args);
            runStep(step);
        }
    }

    /** A plugin's UI event: the element's value is kept, and the callback the plugin names for it runs. */
    public synchronized void uiEvent(int id, String element, String eventType, String value) {
        JsonObject dev = find(devices, id, "device");
        JsonObject props = dev.getAsJsonObject("properties");
        if (value != null && !value.isEmpty()) put(dev, "ui." + element + ".value", value);
        JsonElement callbacks = props.get("uiCallbacks");
        if (callbacks == null) throw new Refused(400, "device " + id + " has no UI");
        for (JsonElement c : callbacks.getAsJsonArray()) {
            JsonObject cb = c.getAsJsonObject();
            if (cb.get("name").getAsString().equals(element) && cb.get("eventType").getAsString().equals(eventType)) {
                applyAction(dev, cb.get("callback").getAsString(),
                        value == null || value.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList(value));
                return;
            }
        }
        throw new Refused(400, "device " + id + " has no " + eventType + " for " + element);
    }

    /** A key of a scene controller pressed (test input): reported to refreshStates and the history. */
    public synchronized void pressKey(int deviceId, int keyId, String keyAttribute) {
        JsonObject dev = find(devices, deviceId, "device");
        JsonObject data = new JsonObject();
        data.addProperty("deviceId", deviceId);
        data.addProperty("keyId", keyId);
        data.addProperty("keyAttribute", keyAttribute);
        liveEvent("CentralSceneEvent", data);
        logDeviceEvent(dev, "CentralSceneEvent", data.deepCopy());
    }

    private void runStep(JsonObject step) {
        List<String> args = new ArrayList<>();
        if (step.has("args")) for (JsonElement a : step.getAsJsonArray("args")) args.add(a.getAsString());
        String name = step.get("name").getAsString();
        if (step.has("partitionID")) {
            int p = step.get("partitionID").getAsInt();
            if (name.equals("arm")) arm(p, true);
            else disarm(p);
        } else {
            applyAction(find(devices, step.get("deviceID").getAsInt(), "device"), name, args);
        }
    }

    // ---------------------------------------------------------------- scenes

    public synchronized JsonArray scenes() {
        JsonArray a = new JsonArray();
        for (JsonObject s : scenes.values()) a.add(publicScene(s));
        return a;
    }

    public synchronized JsonObject scene(int id) {
        return publicScene(find(scenes, id, "scene"));
    }

    private static JsonObject publicScene(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.remove("actions");
        return o;
    }

    /** Starts a scene for a user; a PIN-protected scene needs that user's PIN, given here or checked in the last minute. */
    public synchronized void startScene(int id, JsonObject user, String pin) {
        JsonObject s = find(scenes, id, "scene");
        if (!s.get("enabled").getAsBoolean()) throw new Refused(409, "scene " + id + " is disabled");
        boolean pinChecked = user.has("pinCheckedAt") && now() - user.get("pinCheckedAt").getAsLong() <= 60;
        if (s.get("protectedByPIN").getAsBoolean() && !pinChecked && (pin == null || !checkPin(user, pin)))
            throw new Refused(403, "PIN needed for scene " + id);
        runScene(s, user.get("name").getAsString());
    }

    private void runScene(JsonObject s, String by) {
        int id = s.get("id").getAsInt();
        s.addProperty("lastRunAt", now());
        JsonObject e = historyEvent("SCENE_STARTED", id, "scene", s.get("roomID").getAsInt(), now());
        JsonObject ev = new JsonObject();
        ev.addProperty("type", "SceneStartedEvent");
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("name", s.get("name").getAsString());
        data.addProperty("trigger", by);
        ev.add("data", data);
        e.add("event", ev);
        liveEvent("SceneStartedEvent", data.deepCopy());
        for (JsonElement step : s.getAsJsonArray("actions")) runStep(step.getAsJsonObject());
    }

    /** The RGBW programs a colour controller can run. */
    public synchronized JsonArray rgbPrograms() {
        return rgbPrograms.deepCopy();
    }

    /** The colours offered on the colour controllers' rows. */
    public synchronized JsonArray favoriteColors() {
        return favoriteColors.deepCopy();
    }

    public synchronized JsonArray alarmScenes() {
        return outAll(alarmScenes.values());
    }

    // ---------------------------------------------------------------- alarm

    public synchronized JsonArray partitions() {
        return outAll(partitions.values());
    }

    public synchronized JsonObject partition(int id) {
        return find(partitions, id, "partition").deepCopy();
    }

    /** The ids of breached devices of a zone that keep it from arming (empty when it armed). */
    public synchronized List<Integer> arm(int id, boolean force) {
        JsonObject p = find(partitions, id, "partition");
        List<Integer> breached = new ArrayList<>();
        for (JsonElement d : p.getAsJsonArray("devices")) {
            JsonObject dev = devices.get(d.getAsInt());
            Double v = dev == null ? null : number(dev.getAsJsonObject("properties").get("value"));
            if (v != null && v > 0) breached.add(d.getAsInt());
        }
        if (!breached.isEmpty() && !force) return breached;
        long delay = p.get("secondsToArm").getAsLong();
        if (delay == 0) setArmed(p, true);
        else if (!p.get("armed").getAsBoolean() && !p.has("armTime")) armTime(p, now() + delay);
        return Collections.emptyList();
    }

    /** The zones whose arming delay has ended are armed. */
    private void armWhenDue() {
        for (JsonObject p : partitions.values())
            if (p.has("armTime") && p.get("armTime").getAsLong() <= now()) {
                armTime(p, 0);
                setArmed(p, true);
            }
    }

    /** When a zone arms (0: no arming pending), kept on the zone, its devices and its alarm device. */
    private void armTime(JsonObject p, long at) {
        if (at > 0) p.addProperty("armTime", at);
        else p.remove("armTime");
        for (JsonElement d : p.getAsJsonArray("devices"))
            if (devices.containsKey(d.getAsInt())) put(devices.get(d.getAsInt()), "armTime", String.valueOf(at));
        JsonObject alarm = alarmDevice(p);
        if (alarm != null) put(alarm, "armTime", String.valueOf(at));
    }

    /** A zone armed or disarmed: the zone, its devices and its alarm device, told by an event. */
    private void setArmed(JsonObject p, boolean armed) {
        if (p.get("armed").getAsBoolean() == armed) return;
        p.addProperty("armed", armed);
        if (armed) p.addProperty("armedSince", now());
        else p.remove("armedSince");
        for (JsonElement d : p.getAsJsonArray("devices"))
            if (devices.containsKey(d.getAsInt())) put(devices.get(d.getAsInt()), "armed", String.valueOf(armed));
        JsonObject alarm = alarmDevice(p);
        if (alarm != null) {
            put(alarm, "armed", String.valueOf(armed));
            put(alarm, "value", String.valueOf(armed));
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", p.get("id").getAsInt());
        data.addProperty("armed", armed);
        liveEvent("AlarmPartitionArmedEvent", data);
    }

    public synchronized void disarm(int id) {
        JsonObject p = find(partitions, id, "partition");
        stopAlarm(p);
        if (p.has("armTime")) armTime(p, 0);
        setArmed(p, false);
    }

    /** Breaches a zone (by a device of it, or 0 for a manual trigger): the alarm goes off. */
    public synchronized void breach(int id, int deviceId) {
        JsonObject p = find(partitions, id, "partition");
        if (p.get("breached").getAsBoolean()) return;
        p.addProperty("breached", true);
        p.addProperty("breachedSince", now());
        p.addProperty("breachedBy", deviceId);
        JsonObject alarm = alarmDevice(p);
        if (alarm != null) put(alarm, "alarm", "true");
        if (deviceId != 0 && devices.containsKey(deviceId)) put(devices.get(deviceId), "alarm", "true");
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("breached", true);
        data.addProperty("deviceID", deviceId);
        liveEvent("AlarmPartitionBreachedEvent", data);
        if (alarm != null) logDeviceEvent(alarm, "AlarmBreached", data.deepCopy());
    }

    private void stopAlarm(JsonObject p) {
        if (!p.get("breached").getAsBoolean()) return;
        p.addProperty("breached", false);
        p.remove("breachedSince");
        p.remove("breachedBy");
        JsonObject alarm = alarmDevice(p);
        if (alarm != null) put(alarm, "alarm", "false");
        for (JsonElement d : p.getAsJsonArray("devices"))
            if (devices.containsKey(d.getAsInt()) && devices.get(d.getAsInt()).getAsJsonObject("properties").has("alarm"))
                put(devices.get(d.getAsInt()), "alarm", "false");
        JsonObject data = new JsonObject();
        data.addProperty("id", p.get("id").getAsInt());
        data.addProperty("breached", false);
        liveEvent("AlarmPartitionBreachedEvent", data);
    }

    private JsonObject alarmDevice(JsonObject p) {
        return devices.get(p.getAsJsonObject("properties").get("armDeviceID").getAsInt());
    }

    // ---------------------------------------------------------------- heating zones

    public synchronized JsonArray heatingZones() {
        JsonArray a = new JsonArray();
        for (JsonObject z : heatingZones.values()) a.add(heatingZone(z.get("id").getAsInt()));
        return a;
    }

    public synchronized JsonObject heatingZone(int id) {
        JsonObject z = find(heatingZones, id, "heating zone").deepCopy();
        JsonObject props = z.getAsJsonObject("properties");
        JsonObject sensor = devices.get(props.get("temperatureDeviceID").getAsInt());
        if (sensor != null) props.addProperty("currentTemperature", number(sensor.getAsJsonObject("properties").get("value")));
        return z;
    }

    /**
     * Changes a zone (name, properties such as handTemperature + handTimestamp for manual mode,
     * vacationTemperature for vacation); its thermostats follow the temperature now in force.
     */
    public synchronized void modifyHeatingZone(int id, JsonObject fields) {
        JsonObject z = find(heatingZones, id, "heating zone");
        if (fields.has("name")) z.add("name", fields.get("name"));
        if (fields.has("properties"))
            for (Map.Entry<String, JsonElement> e : fields.getAsJsonObject("properties").entrySet())
                z.getAsJsonObject("properties").add(e.getKey(), e.getValue());
        if (fields.has("properties") && fields.getAsJsonObject("properties").has("rooms")) setZoneRooms(z);
        applyZone(z);
    }

    /** A new heating zone (name, properties.rooms) that follows the schedule of the first zone; returns it with its id. */
    public synchronized JsonObject addHeatingZone(JsonObject fields) {
        if (!fields.has("name")) throw new Refused(400, "a heating zone needs a name");
        int id = 1;
        while (heatingZones.containsKey(id)) id++;
        JsonObject props = new JsonObject();
        JsonObject model = heatingZones.isEmpty() ? null : heatingZones.values().iterator().next().getAsJsonObject("properties");
        for (String day : DAYS) {
            JsonObject stages = new JsonObject();
            if (model != null) stages = model.getAsJsonObject(day).deepCopy();
            else stages.add("day", JsonParser.parseString("{\"hour\":0,\"minute\":0,\"temperature\":20.0}"));
            props.add(day, stages);
        }
        props.addProperty("handTemperature", 0);
        props.addProperty("handTimestamp", 0);
        props.addProperty("vacationTemperature", 0);
        props.addProperty("currentTemperature", 0);
        props.add("devices", new JsonArray());
        props.add("rooms", fields.has("properties") && fields.getAsJsonObject("properties").has("rooms")
                ? fields.getAsJsonObject("properties").get("rooms") : new JsonArray());
        JsonObject z = new JsonObject();
        z.addProperty("id", id);
        z.add("name", fields.get("name"));
        z.add("properties", props);
        heatingZones.put(id, z);
        setZoneRooms(z);
        applyZone(z);
        return heatingZone(id);
    }

    /**
     * After a zone's rooms changed: those rooms leave any other zone, the zone heats with their
     * thermostats and measures with the first room's temperature sensor.
     */
    private void setZoneRooms(JsonObject z) {
        int id = z.get("id").getAsInt();
        JsonObject props = z.getAsJsonObject("properties");
        JsonArray zoneRooms = props.getAsJsonArray("rooms");
        JsonArray thermostats = new JsonArray();
        int sensor = 0;
        for (JsonObject r : rooms.values()) {
            int roomId = r.get("id").getAsInt();
            boolean in = zoneRooms.contains(new JsonPrimitive(roomId));
            if (in) {
                r.addProperty("heatingZoneID", id);
                for (JsonObject other : heatingZones.values())
                    if (other != z) other.getAsJsonObject("properties").getAsJsonArray("rooms").remove(new JsonPrimitive(roomId));
                int thermostat = r.has("heatingDeviceID") ? r.get("heatingDeviceID").getAsInt() : 0;
                if (devices.containsKey(thermostat)) thermostats.add(thermostat);
                int temperature = r.getAsJsonObject("defaultSensors").get("temperature").getAsInt();
                if (sensor == 0 && devices.containsKey(temperature)) sensor = temperature;
            } else if (r.has("heatingZoneID") && r.get("heatingZoneID").getAsInt() == id) {
                r.addProperty("heatingZoneID", 0);
            }
        }
        for (JsonObject other : heatingZones.values())
            for (JsonElement t : thermostats) other.getAsJsonObject("properties").getAsJsonArray("devices").remove(t);
        props.add("devices", thermostats);
        props.addProperty("temperatureDeviceID", sensor);
        for (JsonElement t : thermostats) put(devices.get(t.getAsInt()), "heatingZoneID", String.valueOf(id));
    }

    public synchronized void cancelZoneMode(int id, boolean vacation) {
        JsonObject z = find(heatingZones, id, "heating zone");
        JsonObject props = z.getAsJsonObject("properties");
        if (vacation) props.addProperty("vacationTemperature", 0);
        else {
            props.addProperty("handTemperature", 0);
            props.addProperty("handTimestamp", 0);
        }
        applyZone(z);
    }

    private void applyZone(JsonObject z) {
        JsonObject changed = new JsonObject();
        changed.addProperty("id", z.get("id").getAsInt());
        liveEvent("HeatingZoneChangedEvent", changed);
        JsonObject props = z.getAsJsonObject("properties");
        double target;
        if (props.get("vacationTemperature").getAsDouble() > 0) {
            props.addProperty("mode", "vacation");
            target = props.get("vacationTemperature").getAsDouble();
        } else if (props.get("handTemperature").getAsDouble() > 0 && props.get("handTimestamp").getAsLong() > now()) {
            props.addProperty("mode", "manual");
            target = props.get("handTemperature").getAsDouble();
        } else {
            // today's stage that began last (before the first one: the latest of the day)
            props.addProperty("mode", "schedule");
            java.util.Calendar c = java.util.Calendar.getInstance();
            int minute = c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
            JsonObject inForce = null, latest = null;
            for (Map.Entry<String, JsonElement> e : props.getAsJsonObject(DAYS[c.get(java.util.Calendar.DAY_OF_WEEK) - 1]).entrySet()) {
                JsonObject st = e.getValue().getAsJsonObject();
                int start = st.get("hour").getAsInt() * 60 + st.get("minute").getAsInt();
                if (latest == null || start > latest.get("hour").getAsInt() * 60 + latest.get("minute").getAsInt()) latest = st;
                if (start <= minute && (inForce == null || start > inForce.get("hour").getAsInt() * 60 + inForce.get("minute").getAsInt())) inForce = st;
            }
            target = (inForce != null ? inForce : latest).get("temperature").getAsDouble();
        }
        String t = target == Math.rint(target) ? String.valueOf((long) target) : String.valueOf(target);
        String mode = props.get("mode").getAsString();
        for (JsonElement d : props.getAsJsonArray("devices")) {
            JsonObject dev = devices.get(d.getAsInt());
            if (dev == null) continue;
            applyAction(dev, "setTargetLevel", Collections.singletonList(t));
            // a thermostat head tells what drives it, and until when a manual setting holds
            if (dev.getAsJsonObject("properties").has("scheduleState")) {
                put(dev, "scheduleState", mode.equals("vacation") ? "SCHEDULE_VACATION" : mode.equals("manual") ? "SCHEDULE_MANUAL" : "SCHEDULE");
                put(dev, "scheduleTime", mode.equals("manual") ? props.get("handTimestamp").getAsString() : "0");
            }
        }
    }

    // ---------------------------------------------------------------- energy

    /**
     * Energy of devices, rooms or sections (kind "devices"/"rooms"/"sections"; no ids = all),
     * extrapolated from the power they draw now: kWh for the last hour, day, week and month, and
     * the cost at the home's tariff.
     */
    public synchronized JsonArray energy(String kind, List<Integer> ids) {
        JsonArray a = new JsonArray();
        Map<Integer, Double> watts = new LinkedHashMap<>();
        String k = kind.toLowerCase(Locale.US);
        if (k.startsWith("device")) {
            for (JsonObject d : devices.values()) {
                JsonElement p = d.getAsJsonObject("properties").get("power");
                watts.put(d.get("id").getAsInt(), p == null ? 0.0 : p.getAsDouble());
            }
        } else {
            boolean section = k.startsWith("section");
            for (JsonObject o : (section ? sections : rooms).values()) watts.put(o.get("id").getAsInt(), 0.0);
            for (JsonObject d : devices.values()) {
                JsonElement p = d.getAsJsonObject("properties").get("power");
                JsonObject room = rooms.get(d.get("roomID").getAsInt());
                if (p == null || room == null) continue;
                int key = section ? room.get("sectionID").getAsInt() : room.get("id").getAsInt();
                if (watts.containsKey(key)) watts.put(key, watts.get(key) + p.getAsDouble());
            }
        }
        double tariff = energy.get("tariff").getAsDouble();
        for (Map.Entry<Integer, Double> e : watts.entrySet()) {
            if (!ids.isEmpty() && !ids.contains(e.getKey())) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", e.getKey());
            o.addProperty("power", e.getValue());
            String[] spans = {"H", "D", "W", "M"};
            int[] hours = {1, 24, 24 * 7, 24 * 30};
            for (int i = 0; i < spans.length; i++) {
                double kwh = Math.round(e.getValue() * hours[i] / 1000.0 * 1000) / 1000.0;
                o.addProperty("power" + spans[i], kwh);
                o.addProperty("cost" + spans[i], Math.round(kwh * tariff * 100) / 100.0);
            }
            a.add(o);
        }
        return a;
    }

    // ---------------------------------------------------------------- events, refresh

    /**
     * The event history, newest first. Filters (all optional): deviceID, roomID (comma list),
     * type, from/to (timestamps, seconds), before/after (event id, the paging cursor), last
     * (count).
     */
    public synchronized JsonArray events(Map<String, String> q) {
        JsonArray a = new JsonArray();
        List<String> roomIds = q.containsKey("roomID") && !q.get("roomID").isEmpty()
                ? Arrays.asList(q.get("roomID").split(",")) : null;
        int max = q.containsKey("last") ? Integer.parseInt(q.get("last")) : Integer.MAX_VALUE;
        for (int i = events.size() - 1; i >= 0 && a.size() < max; i--) {
            JsonObject e = events.get(i);
            int id = e.get("id").getAsInt();
            long ts = e.get("timestamp").getAsLong();
            if (q.containsKey("deviceID") && !q.get("deviceID").equals(e.get("deviceID").getAsString())) continue;
            JsonObject dev = e.get("deviceType").getAsString().equals("scene") ? null : devices.get(e.get("deviceID").getAsInt());
            String room = dev != null ? dev.get("roomID").getAsString() : e.get("roomID").getAsString();
            if (roomIds != null && !roomIds.contains(room)) continue;
            if (q.containsKey("type") && !q.get("type").equals(e.get("type").getAsString())) continue;
            if (q.containsKey("from") && ts < Long.parseLong(q.get("from"))) continue;
            if (q.containsKey("to") && ts > Long.parseLong(q.get("to"))) continue;
            if (q.containsKey("before") && id >= Integer.parseInt(q.get("before"))) continue;
            if (q.containsKey("after") && id <= Integer.parseInt(q.get("after"))) continue;
            a.add(e.deepCopy());
        }
        return a;
    }

    /**
     * The property changes and events after change number {@code since} (0: none, only the
     * current number): one change entry per device with the new value of each changed property,
     * as text.
     */
    public synchronized JsonObject refresh(int since) {
        takeInSpareDevice();
        armWhenDue();
        JsonObject o = new JsonObject();
        o.addProperty("status", "IDLE");
        o.addProperty("last", last);
        o.addProperty("timestamp", now());
        Map<Integer, JsonObject> byDevice = new LinkedHashMap<>();
        JsonArray events = new JsonArray();
        if (since > 0) {
            for (JsonObject c : changes) {
                if (c.get("_seq").getAsInt() <= since) continue;
                int id = c.get("id").getAsInt();
                if (!byDevice.containsKey(id)) {
                    byDevice.put(id, new JsonObject());
                    byDevice.get(id).addProperty("id", id);
                }
                for (Map.Entry<String, JsonElement> e : c.entrySet())
                    if (!e.getKey().equals("id") && !e.getKey().equals("_seq"))
                        byDevice.get(id).addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            for (JsonObject e : liveEvents) {
                if (e.get("_seq").getAsInt() <= since) continue;
                JsonObject c = e.deepCopy();
                c.remove("_seq");
                events.add(c);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : byDevice.values()) list.add(c);
        o.add("changes", list);
        o.add("events", events);
        return o;
    }

    public synchronized int last() {
        return last;
    }

    // ---------------------------------------------------------------- popups

    /** Posts a popup (fields as the app reads them: type, title, subtitle, contentTitle, contentBody, buttons); returns its id. */
    public synchronized int postPopup(JsonObject popup) {
        JsonObject p = popup.deepCopy();
        if (!p.has("created")) p.addProperty("created", now());
        if (!p.has("historyEntry")) p.addProperty("historyEntry", false);
        if (!p.has("buttons")) p.add("buttons", new JsonArray());
        return addPopup(p);
    }

    public synchronized int postPopup(String type, String title, String body) {
        JsonObject p = new JsonObject();
        p.addProperty("type", type);
        p.addProperty("title", title);
        p.addProperty("subtitle", "");
        p.addProperty("contentTitle", title);
        p.addProperty("contentBody", body);
        JsonArray buttons = new JsonArray();
        JsonObject ok = new JsonObject();
        ok.addProperty("id", 1);
        ok.addProperty("caption", "OK");
        ok.addProperty("type", "ARCHIVE");
        buttons.add(ok);
        p.add("buttons", buttons);
        return postPopup(p);
    }

    private int addPopup(JsonObject p) {
        int id = nextPopupId++;
        p.addProperty("id", id);
        popups.put(id, p);
        popupEvent(id, "added");
        return id;
    }

    private void popupEvent(int id, String what) {
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("change", what);
        liveEvent("PopupEvent", data);
    }

    /** Current popups (history false) or the history, newest first. */
    public synchronized JsonArray popups(boolean history) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : popups.values())
            if (p.get("historyEntry").getAsBoolean() == history) list.add(p);
        Collections.reverse(list);
        return outAll(list);
    }

    public synchronized JsonObject popup(int id) {
        return find(popups, id, "popup").deepCopy();
    }

    /**
     * A button of a popup pressed: a button with "deviceID"+"name" runs that device action, one
     * with "sceneID" starts that scene; any button moves the popup into the history.
     */
    public synchronized void popupAction(int id, int buttonId, String actionType) {
        JsonObject p = find(popups, id, "popup");
        JsonObject button = null;
        for (JsonElement b : p.getAsJsonArray("buttons"))
            if (b.getAsJsonObject().get("id").getAsInt() == buttonId) button = b.getAsJsonObject();
        if (button == null) throw new Refused(400, "popup " + id + " has no button " + buttonId);
        if (button.has("deviceID")) runStep(button);
        if (button.has("sceneID")) runScene(find(scenes, button.get("sceneID").getAsInt(), "scene"), "popup " + id);
        p.addProperty("historyEntry", true);
        p.addProperty("answer", actionType == null ? button.get("type").getAsString() : actionType);
        popupEvent(id, "archived");
    }

    public synchronized void removePopup(int id) {
        find(popups, id, "popup");
        popups.remove(id);
        popupEvent(id, "removed");
    }

    public synchronized void clearPopupHistory() {
        for (JsonObject p : new ArrayList<>(popups.values()))
            if (p.get("historyEntry").getAsBoolean()) removePopup(p.get("id").getAsInt());
    }

    // ---------------------------------------------------------------- update, push

    /** What the HC reports about its software: current and latest version, and an install in progress (one step further at each read). */
    public synchronized JsonObject update() {
        advanceUpdate();
        return updateState();
    }

    /** The install in progress: {"status":"IDLE|DOWNLOADING|INSTALLING|DONE|FAILED","progress":0..100}, one step further at each read. */
    public synchronized JsonObject updateProgress() {
        advanceUpdate();
        JsonObject o = new JsonObject();
        o.add("status", update.get("status"));
        o.add("progress", update.get("progress"));
        return o;
    }

    /** Downloads for the first half of the install, installs for the second; at 100% the new version is in place. */
    private void advanceUpdate() {
        String status = update.get("status").getAsString();
        if (!status.equals("DOWNLOADING") && !status.equals("INSTALLING")) return;
        int progress = Math.min(100, update.get("progress").getAsInt() + update.get("stepPercent").getAsInt());
        update.addProperty("progress", progress);
        if (progress < 100) {
            update.addProperty("status", progress < 50 ? "DOWNLOADING" : "INSTALLING");
            return;
        }
        update.addProperty("status", "DONE");
        update.add("currentVersion", update.get("installing"));
        info.add("softVersion", update.get("installing"));
        update.remove("installing");
        wizardSteps.put("update", "DONE");
    }

    private JsonObject updateState() {
        JsonObject o = update.deepCopy();
        o.remove("stepPercent");
        o.remove("terms");
        o.addProperty("available", !update.get("currentVersion").getAsString().equals(update.get("latestVersion").getAsString()));
        o.add("version", update.get("latestVersion"));
        o.add("mandatory", update.get("required"));
        return o;
    }

    /** Starts installing the given version (none given: the latest); it must be the latest one and not installed yet. */
    public synchronized JsonObject installUpdate(JsonObject request) {
        String latest = update.get("latestVersion").getAsString();
        String version = request.has("version") ? request.get("version").getAsString() : latest;
        String status = update.get("status").getAsString();
        if (status.equals("DOWNLOADING") || status.equals("INSTALLING")) {
            if (!version.equals(update.get("installing").getAsString())) throw new Refused(409, "another update is being installed");
            return updateState();
        }
        if (!version.equals(latest)) throw new Refused(400, "no version " + version + " to install");
        if (update.get("currentVersion").getAsString().equals(latest))
            throw new Refused(409, "no update to install");
        update.addProperty("status", "DOWNLOADING");
        update.addProperty("progress", 0);
        update.addProperty("installing", version);
        return updateState();
    }

    /** Test hook: the install in progress fails (progress then reports FAILED; the version stays). */
    public synchronized void failUpdate() {
        String status = update.get("status").getAsString();
        if (!status.equals("DOWNLOADING") && !status.equals("INSTALLING")) throw new IllegalStateException("no update in progress");
        update.addProperty("status", "FAILED");
        update.remove("installing");
    }

    public synchronized JsonObject updateChangelog() {
        JsonObject o = new JsonObject();
        o.add("changelog", update.get("changelog"));
        return o;
    }

    public synchronized JsonObject updateTerms() {
        JsonObject o = new JsonObject();
        o.add("terms", update.get("terms"));
        return o;
    }

    // ---------------------------------------------------------------- configuration wizard, local user

    /**
     * The wizard's state: each step with its status (the localUser step also says whether its
     * data was updated and waits for the code), the first step not done, completed when all are
     * done and configured when all but "devices" are.
     */
    public synchronized JsonObject wizard() {
        JsonObject steps = new JsonObject();
        String next = null;
        boolean configured = true;
        for (String name : WIZARD_STEPS) {
            JsonObject step = new JsonObject();
            String status = wizardSteps.get(name);
            step.addProperty("status", status);
            if (name.equals("localUser")) step.addProperty("updated", localUserUpdated);
            steps.add(name, step);
            if (!status.equals("DONE")) {
                if (next == null) next = name;
                if (!name.equals("devices")) configured = false;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("completed", next == null);
        o.addProperty("configured", configured);
        if (next != null) o.addProperty("nextStep", next);
        o.add("steps", steps);
        return o;
    }

    /** Test hook: the HC as it comes out of the box, every wizard step still to do. */
    public synchronized void resetWizard() {
        for (String name : WIZARD_STEPS) wizardSteps.put(name, "TODO");
        localUserUpdated = false;
        verificationCode = null;
    }

    /** Test hook: sets one wizard step ("localUser", ..., "devices") done or to do. */
    public synchronized void setWizardStep(String name, boolean done) {
        if (!wizardSteps.containsKey(name)) throw new IllegalArgumentException("no wizard step " + name);
        wizardSteps.put(name, done ? "DONE" : "TODO");
    }

    /** The HC's own user: its first superuser. */
    private JsonObject localUser() {
        for (JsonObject u : users.values())
            if ("superuser".equals(u.get("type").getAsString())) return u;
        throw new Refused(404, "the home has no superuser");
    }

    /** The HC's own user logs in with this e-mail and password from now on; a code to confirm the address is mailed. */
    public synchronized void updateLocalUser(JsonObject fields) {
        String email = fields.has("email") && !fields.get("email").isJsonNull() ? fields.get("email").getAsString().trim() : "";
        String password = fields.has("password") && !fields.get("password").isJsonNull() ? fields.get("password").getAsString() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refused(400, "not an e-mail address: " + email);
        if (password.isEmpty()) throw new Refused(400, "the password is empty");
        JsonObject u = localUser();
        u.addProperty("login", email);
        u.addProperty("email", email);
        u.addProperty("password", password);
        localUserUpdated = true;
        wizardSteps.put("localUser", "TODO");
        mailCode();
    }

    private void mailCode() {
        verificationCode = String.format(Locale.US, "%06d", codes.nextInt(1000000));
    }

    /** A right code (the last one mailed) confirms the local user's address; a wrong one is refused with 400. */
    public synchronized void verifyLocalUser(String code) {
        if (verificationCode == null) throw new Refused(409, "no code was sent");
        if (code == null || !verificationCode.equals(code.trim())) throw new Refused(400, "wrong code");
        verificationCode = null;
        wizardSteps.put("localUser", "DONE");
    }

    /** Mails a new code; the one before no longer counts. */
    public synchronized void resendCode() {
        if (verificationCode == null) throw new Refused(409, "no code is awaited");
        mailCode();
    }

    /** Test hook: the code last "mailed" to the local user, or null when none is awaited. */
    public synchronized String lastVerificationCode() {
        return verificationCode;
    }

    /** The local user's PIN (also the alarm's): 4 to 8 digits. */
    public synchronized void setAlarmPin(String pin) {
        if (pin == null || !pin.matches("[0-9]{4,8}")) throw new Refused(400, "a PIN is 4 to 8 digits");
        localUser().addProperty("pin", pin);
        wizardSteps.put("alarm", "DONE");
    }

    public synchronized void addPush(String id) {
        pushIds.add(id);
    }

    public synchronized boolean removePush(String id) {
        return pushIds.remove(id);
    }

    public synchronized List<String> pushIds() {
        return new ArrayList<>(pushIds);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject find(Map<Integer, JsonObject> map, int id, String what) {
        JsonObject o = map.get(id);
        if (o == null) throw new Refused(404, "no " + what + " " + id);
        return o;
    }
}
