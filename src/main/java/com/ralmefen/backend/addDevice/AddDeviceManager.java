/*
 * What the pages of the add-device wizard use to move through a flow and to share what was chosen
 * or found on earlier pages. An Operation is work on the HC that the loader page runs; it reports
 * whether it worked and a text for the last page.
 */
package com.ralmefen.backend.addDevice;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.api.ApiListener;
import com.ralmefen.backend.addDevice.flow.DeviceLocation;
import com.ralmefen.backend.addDevice.pages.AddDevicePage;
import com.ralmefen.backend.addDevice.pages.layouts.LayoutConfig;
import com.ralmefen.backend.model.Device;

public interface AddDeviceManager {

    interface Operation {
        void run(OperationCallback callback);
    }

    interface OperationCallback {
        void onDone(boolean success, String message);
    }

    App2 getActivity();

    /**
     * Told when the flow changed heating zones.
     */
    ApiListener getApiListener();

    LayoutConfig getLayoutConfig();

    DeviceBackgrounds getBackgrounds();

    DeviceLocation getLocation();

    AddDevice.AddDeviceType getType();

    AddDevicePage getCurrentPage();

    /**
     * Shows a new page of the given class after the current one.
     */
    void showPage(Class<? extends AddDevicePage> pageClass);

    /**
     * Shows the page the current page names as its next one.
     */
    void next();

    /**
     * Shows the page before the current one again; false when there is none.
     */
    boolean back();

    /**
     * Ends the flow; homeChanged tells the app to load the home again.
     */
    void finish(boolean homeChanged);

    /**
     * Shows the loader page, which runs the operation, then the given page when it worked or the
     * last page with the failure when it did not.
     */
    void runOperation(Operation operation, Class<? extends AddDevicePage> nextOnSuccess);

    Operation getPendingOperation();

    void onOperationDone(boolean success, String message);

    void setResult(boolean success, String message);

    boolean isSuccess();

    String getResultMessage();

    void setBusy(boolean busy);

    boolean isBusy();

    void setSearching(boolean searching);

    boolean isSearching();

    void stopSearching();

    void showBanner(String text);

    void hideBanner();

    boolean isBannerVisible();

    String getBannerText();

    Device getNewDevice();

    void setNewDevice(Device device);

    String getDeviceName();

    void setDeviceName(String name);

    AddDeviceContracts.AddDeviceListItem getSelectedItem();

    void setSelectedItem(AddDeviceContracts.AddDeviceListItem item);
}
