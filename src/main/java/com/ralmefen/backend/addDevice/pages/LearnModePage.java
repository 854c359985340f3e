/*
 * Puts the HC into learn mode and waits for the new device: it notes the devices the HC has, turns
 * learn mode on and asks for the device list every POLL_MS until a device with a new id appears.
 * That device goes to the manager, learn mode is turned off and its naming page follows. When none
 * appears within TIMEOUT_MS, or learn mode cannot be started, learn mode is turned off and the
 * notice page says so.
 */
package com.ralmefen.backend.addDevice.pages;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.wizard.DeviceWizardPage;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.Device;
import com.ralmefen.dispatch.requests.HcDevicesRequest;
import com.ralmefen.dispatch.requests.LearnModeRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The flow's state lives in running: it turns true in onPageShown and false only in stopLearnMode,
 * and the steps of the flow check it, so replies arriving after Cancel, a found device or a
 * failure are dropped.
 */
public class LearnModePage extends AddDevicePage {
    static final long POLL_MS = 2000;
    /**
     * Polls come every 2000 ms and the limit of 60000 ms is measured from when learn mode was
     * confirmed, so about 30 device lists are read before giving up; time spent in requests counts
     * too.
     */
    static final long TIMEOUT_MS = 60000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ids the HC had before learn mode; the first id outside this set in a later list is taken as
     * the new device.
     */
    private final Set<Integer> knownIds = new HashSet<>();
    private long startedAt;
    private boolean running;

    /**
     * Kept as one instance so that removeCallbacks(poll) matches what was posted; a fresh
     * this::pollDevices would be a different object and would not be removed.
     */
    private final Runnable poll = this::pollDevices;

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(R.string.add_device_learn_mode_text));
        // Learn mode is stopped before going back so the HC does not stay in it and no poll fires
        // after the page is left.
        showBack(R.string.add_device_cancel, v -> {
            stopLearnMode();
            manager.back();
        });
        showProgress(true);
        // Keeps Cancel usable while progress shows, the only way out before a device appears or
        // the timeout ends the wait.
        backButton.setEnabled(true);
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_learn_mode;
    }

    @Override
    public void onPageShown() {
        // Showing the page again while the flow runs neither restarts it nor rereads the known
        // devices.
        if (running) return;
        running = true;
        manager.setSearching(true);
        // The current devices are read first, and learn mode is turned on only after they are
        // stored, so a device that joins afterward cannot be counted as an old one.
        ServiceLocator.getInstance().getApiClient().execute(new HcDevicesRequest(), new ApiCallback<List<Device>, ApiError>() {
            @Override
            public void onSuccess(List<Device> devices) {
                for (Device device : devices) knownIds.add(device.getId());
                startLearnMode();
            }

            @Override
            public void onFailure(ApiError error) {
                fail(error);
            }
        });
    }

    private void startLearnMode() {
        // The flow may have been stopped while the first device list was loading; then learn mode
        // is not turned on.
        if (!running) return;
        ServiceLocator.getInstance().getApiClient().execute(new LearnModeRequest(true), new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String reply) {
                // The timeout counts from here, not from when the page was shown.
                startedAt = System.currentTimeMillis();
                handler.postDelayed(poll, POLL_MS);
            }

            @Override
            public void onFailure(ApiError error) {
                fail(error);
            }
        });
    }

    private void pollDevices() {
        if (!running) return;
        ServiceLocator.getInstance().getApiClient().execute(new HcDevicesRequest(), new ApiCallback<List<Device>, ApiError>() {
            @Override
            public void onSuccess(List<Device> devices) {
                // Checked again because stopLearnMode may have run while this request was in
                // flight.
                if (!running) return;
                for (Device device : devices) {
                    if (!knownIds.contains(device.getId())) {
                        onDeviceFound(device);
                        return;
                    }
                }
                waitMore();
            }

            @Override
            public void onFailure(ApiError error) {
                BaseApplication.logCustom("addDevice", "device poll failed: " + error);
                // A failed read does not end the flow; it only uses up time toward TIMEOUT_MS.
                waitMore();
            }
        });
    }

    private void waitMore() {
        if (!running) return;
        // Example: with startedAt at 0, a list that arrives at 60500 ms without a new device gives
        // 60500 >= 60000, so the notice page shows the nothing-found message.
        if (System.currentTimeMillis() - startedAt >= TIMEOUT_MS) {
            stopLearnMode();
            manager.setResult(false, getString(R.string.add_device_nothing_found));
            manager.showPage(NoticePage.class);
        } else {
            handler.postDelayed(poll, POLL_MS);
        }
    }

    private void onDeviceFound(Device device) {
        // Stopped first so that running turns false and any later poll reply is dropped before the
        // naming page shows.
        stopLearnMode();
        manager.setNewDevice(device);
        // The device's own name becomes the starting name for the wizard.
        manager.setDeviceName(device.getName());
        manager.showPage(DeviceWizardPage.class);
    }

    private void fail(ApiError error) {
        BaseApplication.logCustom("addDevice", "learn mode failed: " + error);
        // fail can come before learn mode was turned on; running is still true then, so the off
        // request is sent anyway.
        stopLearnMode();
        manager.setResult(false, getString(R.string.add_device_learn_mode_failed));
        manager.showPage(NoticePage.class);
    }

    /**
     * Ends the waiting and turns the HC's learn mode off.
     */
    public void stopLearnMode() {
        // These two steps run even when already stopped, so a repeated call still clears pending
        // polls and the searching state; only the first call sends the off request.
        handler.removeCallbacks(poll);
        manager.setSearching(false);
        if (!running) return;
        running = false;
        // The reply is not waited for, and a failed turn-off is only logged.
        ServiceLocator.getInstance().getApiClient().execute(new LearnModeRequest(false), new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String reply) {
            }

            @Override
            public void onFailure(ApiError error) {
                BaseApplication.logCustom("addDevice", "learn mode stop failed: " + error);
            }
        });
    }

    @Override
    public void onPageHidden() {
        // Leaving the page any way other than Cancel still turns learn mode off.
        if (running) stopLearnMode();
    }
}
