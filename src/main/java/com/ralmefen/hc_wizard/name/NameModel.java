/*
 * Names the Home Center: a name is 1 to 20 characters; the Home Center takes it
 * (PUT /api/settings/info) and the saved system keeps it.
 */
package com.ralmefen.hc_wizard.name;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.SetHcNameRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class NameModel {

    /**
     * Counted on the trimmed name, so surrounding spaces never count toward the limit.
     */
    static final int MAX_LENGTH = 20;

    /**
     * Null, empty and blank names fail, and the length is taken after trimming. For example, "
     * Kitchen  " passes as 7 characters, while 21 non-space characters fail.
     */
    public boolean isNameValid(String name) {
        return name != null && !name.trim().isEmpty() && name.trim().length() <= MAX_LENGTH;
    }

    /**
     * The local system is changed only after the Home Center accepts the request. On failure,
     * hcSystem keeps its old name and the error is passed on unchanged.
     */
    public void save(final HcSystem hcSystem, final String name, final ApiCallback<ApiResult, ApiError> callback) {
        ServiceLocator.getInstance().getDispatcher().dispatch(new SetHcNameRequest(name), hcSystem,
                new ApiCallback<ApiResult, ApiError>() {
                    @Override
                    public void onSuccess(ApiResult result) {
                        // The name is set before update() so the update carries the new name. The
                        // caller is told of success only after both steps.
                        hcSystem.setName(name);
                        hcSystem.update();
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                });
    }
}
