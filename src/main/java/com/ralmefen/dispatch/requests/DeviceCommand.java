/*
 * A named action on one device with its arguments in order, as CallAction sends it to the
 * controller. Example: new DeviceCommand(12, "setValue", "50") asks device 12 to run setValue(50).
 */
package com.ralmefen.dispatch.requests;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceCommand {

    private final Integer deviceId;
    private final String name;
    private final List<String> args;

    public DeviceCommand(Integer deviceId, String name, String... args) {
        this.deviceId = deviceId;
        this.name = name;
        this.args = new ArrayList<>(Arrays.asList(args));
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public List<String> getArgs() {
        return args;
    }

    @Override
    public String toString() {
        return "DeviceCommand{" + deviceId + " " + name + " " + args + "}";
    }
}
