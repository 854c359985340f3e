/*
 * What the thermostat screen works on: the id of the thermostat device. The nested enums name how
 * the thermostat is driven and how full its battery is.
 */
package com.ralmefen.backend.presenters.thermostat;

public class ThermostatData {

    public enum Mode {
        SCHEDULE, MANUAL, VACATION
    }

    /**
     * RED from 20% down.
     */
    public enum BatteryLevel {
        GREEN, RED
    }

    private final int deviceId;

    public ThermostatData(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
