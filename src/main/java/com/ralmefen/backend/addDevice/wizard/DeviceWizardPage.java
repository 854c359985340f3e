/*
 * Naming page of adding a device: shows the new device's picture and a text field with the name
 * the HC gave it. While the keyboard is up the picture is hidden, so the field stays in view. The
 * name goes on to the room page.
 */
package com.ralmefen.backend.addDevice.wizard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDeviceManager;
import com.ralmefen.backend.addDevice.DeviceBackgrounds;
import com.ralmefen.backend.addDevice.pages.AddDevicePage;
import com.ralmefen.backend.addDevice.pages.SettingsPage;
import com.ralmefen.backend.model.Device;

public class DeviceWizardPage extends AddDevicePage {
    private EditText nameField;

    @Override
    public void setManager(AddDeviceManager manager) {
        super.setManager(manager);
        setControlBackground(devicePicture(manager));
    }

    /**
     * The picture of the new device's kind, or the app's general device picture.
     */
    public static int devicePicture(AddDeviceManager manager) {
        Device device = manager.getNewDevice();
        DeviceBackgrounds.DeviceType type = device == null ? null : DeviceBackgrounds.DeviceType.fromHcType(device.getType());
        return type != null ? manager.getBackgrounds().getDeviceBackground(type) : manager.getLayoutConfig().getDeviceBackground().x();
    }

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(R.string.add_device_name_text));
        nameField = addEditText(manager.getDeviceName());
        showNext(R.string.add_device_next, v -> onNext());
    }

    private void onNext() {
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            manager.showBanner(getString(R.string.add_device_enter_name));
            return;
        }
        manager.hideBanner();
        manager.setDeviceName(name);
        manager.next();
    }

    @Override
    public Class<?> getNextPageClass() {
        return SettingsPage.class;
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_name;
    }

    @Override
    public void onKeyboardShown() {
        if (controlImage != null) controlImage.setVisibility(View.GONE);
    }

    @Override
    public void onKeyboardHidden() {
        if (controlImage != null && getControlBackground() != 0) controlImage.setVisibility(View.VISIBLE);
    }
}
