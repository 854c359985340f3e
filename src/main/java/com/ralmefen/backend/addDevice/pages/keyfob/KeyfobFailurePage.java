/*
 * The key fob did not take its unlock code: try again on the code page, or go on without a code.
 */
package com.ralmefen.backend.addDevice.pages.keyfob;

import android.view.ViewGroup;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.pages.AddDevicePage;
import com.ralmefen.backend.addDevice.pages.summary.SuccessPage;

public class KeyfobFailurePage extends AddDevicePage {

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(getString(R.string.add_device_keyfob_not_saved));
        showBack(R.string.add_device_skip, v -> manager.showPage(SuccessPage.class));
        showNext(R.string.add_device_try_again, v -> manager.next());
    }

    @Override
    public Class<?> getNextPageClass() {
        return KeyfobLockPage.class;
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_keyfob;
    }
}
