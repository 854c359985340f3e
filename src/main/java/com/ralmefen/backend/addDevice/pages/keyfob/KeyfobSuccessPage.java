/*
 * The key fob took its unlock code; the result page follows.
 */
package com.ralmefen.backend.addDevice.pages.keyfob;

import android.view.ViewGroup;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.pages.AddDevicePage;
import com.ralmefen.backend.addDevice.pages.summary.SuccessPage;

/**
 * Only a Next button is added here; it leads to the result page.
 */
public class KeyfobSuccessPage extends AddDevicePage {

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(R.string.add_device_keyfob_saved));
        // next moves on to the class getNextPageClass returns, the result page.
        showNext(R.string.add_device_next, v -> manager.next());
    }

    @Override
    public Class<?> getNextPageClass() {
        return SuccessPage.class;
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_keyfob;
    }
}
