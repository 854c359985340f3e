/*
 * One request together with the callback its result goes to, so a batch of requests can be sent
 * at once (HcConnection.sendRequests).
 */
package com.ralmefen.backend.api;

import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.errors.ApiError;

public class ApiRequest<Q, R> {

    private final Q request;
    private final ApiCallback<R, ApiError> callback;

    public ApiRequest(Q request, ApiCallback<R, ApiError> callback) {
        this.request = request;
        this.callback = callback;
    }

    public Q getRequest() {
        return request;
    }

    public ApiCallback<R, ApiError> getCallback() {
        return callback;
    }
}
