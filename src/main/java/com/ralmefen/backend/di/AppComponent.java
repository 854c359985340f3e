/*
 * The application's shared services: the event bus that carries the app's events to the onEvent
 * and onEventMainThread methods of registered objects, the device-update listeners, and the error
 * logger.
 */
package com.ralmefen.backend.di;

import com.ralmefen.backend.api.DeviceUpdateListener;

public interface AppComponent {

    interface ErrorLogger {
        void logException(Exception exception);
    }

    /**
     * Subscribes the object's public onEvent... methods; an object already registered stays
     * registered once.
     */
    void register(Object subscriber);

    void unregister(Object subscriber);

    void post(Object event);

    void addListener(DeviceUpdateListener listener);

    void removeListener(DeviceUpdateListener listener);

    ErrorLogger getErrorLogger();
}
