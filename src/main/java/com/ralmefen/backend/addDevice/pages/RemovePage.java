/*
 * Removes the chosen device: asks the HC to take it out, then reads the device list every
 * POLL_MS until the device is gone (at most MAX_POLLS times); the result page follows either way.
 */
package com.ralmefen.backend.addDevice.pages;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDeviceContracts;
import com.ralmefen.backend.addDevice.pages.summary.SuccessPage;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.Device;
import com.ralmefen.dispatch.requests.DeleteDeviceRequest;
import com.ralmefen.dispatch.requests.HcDevicesRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.List;

/**
 * The delete is sent once, and success is judged only by the device's id no longer appearing in
 * the HC's device list.
 */
public class RemovePage extends AddDevicePage {
    static final long POLL_MS = 1000;
    /**
     * At 1000 ms apart and at most 30 checks, the wait for the device to vanish lasts about 30
     * seconds plus request time.
     */
    static final int MAX_POLLS = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AddDeviceContracts.AddDeviceListItem item;
    private int polls;
    private boolean started;

    @Override
    protected void buildContent(ViewGroup content) {
        // Read when the content is built; onPageShown and every later step use this item.
        item = manager.getSelectedItem();
        setDescription(getString(R.string.add_device_removing, item.getAddDeviceListItemText()));
        showProgress(true);
    }

    @Override
    public void onPageShown() {
        // Showing the page again does not send the delete a second time.
        if (started) return;
        started = true;
        manager.setBusy(true);
        ServiceLocator.getInstance().getApiClient().execute(new DeleteDeviceRequest(item.getAddDeviceListItemId()),
                new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String reply) {
                        // The first check waits POLL_MS, giving the HC time before the list is
                        // read.
                        handler.postDelayed(RemovePage.this::checkGone, POLL_MS);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        // A refused delete goes straight to the result page without any polling.
                        done(false);
                    }
                });
    }

    private void checkGone() {
        ServiceLocator.getInstance().getApiClient().execute(new HcDevicesRequest(), new ApiCallback<List<Device>, ApiError>() {
            @Override
            public void onSuccess(List<Device> devices) {
                for (Device device : devices) {
                    // Matched by id only; while the device is still listed, another check is
                    // scheduled.
                    if (device.getId() == item.getAddDeviceListItemId()) {
                        waitMore();
                        return;
                    }
                }
                done(true);
            }

            @Override
            public void onFailure(ApiError error) {
                // A failed read counts as one check, just like a list that still has the device.
                waitMore();
            }
        });
    }

    private void waitMore() {
        // polls counts the checks that did not see the device gone; the 30th such check makes
        // polls 30, which reaches MAX_POLLS, so the result is failure.
        if (++polls >= MAX_POLLS) {
            done(false);
        } else {
            handler.postDelayed(this::checkGone, POLL_MS);
        }
    }

    private void done(boolean removed) {
        // Busy is cleared before the result is set and the page changes.
        manager.setBusy(false);
        manager.setResult(removed, getString(removed ? R.string.add_device_removed : R.string.add_device_remove_failed,
                item.getAddDeviceListItemText()));
        manager.showPage(SuccessPage.class);
    }

    @Override
    public void onPageHidden() {
        // Removing callbacks with a null token drops every scheduled check once the page is left.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_remove;
    }
}
