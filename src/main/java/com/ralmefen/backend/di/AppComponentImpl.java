/*
 * AppComponent over the default greenrobot EventBus: onEvent runs on the posting thread and
 * onEventMainThread on the main thread. Device-update listeners are kept by ApiManager, which
 * tells them about each refresh; exceptions go to the application log.
 */
package com.ralmefen.backend.di;

import com.ralmefen.backend.api.ApiManager;
import com.ralmefen.backend.api.DeviceUpdateListener;
import com.ralmefen.backend.app.BaseApplication;

import de.greenrobot.event.EventBus;

public class AppComponentImpl implements AppComponent {

    private final EventBus bus = EventBus.getDefault();

    private final ErrorLogger errorLogger = new ErrorLogger() {
        @Override
        public void logException(Exception exception) {
            BaseApplication.logException(exception);
        }
    };

    @Override
    public synchronized void register(Object subscriber) {
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }

    @Override
    public synchronized void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    @Override
    public void post(Object event) {
        bus.post(event);
    }

    @Override
    public void addListener(DeviceUpdateListener listener) {
        ApiManager.getInstance().addListener(listener);
    }

    @Override
    public void removeListener(DeviceUpdateListener listener) {
        ApiManager.getInstance().removeListener(listener);
    }

    @Override
    public ErrorLogger getErrorLogger() {
        return errorLogger;
    }
}
