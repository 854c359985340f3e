/*
 * Hands a request to the handler registered for its class and lets it run against a Home Center.
 * A request of a subclass (e.g. ConsumptionRequest of EnergyRequest) goes to its superclass's
 * handler. dispatch without a system sends to the active system of HcSystemManager; a request no
 * handler serves fails at once with an ApiError.
 */
package com.ralmefen.backend.api;

import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.execution.HandlerRegistry;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;

public class RequestDispatcher {

    protected final HandlerRegistry handlers;

    public RequestDispatcher(HandlerRegistry handlers) {
        this.handlers = handlers;
    }

    public <R> void dispatch(Object request, ApiCallback<R, ApiError> callback) {
        dispatch(request, HcSystemManager.getActiveHcSystem(), callback);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <R> void dispatch(Object request, HcSystem hcSystem, ApiCallback<R, ApiError> callback) {
        ApiRequest handler = findHandler(request.getClass());
        if (handler == null) {
            callback.onFailure(new ApiError("no handler for " + request.getClass().getName()));
            return;
        }
        handler.execute(request, hcSystem, callback);
    }

    private ApiRequest<?, ?, ?, ?> findHandler(Class<?> requestClass) {
        for (Class<?> type = requestClass; type != null; type = type.getSuperclass()) {
            ApiRequest<?, ?, ?, ?> handler = handlers.getHandler(type);
            if (handler != null) {
                return handler;
            }
        }
        return null;
    }
}
