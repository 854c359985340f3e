/*
 * Turns the controller's alarm panel on or off by posting a small JSON body to panels/ralmefenAlarm.
 * execute writes the body by string concatenation and sends it with the HcSystem's credentials.
 * Both outcomes are logged at verbose level before the caller is told. Success becomes an empty
 * ApiResult, and errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.SetAlarmEnabledRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;

public class SetAlarmEnabled implements ApiRequest<SetAlarmEnabledRequest, HcSystem, ApiResult, ApiError> {

    /**
     * Protected so that subclasses can reuse the client.
     */
    protected HttpClient httpClient;

    public SetAlarmEnabled(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<SetAlarmEnabledRequest> getRequestClass() {

        return SetAlarmEnabledRequest.class;
    }

    @Override
    public void execute(final SetAlarmEnabledRequest request, HcSystem hcSystem,
                        final ApiCallback<ApiResult, ApiError> callback) {

        // The value is concatenated unquoted, so an enabled value of true yields {"alarmEnabled" :
        // true}.
        String body = "{\"alarmEnabled\" : " + request.getEnabled() + "}";

        httpClient.post(
                hcSystem.buildUrl("/api/panels/ralmefenAlarm"),
                body,
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        handleResponse(rawContent);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        handleError(error);
                    }

                    public void handleResponse(String rawContent) {

                        BaseApplication.logVerbose("Set pin success");
                        // The reply body is ignored; success carries only an empty ApiResult.
                        callback.onSuccess(new ApiResult());
                    }

                    public void handleError(ApiError error) {

                        // The error's message is included in the log before the error is
                        // forwarded.
                        BaseApplication.logVerbose("Set pin failure: " + error.getMessage());
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
