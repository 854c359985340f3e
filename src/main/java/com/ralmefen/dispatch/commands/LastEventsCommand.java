/*
 * The last count events of one device; GetLastEvents answers with their times as text.
 */
package com.ralmefen.dispatch.commands;

public class LastEventsCommand {

    private final int deviceId;
    private final int count;

    public LastEventsCommand(int deviceId, int count) {
        this.deviceId = deviceId;
        this.count = count;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getCount() {
        return count;
    }
}
