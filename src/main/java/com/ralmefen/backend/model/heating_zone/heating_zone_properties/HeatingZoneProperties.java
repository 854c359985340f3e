/*
 * The settings of a heating zone: the manual ("hand") temperature and the time it ends (seconds),
 * the vacation temperature (0 when off), the current temperature (null when the zone has no
 * sensor), the zone's rooms and its week, one entry per day ("monday".."sunday") holding the
 * morning, day, evening and night stages, each {"hour":6,"minute":0,"temperature":21}.
 */
package com.ralmefen.backend.model.heating_zone.heating_zone_properties;

import com.ralmefen.backend.model.ControllerInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeatingZoneProperties {

    /**
     * Sunday comes first so that an index from Calendar.DAY_OF_WEEK minus Calendar.SUNDAY picks
     * the right day.
     */
    public static final String[] DAYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    private double handTemperature;
    private long handTimestamp;
    private double vacationTemperature;
    private Double currentTemperature;
    private JSONArray rooms = new JSONArray();
    /**
     * Holds only the days present in the JSON; a day missing there stays missing here and getDay
     * returns null for it.
     */
    private JSONObject week = new JSONObject();

    public static HeatingZoneProperties fromJson(JSONObject json) throws JSONException {
        HeatingZoneProperties properties = new HeatingZoneProperties();
        // A zone without properties keeps the defaults: handTimestamp 0, so it is not in manual
        // mode, and vacation temperature 0, so vacation is off.
        if (json == null)
            return properties;
        properties.handTemperature = json.optDouble("handTemperature", 0);
        properties.handTimestamp = json.optLong("handTimestamp", 0);
        properties.vacationTemperature = json.optDouble("vacationTemperature", 0);
        // isNull is true for an absent key as well as an explicit null, so both mean no sensor; a
        // value that is not a number makes getDouble throw JSONException.
        properties.currentTemperature = json.isNull("currentTemperature") ? null : json.getDouble("currentTemperature");
        JSONArray rooms = json.optJSONArray("rooms");
        properties.rooms = rooms != null ? rooms : new JSONArray();
        for (String day : DAYS) {
            // The days sit at the top level of the properties object; a day whose value is not an
            // object makes getJSONObject throw.
            if (json.has(day))
                properties.week.put(day, json.getJSONObject(day));
        }
        return properties;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("handTemperature", handTemperature);
        json.put("handTimestamp", handTimestamp);
        json.put("vacationTemperature", vacationTemperature);
        // JSONObject.NULL writes an explicit null, since putting a Java null would drop the key;
        // fromJson reads it back as null.
        json.put("currentTemperature", currentTemperature == null ? JSONObject.NULL : currentTemperature);
        json.put("rooms", rooms);
        // Days are written at the top level, where fromJson reads them, so a round trip keeps the
        // schedule.
        for (String day : DAYS) {
            if (week.has(day))
                json.put(day, week.getJSONObject(day));
        }
        return json;
    }

    /**
     * The stages of one day, or null when the zone has no schedule for it.
     */
    public JSONObject getDay(String day) {
        return week.optJSONObject(day);
    }

    private static String format(Double temperature) {
        return ControllerInfo.getOneDecimalFormat().format(temperature) + ControllerInfo.getTemperatureUnitLabel();
    }

    /**
     * The primitive is boxed, so this is never null, unlike getCurrentTemperature.
     */
    public Double getHandTemperature() {
        return handTemperature;
    }

    public void setHandTemperature(double handTemperature) {
        this.handTemperature = handTemperature;
    }

    /**
     * Seconds since the epoch; HeatingZone compares it with the current time divided by 1000.
     */
    public long getHandTimestamp() {
        return handTimestamp;
    }

    public void setHandTimestamp(long handTimestamp) {
        this.handTimestamp = handTimestamp;
    }

    public Double getVacationTemperature() {
        return vacationTemperature;
    }

    public void setVacationTemperature(double vacationTemperature) {
        this.vacationTemperature = vacationTemperature;
    }

    public Double getCurrentTemperature() {
        return currentTemperature;
    }

    public String getFormattedManualTemperature() {
        return format(handTemperature);
    }

    public String getFormattedVacationTemperature() {
        return format(vacationTemperature);
    }

    /**
     * "-" when the zone has no sensor, the same text ValueFormatter gives a missing value.
     */
    public String getFormattedCurrentTemperature() {
        return currentTemperature == null ? "-" : format(currentTemperature);
    }
}
