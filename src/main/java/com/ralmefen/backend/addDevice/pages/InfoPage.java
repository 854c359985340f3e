/*
 * Tells why the flow cannot go on (such as nothing there to remove) and closes the wizard.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;

import com.ralmefen.backend.R;

public class InfoPage extends AddDevicePage {

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(manager.getResultMessage());
        showNext(R.string.add_device_close, v -> manager.finish(false));
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_info;
    }
}
