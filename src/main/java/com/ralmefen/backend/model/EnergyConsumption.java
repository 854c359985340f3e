/*
 * Holds one device's energy totals parsed from a JSON object: cost and power for the last hour,
 * day, week and month, plus the device id. Fields are set only in the constructor. Costs are
 * exposed as raw Doubles, and power only as formatted kWh strings. equals and hashCode cover all
 * nine fields with null-safe checks, so two parses of the same data compare equal and hash alike.
 */
package com.ralmefen.backend.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.ralmefen.backend.app.BaseApplication;

public class EnergyConsumption {

    private Double costDay;
    private Double costHour;
    private Double costMonth;
    private Double costWeek;
    private Integer deviceId;
    private Double powerDay;
    private Double powerHour;
    private Double powerMonth;
    private Double powerWeek;

    /**
     * Keys are read in order, and getDouble or getInt throws on the first missing or non-numeric
     * key. That exception is logged and leaves the failing field and every later field null. For
     * example, without "costW", costDay, costHour and costMonth are set, while costWeek, deviceId
     * and all four power fields stay null.
     */
    public EnergyConsumption(JSONObject data) {
        try {

            this.costDay = data.getDouble("costD");
            this.costHour = data.getDouble("costH");
            this.costMonth = data.getDouble("costM");
            this.costWeek = data.getDouble("costW");
            this.deviceId = data.getInt("id");
            this.powerDay = data.getDouble("powerD");
            this.powerHour = data.getDouble("powerH");
            this.powerMonth = data.getDouble("powerM");
            this.powerWeek = data.getDouble("powerW");

        } catch (JSONException e) {
            BaseApplication.logException(e);
        }
    }

    public Double getCostDay() {
        return costDay;
    }

    public Double getCostHour() {
        return costHour;
    }

    public Double getCostMonth() {
        return costMonth;
    }

    public Double getCostWeek() {
        return costWeek;
    }

    public String getPowerDayText() {
        return formatKwh(powerDay);
    }

    /**
     * Formats with the shared optional-decimal format from ControllerInfo and appends a fixed
     * "kWh" unit, which is not localized.
     */
    private String formatKwh(Double value) {
        if (value == null) return "";
        return ControllerInfo.getOptionalDecimalFormat().format(value) + " " + "kWh";
    }

    public String getPowerHourText() {
        return formatKwh(powerHour);
    }

    public String getPowerMonthText() {
        return formatKwh(powerMonth);
    }

    public String getPowerWeekText() {
        return formatKwh(powerWeek);
    }

    @Override
    public String toString() {
        // The device id is printed under the label "id", the same name as its JSON key.
        return "EnergyConsumption{" +
                "costDay=" + costDay +
                ", costHour=" + costHour +
                ", costMonth=" + costMonth +
                ", costWeek=" + costWeek +
                ", id=" + deviceId +
                ", powerDay=" + powerDay +
                ", powerHour=" + powerHour +
                ", powerMonth=" + powerMonth +
                ", powerWeek=" + powerWeek +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EnergyConsumption that = (EnergyConsumption) o;

        // Each check treats two nulls as equal. Double.equals compares bit patterns, so NaN equals
        // NaN, while 0.0 and -0.0 count as different.
        if (costDay != null ? !costDay.equals(that.costDay) : that.costDay != null) return false;
        if (costHour != null ? !costHour.equals(that.costHour) : that.costHour != null)
            return false;
        if (costMonth != null ? !costMonth.equals(that.costMonth) : that.costMonth != null)
            return false;
        if (costWeek != null ? !costWeek.equals(that.costWeek) : that.costWeek != null)
            return false;
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null)
            return false;
        if (powerDay != null ? !powerDay.equals(that.powerDay) : that.powerDay != null)
            return false;
        if (powerHour != null ? !powerHour.equals(that.powerHour) : that.powerHour != null)
            return false;
        if (powerMonth != null ? !powerMonth.equals(that.powerMonth) : that.powerMonth != null)
            return false;
        return !(powerWeek != null ? !powerWeek.equals(that.powerWeek) : that.powerWeek != null);

    }

    @Override
    public int hashCode() {
        // Combines the same nine fields in the same order as equals, multiplying by 31 at each
        // step, with null contributing 0, so objects that compare equal always hash equally.
        int result = costDay != null ? costDay.hashCode() : 0;
        result = 31 * result + (costHour != null ? costHour.hashCode() : 0);
        result = 31 * result + (costMonth != null ? costMonth.hashCode() : 0);
        result = 31 * result + (costWeek != null ? costWeek.hashCode() : 0);
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (powerDay != null ? powerDay.hashCode() : 0);
        result = 31 * result + (powerHour != null ? powerHour.hashCode() : 0);
        result = 31 * result + (powerMonth != null ? powerMonth.hashCode() : 0);
        result = 31 * result + (powerWeek != null ? powerWeek.hashCode() : 0);
        return result;
    }
}
