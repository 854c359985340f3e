/*
 * Reads the terms of the offered version from the Home Center (GET /api/update/terms).
 */
package com.ralmefen.hc_wizard.update.terms;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.UpdateTermsRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class TermsModel {

    public void load(HcSystem hcSystem, ApiCallback<String, ApiError> callback) {
        ServiceLocator.getInstance().getDispatcher().dispatch(new UpdateTermsRequest(), hcSystem, callback);
    }
}
