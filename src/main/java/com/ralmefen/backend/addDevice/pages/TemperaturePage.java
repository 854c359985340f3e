/*
 * Check page of a new thermostat or temperature sensor: shows the temperature the device reports,
 * read again from the HC on Refresh; then the result.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.pages.summary.SuccessPage;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.Device;
import com.ralmefen.dispatch.requests.HcDevicesRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

import java.util.List;

/**
 * The device shown is the manager's new device, and Refresh replaces it there with the fresh copy
 * from the HC.
 */
public class TemperaturePage extends AddDevicePage {
    private TextView temperatureText;

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(R.string.add_device_temperature_text, manager.getDeviceName()));
        temperatureText = new TextView(content.getContext());
        // The single-argument setTextSize takes scaled pixels, so 40 follows the user's font size
        // setting.
        temperatureText.setTextSize(40);
        content.addView(temperatureText);
        showTemperature(manager.getNewDevice());
        Button refresh = new Button(content.getContext());
        refresh.setText(R.string.add_device_refresh);
        refresh.setOnClickListener(v -> refresh());
        content.addView(refresh);
        showNext(R.string.add_device_next, v -> manager.next());
    }

    private void showTemperature(Device device) {
        String value = device == null ? null : device.getDisplayValue();
        // A missing device, or a null or empty value, shows "-" instead of blank text.
        temperatureText.setText(value == null || value.isEmpty() ? "-" : value);
    }

    private void refresh() {
        // Only the id is kept, and the fresh device list is searched for it.
        final int id = manager.getNewDevice().getId();
        ServiceLocator.getInstance().getApiClient().execute(new HcDevicesRequest(), new ApiCallback<List<Device>, ApiError>() {
            @Override
            public void onSuccess(List<Device> devices) {
                // The loop does not stop at a match; if the id is not in the list, the shown value
                // stays as it was and no message appears.
                for (Device device : devices) {
                    if (device.getId() == id) {
                        manager.setNewDevice(device);
                        showTemperature(device);
                    }
                }
            }

            @Override
            public void onFailure(ApiError error) {
                // Only a failed request shows the banner; a list without the device does not.
                manager.showBanner(getString(R.string.add_device_refresh_failed));
            }
        });
    }

    /**
     * Next goes on through manager.next(), and the page named here is the result page.
     */
    @Override
    public Class<?> getNextPageClass() {
        return SuccessPage.class;
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_temperature;
    }
}
