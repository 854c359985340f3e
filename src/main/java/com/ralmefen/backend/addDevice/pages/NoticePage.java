/*
 * Tells that learn mode found no new device (or could not run) and offers to try again or to
 * close the wizard.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;

import com.ralmefen.backend.R;

public class NoticePage extends AddDevicePage {

    @Override
    protected void buildContent(ViewGroup content) {
        setDescription(manager.getResultMessage());
        showBack(R.string.add_device_close, v -> manager.finish(false));
        showNext(R.string.add_device_try_again, v -> manager.next());
    }

    @Override
    public Class<?> getNextPageClass() {
        return LearnModePage.class;
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_notice;
    }
}
