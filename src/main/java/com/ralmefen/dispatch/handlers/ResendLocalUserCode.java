/*
 * Asks the controller to mail the verification code again: POST /api/users/local/resend with no
 * body. The reply body is not read; errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.ResendLocalUserCodeRequest;
import com.ralmefen.dispatch.results.ApiResult;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;


/**
 * The result type is an empty ApiResult rather than the reply string, so the caller learns only
 * that the call succeeded.
 */
public class ResendLocalUserCode implements ApiRequest<ResendLocalUserCodeRequest, HcSystem, ApiResult, ApiError> {

    /**
     * Set once by the constructor and used for the single POST.
     */
    private HttpClient httpClient;

    public ResendLocalUserCode(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<ResendLocalUserCodeRequest> getRequestClass() {
        return ResendLocalUserCodeRequest.class;
    }

    /**
     * The request is not read: the path is fixed, and only hcSystem supplies the base URL and the
     * credentials.
     */
    @Override
    public void execute(final ResendLocalUserCodeRequest request, HcSystem hcSystem,
                        final ApiCallback<ApiResult, ApiError> callback) {

        // The second argument is the body, which is null here, so nothing is posted.
        httpClient.post(
                hcSystem.buildUrl("/api/users/local/resend"),
                null,
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        // Any success reply, empty or not, becomes a fresh ApiResult; success
                        // depends only on the client calling onSuccess.
                        callback.onSuccess(new ApiResult());
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
