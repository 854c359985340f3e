/*
 * Ties the shared AddDevice logic to this app: it supplies MainActivity, a PageLayoutProvider and
 * AddDeviceFragment as the fragment class, and hosts that fragment through
 * AddDeviceFragmentContainer.
 */
package com.ralmefen.tablet.addDevice;

import com.ralmefen.backend.addDevice.AddDevice;
import com.ralmefen.backend.addDevice.DeviceBackgrounds;
import com.ralmefen.backend.api.ApiListener;
import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.tablet.MainActivity;
import com.ralmefen.tablet.addDevice.wizard.layout.PageLayoutProvider;
import com.ralmefen.tablet.power.ViewUtils;

public class AddDeviceController extends AddDevice {

    private AppPrefs settingsStore;
    private boolean active = false;

    public AddDeviceController(final MainActivity activity, final DeviceBackgrounds backgrounds, final ApiListener apiListener) {
        super(activity, backgrounds, apiListener, new PageLayoutProvider());
        // The shared cache serves as the settings store; onShow uses it to turn on refresh-data
        // mode.
        this.settingsStore = ServiceLocator.getInstance().getSharedCache();
        this.fragmentContainer = new AddDeviceFragmentContainer(activity);
    }

    @Override
    protected Class<?> getFragmentClass() {
        return AddDeviceFragment.class;
    }

    @Override
    public void onShow() {
        // Refresh mode is set and the wizard flagged inactive before restartApp, so both are in
        // place when the app restarts.
        this.settingsStore.setRefreshDataMode(true);
        this.setWizardActive(false);
        ViewUtils.restartApp(this.activity);
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
