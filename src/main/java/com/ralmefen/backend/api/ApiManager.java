/*
 * Keeps the listeners of Home Center changes (devices, heating zones) and tells them when a
 * refresh brought changes. Listeners are told on the thread that reports the change; the
 * refresh reports on the main thread, where the HTTP client delivers its replies.
 */
package com.ralmefen.backend.api;

import com.ralmefen.backend.core.ServiceLocator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApiManager {

    private static ApiManager instance;

    private final List<DeviceUpdateListener> deviceListeners = new CopyOnWriteArrayList<>();
    private final List<ApiListener> zoneListeners = new CopyOnWriteArrayList<>();

    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public ApiClient getApiClient() {
        return ServiceLocator.getInstance().getApiClient();
    }

    /**
     * Shows these devices anew and asks the HC for their state now, through the polling service.
     */
    public void requestRefresh(List<Integer> deviceIds) {
        ServiceLocator.getInstance().getPollingService().requestRefresh(deviceIds);
    }

    public void addListener(DeviceUpdateListener listener) {
        if (!deviceListeners.contains(listener)) deviceListeners.add(listener);
    }

    public void removeListener(DeviceUpdateListener listener) {
        deviceListeners.remove(listener);
    }

    public void addListener(ApiListener listener) {
        if (!zoneListeners.contains(listener)) zoneListeners.add(listener);
    }

    public void removeListener(ApiListener listener) {
        zoneListeners.remove(listener);
    }

    public void notifyDevicesUpdated(List<Integer> deviceIds) {
        for (DeviceUpdateListener listener : deviceListeners) {
            listener.onDevicesUpdated(deviceIds);
        }
    }

    public void notifyHeatingZonesUpdated(List<Integer> zoneIds) {
        for (ApiListener listener : zoneListeners) {
            listener.onHeatingZonesUpdated(zoneIds);
        }
    }
}
