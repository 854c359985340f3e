/*
 * Pairs a device with its arm condition state; both fields start null.
 */
package com.ralmefen.backend.model;

public class DeviceSlot {
    public AlarmDevice.ConditionState state;
    public Device device;

}
