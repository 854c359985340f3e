/*
 * Pairs a device with an AlarmDevice2.State; both fields start null.
 */
package com.ralmefen.backend.model;

public class DeviceSlot {
    public AlarmDevice2.State state;
    public Device device;

}
