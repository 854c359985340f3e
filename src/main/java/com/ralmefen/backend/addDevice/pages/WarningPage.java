/*
 * Asks before removing the chosen device, room or section. Yes removes a device on the removing
 * page and a room or section on the loader page; then the result.
 */
package com.ralmefen.backend.addDevice.pages;

import android.view.ViewGroup;

import com.ralmefen.backend.R;
import com.ralmefen.backend.addDevice.AddDevice;
import com.ralmefen.backend.addDevice.AddDeviceContracts;
import com.ralmefen.backend.addDevice.AddDeviceManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.dispatch.requests.DeleteRoomRequest;
import com.ralmefen.dispatch.requests.DeleteSectionRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

/**
 * Needs the manager's selected item and operation type to be set before the page is built, since
 * both the question and the confirm action read them.
 */
public class WarningPage extends AddDevicePage {

    @Override
    protected void buildContent(ViewGroup content) {
        // The question names the selected item by its list text.
        setDescription(getString(R.string.add_device_remove_question, manager.getSelectedItem().getAddDeviceListItemText()));
        // No makes no request and steps back with the manager's back.
        showBack(R.string.add_device_no, v -> manager.back());
        showNext(R.string.add_device_yes, v -> onConfirm());
    }

    private void onConfirm() {
        // The item is read once here so the request id and the name in the result message both
        // come from it.
        final AddDeviceContracts.AddDeviceListItem item = manager.getSelectedItem();
        // Devices are not removed here: RemovePage takes over, and no request is sent from this
        // page.
        if (manager.getType() == AddDevice.AddDeviceType.DELETE_DEVICE) {
            manager.showPage(RemovePage.class);
            return;
        }
        // Any type other than DELETE_SECTION, once DELETE_DEVICE has returned above, is sent as a
        // room deletion.
        final Object request = manager.getType() == AddDevice.AddDeviceType.DELETE_SECTION
                ? new DeleteSectionRequest(item.getAddDeviceListItemId())
                : new DeleteRoomRequest(item.getAddDeviceListItemId());
        // runOperation gets a function that starts the request with the operation callback it is
        // handed.
        manager.runOperation(callback -> ServiceLocator.getInstance().getApiClient().execute(request,
                removalCallback(callback, item.getAddDeviceListItemText())), null);
    }

    /**
     * The reply text is ignored: any success reports true, and every failure gives the same
     * message whatever the error.
     */
    ApiCallback<String, ApiError> removalCallback(final AddDeviceManager.OperationCallback callback, final String name) {
        return new ApiCallback<String, ApiError>() {
            @Override
            public void onSuccess(String reply) {
                callback.onDone(true, getString(R.string.add_device_removed, name));
            }

            @Override
            public void onFailure(ApiError error) {
                callback.onDone(false, getString(R.string.add_device_remove_failed, name));
            }
        };
    }

    @Override
    public int getTitleId() {
        return R.string.add_device_title_remove;
    }
}
