/*
 * A heating zone seen as a thermostat: its set temperature and manual end time are the zone's
 * manual ("hand") settings, and setting them writes the zone's properties for the zone to be saved.
 */
package com.ralmefen.backend.model.thermostat;

import com.ralmefen.backend.customViews.dialogSelection.NumericItem;
import com.ralmefen.backend.customViews.dialogSelection.TimeItem;
import com.ralmefen.backend.model.heating_zone.HeatingZone;
import com.ralmefen.backend.model.heating_zone.heating_zone_properties.HeatingZoneProperties;

public class ZoneThermostat extends Thermostat {

    private final HeatingZone zone;

    public ZoneThermostat(HeatingZone zone) {
        this.zone = zone;
        this.id = zone.getId();
        this.name = zone.getName();
    }

    @Override
    public Double getTargetLevel() {
        return zone.getProperties().getHandTemperature();
    }

    @Override
    public long getManualTime() {
        return zone.getProperties().getHandTimestamp();
    }

    @Override
    public Double getCurrentTemperature() {
        Double current = zone.getProperties().getCurrentTemperature();
        return current != null ? current : 0.0;
    }

    /**
     * A special time (hold or return) leaves the manual setting without an end time.
     */
    public void setTimeAndTemperature(TimeItem time, NumericItem temperature) {
        HeatingZoneProperties properties = zone.getProperties();
        properties.setHandTemperature(temperature.getFloatValue());
        Long end = time.getOffsetTime();
        properties.setHandTimestamp(end != null ? end : 0L);
    }
}
