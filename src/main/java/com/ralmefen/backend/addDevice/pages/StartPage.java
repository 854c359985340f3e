/*
 * First page of adding a device: tells the user to bring the new device close and get it ready,
 * then starts the HC's learn mode on the next page.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;

import com.ralmefen.backend.R;

public class StartPage extends AddDevicePage {

    @Override
    public void setManager(com.ralmefen.backend.addDevice.AddDeviceManager manager) {
        super.setManager(manager);
        setControlBackground(manager.getLayoutConfig().getHcBackground().x());
    }

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(R.string.add_device_start_text));
        showNext(R.string.add_device_start, v -> manager.next());
    }

    @Override
    public Class<?> getNextPageClass() {
        return LearnModePage.class;
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_add;
    }
}
