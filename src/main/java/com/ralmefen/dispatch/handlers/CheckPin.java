/*
 * Asks the controller whether a PIN is correct by sending a PUT with no body to
 * users/action/checkPin, with the PIN in the path. The anonymous callback reduces the reply text
 * to a Boolean. Client errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.CheckPinRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;

public class CheckPin implements ApiRequest<CheckPinRequest, HcSystem,
        Boolean, ApiError> {

    /**
     * Protected so that subclasses can reuse the client.
     */
    protected HttpClient httpClient;

    public CheckPin(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<CheckPinRequest> getRequestClass() {

        return CheckPinRequest.class;
    }

    @Override
    public void execute(final CheckPinRequest request, HcSystem hcSystem,
                        final ApiCallback<Boolean, ApiError> callback) {



        // The PIN is carried in the path and the body is null, so nothing else about the request
        // reaches the controller.
        httpClient.put(
                hcSystem.buildUrl("/api/users/action/checkPin/" + request.getPin()),
                null,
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

                        // The result is true when the text "true" appears anywhere in the reply.
                        // Example: a body of true gives true, a body of false gives false, and an
                        // empty body gives false.
                        boolean pinCorrect = rawContent.contains("true");
                        callback.onSuccess(pinCorrect);
                    }

                    public void handleError(ApiError error) {

                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
