/*
 * Reads loosely typed values from controller JSON. The controller sends numbers and flags either
 * as JSON numbers and booleans or as strings ("12", "true", "1"), so every reader accepts both.
 * A missing key, JSON null or text that is not a number gives null; the opt reader gives false.
 */
package com.ralmefen.backend.helpers;

import org.json.JSONObject;

public class JsonUtils {

    private static Object read(String key, JSONObject json) {
        Object value = json.opt(key);
        return value == JSONObject.NULL ? null : value;
    }

    public static Boolean getBoolean(String key, JSONObject json) {
        Object value = read(key, json);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? null : getBoolean(value.toString());
    }

    /**
     * "true" and "1" give true, null gives null, any other text gives false.
     */
    public static Boolean getBoolean(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    public static Boolean optBoolean(String key, JSONObject json) {
        Boolean value = getBoolean(key, json);
        return value != null && value;
    }

    public static Integer getInteger(String key, JSONObject json) {
        Object value = read(key, json);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? null : getInteger(value.toString());
    }

    /**
     * Whole numbers only: "12" gives 12, "12.5", "" and null give null.
     */
    public static Integer getInteger(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Long getLong(String key, JSONObject json) {
        Object value = read(key, json);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Double parseDouble(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
