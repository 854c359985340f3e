/*
 * Check page of a new light: its on and off buttons switch the light, so the user sees which one
 * it is; then the result.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralmefen.backend.R;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.addDevice.pages.summary.SuccessPage;
import com.ralmefen.dispatch.requests.DeviceCommand;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

/**
 * The user confirms the device by watching the light react; the buttons only send commands, so
 * Next works whether or not a command succeeded.
 */
public class LightPage extends AddDevicePage {

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(R.string.add_device_light_text, manager.getDeviceName()));
        // With LinearLayout's default horizontal orientation, the two buttons sit side by side.
        LinearLayout buttons = new LinearLayout(content.getContext());
        buttons.addView(switchButton(content, R.string.add_device_light_on, "turnOn"));
        buttons.addView(switchButton(content, R.string.add_device_light_off, "turnOff"));
        content.addView(buttons);
        showNext(R.string.add_device_next, v -> manager.next());
    }

    private Button switchButton(ViewGroup content, int labelRes, final String action) {
        Button button = new Button(content.getContext());
        button.setText(labelRes);
        // The device id is read from the manager at each click, and the action string is sent as
        // given, "turnOn" or "turnOff".
        button.setOnClickListener(v -> ServiceLocator.getInstance().getApiClient().execute(
                new DeviceCommand(manager.getNewDevice().getId(), action), new ApiCallback<String, ApiError>() {
                    @Override
                    public void onSuccess(String reply) {
                    }

                    // A failed command is only logged and the page shows nothing, so the user sees
                    // it only as a light that did not change.
                    @Override
                    public void onFailure(ApiError error) {
                        BaseApplication.logCustom("addDevice", action + " failed: " + error);
                    }
                }));
        return button;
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
        return R.string.add_device_title_light;
    }
}
