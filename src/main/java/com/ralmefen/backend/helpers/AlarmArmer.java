/*
 * Builds the ApiCallback for an arming request from the devices, rooms and PIN it was created
 * with. Success does nothing, while failure logs the error's status and message. It then hands the
 * lists, the HC's answer (the arm conditions) and the PIN back to the controller with a false flag.
 */
package com.ralmefen.backend.helpers;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.Device;
import com.ralmefen.backend.model.Room;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.List;

class AlarmArmer {

    private final boolean enabled;
    private final List<Device> devices;
    private final List<Room> rooms;
    private final String userPin;
    private final AlarmController alarmController;

    public AlarmArmer(AlarmController alarmController, boolean enabled, List<Device> devices, List<Room> rooms, String userPin) {
        this.alarmController = alarmController;
        this.enabled = enabled;
        this.devices = devices;
        this.rooms = rooms;
        this.userPin = userPin;
    }

    /**
     * Each call returns a new callback that reads the same final fields, so one instance can serve
     * several requests for the same devices and rooms.
     */
    public ApiCallback<String, ApiError> createCallback() {
        return new ApiCallback<String, ApiError>() {
            @Override
            public void onFailure(ApiError error) {
                handleError(error);
            }

            @Override
            public void onSuccess(String data) {
                handleSuccess(data);
            }

            public void handleSuccess(String response) {
            }

            public void handleError(ApiError error) {
                BaseApplication.ignoreHcTag("ALARM CALLBACK armDevice:  apiResponseStatus: " + error.getStatusCode() + " " + error.getMessage());
                // In this callback only the failure path reports to the controller, so the flag
                // passed is always false.
                alarmController.onArmResult(devices, rooms, error.getResponseBody(), userPin, false);
            }
        };
    }
}
