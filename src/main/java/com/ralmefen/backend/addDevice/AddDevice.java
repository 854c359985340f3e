/*
 * Runs the add-device wizard: adding a device (start, learn mode on the HC until a new device
 * appears, its name, its room, a check or setting page for its kind, the result), removing a
 * device, adding or removing a room or a section, and adding or editing a thermostat schedule.
 * setType starts the flow of a type with its first page; each page is shown in a new fragment of
 * the app's add-device fragment class in the fragment container, and the pages move on through
 * this manager. The app supplies the activity, the device pictures, a listener told about changed
 * heating zones, the page layouts and the fragment container; onShow is what it does when a flow
 * has changed the home, unless the app handed callbacks for the flow's end.
 */
package com.ralmefen.backend.addDevice;

import android.support.v4.app.Fragment;

import com.ralmefen.backend.App2;
import com.ralmefen.backend.addDevice.flow.DeviceLocation;
import com.ralmefen.backend.addDevice.pages.AddDevicePage;
import com.ralmefen.backend.addDevice.pages.HousePage;
import com.ralmefen.backend.addDevice.pages.LearnModePage;
import com.ralmefen.backend.addDevice.pages.LoaderPage;
import com.ralmefen.backend.addDevice.pages.SelectionPage;
import com.ralmefen.backend.addDevice.pages.StartPage;
import com.ralmefen.backend.addDevice.pages.TemperatureSetupPage;
import com.ralmefen.backend.addDevice.pages.layouts.LayoutConfig;
import com.ralmefen.backend.addDevice.pages.summary.SuccessPage;
import com.ralmefen.backend.api.ApiListener;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.fragments.FragmentContainer;
import com.ralmefen.backend.model.Device;
import com.ralmefen.hc_wizard.results.WizardResult;

import java.util.ArrayList;
import java.util.List;

public abstract class AddDevice implements AddDeviceManager {

    public enum AddDeviceType {
        ADD_DEVICE, ADD_DEVICE_OR_CAMERA, DELETE_DEVICE, ADD_ROOM, DELETE_ROOM, ADD_SECTION, DELETE_SECTION,
        ADD_SCHEDULE, EDIT_SCHEDULE
    }

    private static AddDevice active;

    protected App2 activity;
    protected FragmentContainer fragmentContainer;
    private final DeviceBackgrounds backgrounds;
    private final ApiListener apiListener;
    private final LayoutConfig layoutConfig;
    private final DeviceLocation location = new DeviceLocation();

    private AddDeviceType type;
    private Class<?> returnScreen;
    private boolean wizardActive;
    private boolean resetRequired;
    private boolean busy;
    private boolean searching;
    private String bannerText;

    private final List<Class<? extends AddDevicePage>> history = new ArrayList<>();
    private AddDevicePage currentPage;

    private Device newDevice;
    private String deviceName;
    private AddDeviceContracts.AddDeviceListItem selectedItem;
    private Operation pendingOperation;
    private Class<? extends AddDevicePage> nextOnSuccess;
    private boolean success;
    private String resultMessage;

    public AddDevice(App2 activity, DeviceBackgrounds backgrounds, ApiListener apiListener, LayoutConfig layoutConfig) {
        this.activity = activity;
        this.backgrounds = backgrounds;
        this.apiListener = apiListener;
        this.layoutConfig = layoutConfig;
    }

    /**
     * The manager of the flow shown last, for pages that reach it through their host view.
     */
    public static AddDevice current() {
        return active;
    }

    protected abstract Class<?> getFragmentClass();

    /**
     * Called when a flow that changed the home ends; does nothing here.
     */
    public void onShow() {
    }

    /**
     * Starts the flow of the type with its first page; the earlier flow's choices are dropped, the
     * location only when it is not a schedule flow (the thermostat dialog sets it first).
     */
    public void setType(AddDeviceType type) {
        this.type = type;
        active = this;
        history.clear();
        currentPage = null;
        newDevice = null;
        deviceName = null;
        selectedItem = null;
        pendingOperation = null;
        success = false;
        resultMessage = null;
        busy = false;
        searching = false;
        bannerText = null;
        if (type != AddDeviceType.ADD_SCHEDULE && type != AddDeviceType.EDIT_SCHEDULE) {
            location.clear();
        }
        showPage(firstPage(type));
    }

    static Class<? extends AddDevicePage> firstPage(AddDeviceType type) {
        switch (type) {
            case DELETE_DEVICE:
            case DELETE_ROOM:
            case DELETE_SECTION:
                return SelectionPage.class;
            case ADD_ROOM:
            case ADD_SECTION:
                return HousePage.class;
            case ADD_SCHEDULE:
            case EDIT_SCHEDULE:
                return TemperatureSetupPage.class;
            case ADD_DEVICE:
            case ADD_DEVICE_OR_CAMERA:
            default:
                return StartPage.class;
        }
    }

    @Override
    public AddDeviceType getType() {
        return type;
    }

    public void setReturnScreen(Class<?> returnScreen) {
        this.returnScreen = returnScreen;
    }

    public Class<?> getReturnScreen() {
        return returnScreen;
    }

    public void setWizardActive(boolean wizardActive) {
        this.wizardActive = wizardActive;
    }

    public boolean isWizardActive() {
        return wizardActive;
    }

    public boolean isResetRequired() {
        return resetRequired;
    }

    public void setResetRequired(boolean resetRequired) {
        this.resetRequired = resetRequired;
    }

    @Override
    public DeviceLocation getLocation() {
        return location;
    }

    @Override
    public App2 getActivity() {
        return activity;
    }

    @Override
    public ApiListener getApiListener() {
        return apiListener;
    }

    @Override
    public LayoutConfig getLayoutConfig() {
        return layoutConfig;
    }

    @Override
    public DeviceBackgrounds getBackgrounds() {
        return backgrounds;
    }

    @Override
    public AddDevicePage getCurrentPage() {
        return currentPage;
    }

    @Override
    public void showPage(Class<? extends AddDevicePage> pageClass) {
        history.add(pageClass);
        display(pageClass);
    }

    private void display(Class<? extends AddDevicePage> pageClass) {
        if (currentPage != null) currentPage.onPageHidden();
        bannerText = null;
        AddDevicePage page;
        try {
            page = pageClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("add-device page " + pageClass + " cannot be made", e);
        }
        page.setManager(this);
        currentPage = page;
        BaseApplication.logCustom("addDevice", "page " + page.getPageName());
        try {
            Fragment fragment = (Fragment) getFragmentClass().newInstance();
            ((AddDeviceView.Listener) fragment).setPresenter(page);
            fragmentContainer.show(fragment);
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("add-device fragment cannot be made", e);
        }
    }

    @Override
    public void next() {
        Class<?> nextPage = currentPage.getNextPageClass();
        if (nextPage != null) {
            showPage(nextPage.asSubclass(AddDevicePage.class));
        }
    }

    @Override
    public boolean back() {
        if (busy || history.size() < 2) return false;
        history.remove(history.size() - 1);
        display(history.get(history.size() - 1));
        return true;
    }

    @Override
    public void finish(boolean homeChanged) {
        if (currentPage != null) currentPage.onPageHidden();
        stopSearching();
        busy = false;
        if (activity.addDeviceCallbacks != null) {
            // a flow the app started for one device (its thermostat schedule) ends with that
            // device's dialog, which the app's callbacks show
            fragmentContainer.remove();
            activity.onBackPressed();
            activity.addDeviceCallbacks.onFlowFinished(new WizardResult(type.name()));
        } else if (homeChanged) {
            onShow();
        } else {
            resetRequired = type != AddDeviceType.ADD_SCHEDULE && type != AddDeviceType.EDIT_SCHEDULE;
            fragmentContainer.remove();
            activity.onBackPressed();
        }
    }

    @Override
    public void runOperation(Operation operation, Class<? extends AddDevicePage> nextOnSuccess) {
        this.pendingOperation = operation;
        this.nextOnSuccess = nextOnSuccess;
        showPage(LoaderPage.class);
    }

    @Override
    public Operation getPendingOperation() {
        return pendingOperation;
    }

    @Override
    public void onOperationDone(boolean success, String message) {
        pendingOperation = null;
        busy = false;
        if (success) {
            setResult(true, message);
            showPage(nextOnSuccess != null ? nextOnSuccess : SuccessPage.class);
        } else {
            setResult(false, message);
            showPage(SuccessPage.class);
        }
    }

    @Override
    public void setResult(boolean success, String message) {
        this.success = success;
        this.resultMessage = message;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public boolean isBusy() {
        return busy;
    }

    @Override
    public void setSearching(boolean searching) {
        this.searching = searching;
    }

    @Override
    public boolean isSearching() {
        return searching;
    }

    @Override
    public void stopSearching() {
        if (searching && currentPage instanceof LearnModePage) {
            ((LearnModePage) currentPage).stopLearnMode();
        }
        searching = false;
    }

    @Override
    public void showBanner(String text) {
        bannerText = text;
        if (currentPage != null) currentPage.refreshBanner();
    }

    @Override
    public void hideBanner() {
        showBanner(null);
    }

    @Override
    public boolean isBannerVisible() {
        return bannerText != null;
    }

    @Override
    public String getBannerText() {
        return bannerText;
    }

    @Override
    public Device getNewDevice() {
        return newDevice;
    }

    @Override
    public void setNewDevice(Device device) {
        this.newDevice = device;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    @Override
    public AddDeviceContracts.AddDeviceListItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void setSelectedItem(AddDeviceContracts.AddDeviceListItem item) {
        this.selectedItem = item;
    }
}
