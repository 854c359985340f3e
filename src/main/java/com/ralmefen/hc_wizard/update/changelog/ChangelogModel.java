/*
 * Reads the changes of the offered version from the Home Center (GET /api/update/changelog).
 */
package com.ralmefen.hc_wizard.update.changelog;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.UpdateChangelogRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class ChangelogModel {

    public void load(HcSystem hcSystem, ApiCallback<String, ApiError> callback) {
        ServiceLocator.getInstance().getDispatcher().dispatch(new UpdateChangelogRequest(), hcSystem, callback);
    }
}
