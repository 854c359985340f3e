/*
 * Reads the version the Home Center runs (GET /api/update).
 */
package com.ralmefen.hc_wizard.success;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.CheckForUpdateRequest;
import com.ralmefen.dispatch.results.UpdateInfo;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

/**
 * Holds no state; each call goes straight to the dispatcher held by the ServiceLocator.
 */
public class WizardSuccessModel {

    /**
     * The callback gets the UpdateInfo on success or the ApiError on failure, and this method
     * returns before either arrives.
     */
    public void loadVersion(HcSystem hcSystem, ApiCallback<UpdateInfo, ApiError> callback) {
        ServiceLocator.getInstance().getDispatcher().dispatch(new CheckForUpdateRequest(), hcSystem, callback);
    }
}
