/*
 * Lazily created singleton that sends two fixed named commands, both with id 1, through the
 * ApiClient held by ServiceLocator.
 */
package com.ralmefen.backend.model;

import com.ralmefen.backend.api.ApiClient;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.dispatch.requests.DeviceCommand;

public class AlarmCommands {

    private static AlarmCommands instance;

    public static AlarmCommands getInstance() {
        if (instance == null)
            instance = new AlarmCommands();
        return instance;
    }

    /**
     * Fetched once when the singleton is built, so ServiceLocator must be ready before the first
     * getInstance call.
     */
    private ApiClient api = ServiceLocator.getInstance().getApiClient();

    public void turnOffAlarm() {
        api.execute(new DeviceCommand(1, "turnOffAlarmFrame"));
    }

    public void wakeUpAllDevices() {
        api.execute(new DeviceCommand(1, "wakeUpAllDevices"));
    }
}
