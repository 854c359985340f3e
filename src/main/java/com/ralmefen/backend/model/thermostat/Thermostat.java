/*
 * Base of the thermostats. Its value is the current temperature; "targetLevel" is the set
 * temperature, "manualTime" the time (seconds) a manual setting ends, "mode" the current mode and
 * "supportedModes" the modes it offers ("0,1,2" or an array), named after the standard thermostat
 * mode codes. The option lists offer the temperatures from the lowest to the highest setting in
 * steps of half a degree Celsius or one degree Fahrenheit, and manual times from half an hour to a
 * day.
 */
package com.ralmefen.backend.model.thermostat;

import com.ralmefen.backend.R;
import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.SelectionItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.model.ControllerInfo;
import com.ralmefen.backend.model.MeasuredDevice;
import com.ralmefen.backend.model.ValueFormatter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public abstract class Thermostat extends MeasuredDevice {

    private static final long[] MANUAL_TIMES = {30 * 60, 60 * 60, 2 * 3600, 3 * 3600, 6 * 3600, 12 * 3600, 24 * 3600};
    private static final int[] MODE_NAMES = {R.string.thermostat_mode_off, R.string.thermostat_mode_heat,
            R.string.thermostat_mode_cool, R.string.thermostat_mode_auto, R.string.thermostat_mode_aux_heat,
            R.string.thermostat_mode_resume, R.string.thermostat_mode_fan_only, R.string.thermostat_mode_furnace,
            R.string.thermostat_mode_dry_air, R.string.thermostat_mode_moist_air,
            R.string.thermostat_mode_auto_changeover, R.string.thermostat_mode_energy_heat,
            R.string.thermostat_mode_energy_cool, R.string.thermostat_mode_away};

    protected static long now() {
        return System.currentTimeMillis() / 1000;
    }

    protected double number(String property) {
        Object raw = propertiesJson.opt(property);
        try {
            return raw == null ? 0 : Double.parseDouble(raw.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Its views always draw an icon: the HC's, or else the one of its icon set.
     */
    @Override
    protected boolean needsIcon() {
        return true;
    }

    public Double getTargetLevel() {
        return number("targetLevel");
    }

    public void sendTargetLevel(Float level) {
        send("setTargetLevel", ValueFormatter.format(level.doubleValue()));
    }

    /**
     * A thermostat that reports no set temperature is shown as a climate card.
     */
    @Override
    public boolean hasClimateCard() {
        return !hasProperty("targetLevel");
    }

    public Double getCurrentTemperature() {
        return getNumericValue();
    }

    public long getManualTime() {
        return (long) number("manualTime");
    }

    /**
     * The time left of the manual setting as h:mm, or "-" when none is running.
     */
    public String getManualTimeText() {
        long left = getManualTime() - now();
        if (left <= 0)
            return "-";
        long minutes = left / 60;
        return String.format("%d:%02d", minutes / 60, minutes % 60);
    }

    public void sendManualTime(Long endTime) {
        send("setManualTime", String.valueOf(endTime == null ? 0 : endTime));
    }

    public Integer getMode() {
        return (int) number("mode");
    }

    public List<Integer> getModeIds() {
        List<Integer> modes = new ArrayList<>();
        JSONArray array = propertiesJson.optJSONArray("supportedModes");
        if (array != null) {
            for (int i = 0; i < array.length(); i++)
                modes.add(array.optInt(i));
        } else {
            for (String part : propertiesJson.optString("supportedModes", "").split(",")) {
                if (!part.trim().isEmpty())
                    modes.add(Integer.valueOf(part.trim()));
            }
        }
        return modes;
    }

    /**
     * The string resource naming the mode.
     */
    public int getModeName(int mode) {
        return mode >= 0 && mode < MODE_NAMES.length ? MODE_NAMES[mode] : R.string.thermostat_mode_unknown;
    }

    public void sendMode(Integer mode) {
        send("setMode", String.valueOf(mode));
    }

    protected float getMinTemperature() {
        return ControllerInfo.isFahrenheit() ? 39 : 4;
    }

    protected float getMaxTemperature() {
        return ControllerInfo.isFahrenheit() ? 82 : 28;
    }

    public List<SelectionItem> getTemperatureOptions() {
        List<SelectionItem> options = new ArrayList<>();
        float step = ControllerInfo.isFahrenheit() ? 1f : 0.5f;
        String unit = ControllerInfo.getTemperatureUnitLabel();
        for (float t = getMinTemperature(); t <= getMaxTemperature(); t += step)
            options.add(new NumericItem(t, unit));
        return options;
    }

    public List<SelectionItem> getTimeOptions() {
        return getTimeItems(false);
    }

    /**
     * The option nearest to the target level.
     */
    public int getTemperaturePosition() {
        List<SelectionItem> options = getTemperatureOptions();
        double target = getTargetLevel();
        int best = 0;
        for (int i = 0; i < options.size(); i++) {
            NumericItem item = (NumericItem) options.get(i);
            NumericItem current = (NumericItem) options.get(best);
            if (!item.hasSpecialValue() && (current.hasSpecialValue()
                    || Math.abs(item.getFloatValue() - target) < Math.abs(current.getFloatValue() - target)))
                best = i;
        }
        return best;
    }

    /**
     * The first manual time that covers what is left of the running one, 0 when none runs.
     */
    public int getTimePosition() {
        long left = getManualTime() - now();
        if (left <= 0)
            return 0;
        for (int i = 0; i < MANUAL_TIMES.length; i++) {
            if (MANUAL_TIMES[i] >= left)
                return i;
        }
        return MANUAL_TIMES.length - 1;
    }

    public List<SelectionItem> getTemperatureItems() {
        return getTemperatureOptions();
    }

    public int getTemperatureItemIndex() {
        return getTemperaturePosition();
    }

    public List<SelectionItem> getTimeItems(boolean withDuration) {
        List<SelectionItem> items = new ArrayList<>();
        for (long time : MANUAL_TIMES)
            items.add(new TimeItem(time, withDuration));
        return items;
    }

    public int getTimeItemIndex() {
        return getTimePosition();
    }

    public void setTemperature(Float temperature) {
        sendTargetLevel(temperature);
    }

    /**
     * Starts a manual setting lasting the given seconds; 0 ends it.
     */
    public void setTime(Long duration) {
        sendManualTime(duration == null || duration == 0 ? 0 : now() + duration);
    }
}
