/*
 * The app's way to send a request to the Home Center it is connected to. It holds the system that
 * HcSystemManager selected (or, before any selection, the active one) and runs each request
 * through the handler registered for it.
 */
package com.ralmefen.backend.api;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.execution.HandlerRegistry;
import com.ralmefen.logging.Logger;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class ApiClient extends RequestDispatcher {

    private HcSystem hcSystem;

    public ApiClient(HandlerRegistry handlers) {
        super(handlers);
    }

    public void setHcSystem(HcSystem hcSystem) {
        this.hcSystem = hcSystem;
    }

    public <R> void execute(Object request, ApiCallback<R, ApiError> callback) {
        dispatch(request, hcSystem != null ? hcSystem : HcSystemManager.getActiveHcSystem(), callback);
    }

    /**
     * For requests whose outcome nobody waits for: a failure is only logged.
     */
    public void execute(final Object request) {
        execute(request, new ApiCallback<Object, ApiError>() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(ApiError error) {
                Logger.logWarning(request + " failed: " + error.getDescription());
            }
        });
    }
}
