/*
 * Holds the current weather reading and resolves its display text and icon. parseWeather builds a
 * Weather from JSON that may use either capitalized or camel-case keys. copyFrom and update then
 * change an existing instance in place, update applying one named field change at a time. The
 * temperature and wind getters round to whole numbers. getIcon looks up a drawable named from the
 * condition code, screen type and, as a fallback, the time of day.
 */
package com.ralmefen.backend.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.Connectivity;
import com.ralmefen.backend.helpers.StorageHelper;
import com.ralmefen.backend.helpers.UiUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Weather {

    private Integer conditionCode = 32;
    private double humidity = 0.0;
    private Double wind = 0.0;
    private Double temperature = 0.0;
    private String windUnit;
    final String pattern = "0.#";
    private String temperatureUnit;
    /**
     * Kept only for toString output; no getter below formats with it.
     */
    DecimalFormat decimalFormat = new DecimalFormat(pattern);
    private String weatherCondition;

    public Weather() {

    }

    public Weather(Integer conditionCode, double humidity, Double wind, Double temperature,
                   String windUnit, String temperatureUnit, String weatherCondition) {
        this.conditionCode = conditionCode;
        this.humidity = humidity;
        this.wind = wind;
        this.temperature = temperature;
        this.windUnit = windUnit;
        this.temperatureUnit = temperatureUnit;
        this.weatherCondition = weatherCondition;
    }



    /**
     * For each field the capitalized key wins, then the camel-case key, then a default; e.g.
     * {"temperature":18.5} gives 18.5 while {"Temperature":20,"temperature":18.5} gives 20. A
     * missing condition code becomes 0 here, not the field initializer's value.
     */
    public static Weather parseWeather(JSONObject obj) {
        Double temperature = obj.optDouble("Temperature", obj.optDouble("temperature", 0.0));
        String temperatureUnit = obj.optString("TemperatureUnit", obj.optString("temperatureUnit", ""));
        Double humidity = obj.optDouble("Humidity", obj.optDouble("humidity", 0.0));
        Double wind = obj.optDouble("Wind", obj.optDouble("wind", 0.0));
        String windUnit = obj.optString("WindUnit", obj.optString("windUnit", ""));
        String weatherCondition = obj.optString("WeatherCondition", obj.optString("weatherCondition", ""));
        Integer conditionCode = obj.optInt("ConditionCode", obj.optInt("conditionCode", 0));
        Weather w = new Weather(conditionCode, humidity, wind, temperature, windUnit, temperatureUnit, weatherCondition);
        BaseApplication.logCustom("WEATHER", "___ parsing weather: " + w.toString());
        return w;
    }

    @Override
    public String toString() {
        return "Weather{" +
                "conditionCode=" + conditionCode +
                ", humidity=" + humidity +
                ", wind=" + wind +
                ", temperature=" + temperature +
                ", windUnit='" + windUnit + '\'' +
                ", pattern='" + pattern + '\'' +
                ", temperatureUnit='" + temperatureUnit + '\'' +
                ", mDecimalFormat=" + decimalFormat +
                ", weatherCondition='" + weatherCondition + '\'' +
                '}';
    }


    public Double getHumidity() {
        return humidity;
    }

    /**
     * The Integer is unboxed into the double field, so a null argument throws
     * NullPointerException.
     */
    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    /**
     * Math.round rounds halves up, so a wind of 4.5 shows as "5".
     */
    public String getWind() {
        return String.valueOf(Math.round(wind));
    }

    public void setWind(Double wind) {
        this.wind = wind;
    }


    /**
     * Rounded to a whole number, e.g. 21.6 gives "22" plus the separator and the unit label; the
     * unit comes from ControllerInfo, not from temperatureUnit. A null temperature gives an empty
     * string.
     */
    public String getTemperature() {
        return temperature == null ? "" : Math.round(temperature) + Connectivity.getDegreeSign() + ControllerInfo.getTemperatureUnitLabel();
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }


    public Drawable getIcon(Activity activity) {

        // Tablets use the "_7i" images and every other device the "_10i" images.
        String resolutionSuffix = UiUtils.isLargeScreen() ? "_7i" : "_10i";

        // Looks first for a drawable that does not depend on the time of day; a resource id of 0
        // means no drawable with that name exists.
        int resourceId = StorageHelper.getDrawableId(activity, "weather_" + getConditionCode() + resolutionSuffix);

        if (resourceId != 0) return activity.getResources().getDrawable(resourceId);

        final Calendar calendar = Calendar.getInstance();
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);

        // night icons from 23:00 until 05:59
        String timeSuffix = hour > 22 || hour < 6 ? "n" : "d";

        // On a non-tablet at 23:00 with condition code 28 this asks for "weather_28n_10i". If
        // neither name exists the method returns null, so callers must handle a missing icon.
        resourceId = StorageHelper.getDrawableId(activity, "weather_" + getConditionCode() + timeSuffix + resolutionSuffix);

        if (resourceId != 0) return activity.getResources().getDrawable(resourceId);

        return null;
    }

    public Integer getConditionCode() {
        return conditionCode;
    }

    public void setConditionCode(Integer conditionCode) {
        this.conditionCode = conditionCode;
    }

    /**
     * Copies every reading field but leaves the format members alone.
     */
    public void copyFrom(Weather weather) {
        this.conditionCode = weather.conditionCode;
        this.humidity = weather.humidity;
        this.temperatureUnit = weather.temperatureUnit;
        this.weatherCondition = weather.weatherCondition;
        this.wind = weather.wind;
        this.windUnit = weather.windUnit;
        this.temperature = weather.temperature;
    }

    /**
     * The change name is lower-cased before matching, so "Temperature" and "temperature" both
     * update temperature; unmatched names change nothing but are still logged. A missing or
     * mistyped newValue throws before any field is set, so the object stays as it was and only a
     * stack trace is printed.
     */
    public void update(JSONObject json) {
        try {
            String change = json.getString("change").toLowerCase();
            if ("temperature".equals(change)) {
                this.temperature = json.getDouble("newValue");
            } else if ("temperatureunit".equals(change)) {
                this.temperatureUnit = json.getString("newValue");
            } else if ("humidity".equals(change)) {
                this.humidity = json.getDouble("newValue");
            } else if ("wind".equals(change)) {
                this.wind = json.getDouble("newValue");
            } else if ("windunit".equals(change)) {
                this.windUnit = json.getString("newValue");
            } else if ("weathercondition".equals(change))
                this.weatherCondition = json.getString("newValue");
            else if ("conditioncode".equals(change))
                this.conditionCode = json.getInt("newValue");
            BaseApplication.logCustom("WEATHER", "Updated: " + toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
