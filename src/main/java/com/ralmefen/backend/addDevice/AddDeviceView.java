/*
 * The view that hosts one page of the add-device wizard; the wizard hands it the page to show.
 */
package com.ralmefen.backend.addDevice;

import com.ralmefen.backend.addDevice.wizard.WizardPresenter;

public interface AddDeviceView {

    interface Listener {
        void setPresenter(WizardPresenter presenter);
    }
}
