/*
 * Part of the Home Center stand-in (hardware outside this project): the chart pages the HC serves
 * under /ipad to the app's chart web views, as plain HTML computed from the home's energy and
 * climate state, so what a page shows follows its query and the devices' current values.
 *   /ipad/energy/main.html?id=<room ids>&type=week|live&width=<px>       energy of the rooms
 *   /ipad/energy/rooms.html?id=<room ids>&type=week|live&width=<px>      the same, as room rows
 *   /ipad/energy/panel-android.html?filter=room&type=single|compare&monitor=power|money
 *        &range=live|hour|day|week|month|year&names=<room ids>&ts=..&lang=..
 *   /ipad/energy/home.html?id=<room ids>                                  the home's rooms over the day
 *   /ipad/energy/compare/devices.html?id=<device ids>&width=<px>..       the devices side by side
 *   /ipad/climate/rooms.html?width=<px>                                  temperature of every room
 *   /ipad/smoke/device.html, /ipad/codetector/device.html, /ipad/FGT001/device.html
 *        ?range=live|hour|day|week|month|year&device=<id>&width=<px>[&displayedSeries=..]
 *        a device's series (its value; a thermostat's measured and target temperature)
 * Each row carries its id and value in data attributes; bars are scaled to the page width.
 */
package com.ralmefen.stub.hc;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HcCharts {

    private HcCharts() {
    }

    /** The page for the path, or null when the HC has no such chart page. */
    static String page(HcHome home, String path, Map<String, String> q, List<Integer> ids) {
        int width = q.containsKey("width") && !q.get("width").isEmpty() ? Integer.parseInt(q.get("width")) : 600;
        switch (path) {
            case "/ipad/energy/main.html":
            case "/ipad/energy/rooms.html": {
                String range = "live".equals(q.get("type")) ? "live" : "week";
                return energy(home, "Energy (" + range + ")", "rooms", ids, range, false, width);
            }
            case "/ipad/energy/home.html":
                return energy(home, "Energy (day)", "rooms", ids, "day", false, width);
            case "/ipad/energy/compare/devices.html":
                return energy(home, "Energy (day)", "devices", ids, "day", false, width);
            case "/ipad/energy/panel-android.html": {
                String range = q.containsKey("range") ? q.get("range") : "day";
                boolean money = "money".equals(q.get("monitor"));
                String title = (money ? "Cost" : "Energy") + " (" + range + ", " + (q.containsKey("type") ? q.get("type") : "single") + ")";
                return energy(home, title, "rooms", ids, range, money, width);
            }
            case "/ipad/climate/rooms.html":
                return climate(home, width);
            case "/ipad/smoke/device.html":
            case "/ipad/codetector/device.html":
                return device(home, q, Collections.singletonList(path.contains("smoke") ? "smoke" : "carbon_monoxide"), width);
            case "/ipad/FGT001/device.html":
                return device(home, q, Arrays.asList(q.getOrDefault("displayedSeries", "").split(",")), width);
            default:
                return null;
        }
    }

    /** Rows of the rooms or devices asked for: the power drawn now (live) or the energy or cost over the range. */
    private static String energy(HcHome home, String title, String kind, List<Integer> ids, String range, boolean money, int width) {
        List<String[]> rows = new ArrayList<>();
        if (!ids.isEmpty()) {
            for (JsonElement e : home.energy(kind, ids)) {
                JsonObject o = e.getAsJsonObject();
                double value = value(o, range, money);
                String unit = money ? home.location().get("currency").getAsString() : "live".equals(range) ? "W" : "kWh";
                JsonObject named = kind.equals("rooms") ? home.room(o.get("id").getAsInt()) : home.device(o.get("id").getAsInt());
                rows.add(new String[]{o.get("id").getAsString(), named.get("name").getAsString(),
                        number(value), unit});
            }
        }
        return html(title, rows, width);
    }

    private static double value(JsonObject o, String range, boolean money) {
        String key = money ? "cost" : "power";
        switch (range) {
            case "live":
                return money ? 0 : o.get("power").getAsDouble();
            case "hour":
                return o.get(key + "H").getAsDouble();
            case "week":
                return o.get(key + "W").getAsDouble();
            case "month":
                return o.get(key + "M").getAsDouble();
            case "year":
                return o.get(key + "M").getAsDouble() * 12;
            case "day":
            default:
                return o.get(key + "D").getAsDouble();
        }
    }

    /** Every room with a temperature: its default temperature sensor, else its default thermostat. */
    private static String climate(HcHome home, int width) {
        List<String[]> rows = new ArrayList<>();
        for (JsonElement e : home.rooms()) {
            JsonObject room = e.getAsJsonObject();
            String value = null;
            JsonObject sensors = room.getAsJsonObject("defaultSensors");
            int sensor = sensors != null && sensors.has("temperature") ? sensors.get("temperature").getAsInt() : 0;
            int thermostat = room.has("defaultThermostat") ? room.get("defaultThermostat").getAsInt() : 0;
            if (sensor > 0) value = home.property(sensor, "value");
            else if (thermostat > 0) value = home.property(thermostat, "value");
            if (value != null)
                rows.add(new String[]{room.get("id").getAsString(), room.get("name").getAsString(), value, "°C"});
        }
        return html("Temperature", rows, width);
    }

    private static final Map<String, Long> RANGE_SECONDS = new HashMap<>();

    static {
        RANGE_SECONDS.put("live", 600L);
        RANGE_SECONDS.put("hour", 3600L);
        RANGE_SECONDS.put("day", 86400L);
        RANGE_SECONDS.put("week", 7 * 86400L);
        RANGE_SECONDS.put("month", 30 * 86400L);
        RANGE_SECONDS.put("year", 365 * 86400L);
    }

    /**
     * A row per series of the device: its value now and the lowest and highest it took within the
     * range, from the HC's log of the device's property changes.
     */
    private static String device(HcHome home, Map<String, String> q, List<String> series, int width) {
        int id = Integer.parseInt(q.get("device"));
        String range = RANGE_SECONDS.containsKey(q.get("range")) ? q.get("range") : "hour";
        Map<String, String> filter = new HashMap<>();
        filter.put("deviceID", String.valueOf(id));
        filter.put("type", "DEVICE_PROPERTY_CHANGED");
        filter.put("from", String.valueOf(HcHome.now() - RANGE_SECONDS.get(range)));
        JsonArray changes = home.events(filter);
        List<String[]> rows = new ArrayList<>();
        for (String name : series) {
            String property = name.equals("target_temperature") ? "targetLevel" : "value";
            String now = name.isEmpty() ? null : home.property(id, property);
            if (now == null) continue;
            double value = now.equals("true") ? 1 : now.equals("false") ? 0 : Double.parseDouble(now);
            double min = value, max = value;
            for (JsonElement e : changes) {
                JsonObject c = e.getAsJsonObject();
                if (!c.get("propertyName").getAsString().equals(property)) continue;
                min = Math.min(min, Math.min(c.get("oldValue").getAsDouble(), c.get("newValue").getAsDouble()));
                max = Math.max(max, Math.max(c.get("oldValue").getAsDouble(), c.get("newValue").getAsDouble()));
            }
            String unit = name.endsWith("temperature") ? "°C" : home.property(id, "unit");
            rows.add(new String[]{name, name.replace('_', ' ') + " (" + number(min) + " to " + number(max) + ")", number(value), unit == null ? "" : unit});
        }
        return html(home.device(id).get("name").getAsString() + " (" + range + ")", rows, width);
    }

    private static String html(String title, List<String[]> rows, int width) {
        double max = 0;
        for (String[] r : rows) max = Math.max(max, Double.parseDouble(r[2]));
        StringBuilder s = new StringBuilder();
        s.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(title)).append("</title>")
                .append("<style>body{font-family:sans-serif;margin:8px}td{padding:2px 6px}.bar{height:12px;background:#1e88e5}</style>")
                .append("</head><body style=\"width:").append(width).append("px\"><h3>").append(escape(title)).append("</h3><table>");
        for (String[] r : rows) {
            int bar = max > 0 ? (int) Math.round(Double.parseDouble(r[2]) / max * width / 2) : 0;
            s.append("<tr class=\"room\" data-id=\"").append(r[0]).append("\" data-value=\"").append(r[2]).append("\"><td>")
                    .append(escape(r[1])).append("</td><td><div class=\"bar\" style=\"width:").append(bar).append("px\"></div></td><td>")
                    .append(r[2]).append(' ').append(escape(r[3])).append("</td></tr>");
        }
        if (rows.isEmpty()) s.append("<tr><td>No data</td></tr>");
        return s.append("</table></body></html>").toString();
    }

    private static String number(double v) {
        return String.format(Locale.US, "%.3f", v).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
