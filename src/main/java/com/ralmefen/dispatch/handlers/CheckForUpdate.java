/*
 * Queries the controller's update endpoint and maps the JSON reply to an UpdateInfo. execute sends
 * a GET with a fixed timeout rather than the client default and authenticates with the HcSystem's
 * credentials. The anonymous callback deserializes the body, and any exception during mapping
 * becomes a ParsingError. Transport errors reach the caller unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.CheckForUpdateRequest;
import com.ralmefen.dispatch.results.UpdateInfo;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;

public class CheckForUpdate implements ApiRequest<CheckForUpdateRequest,
        HcSystem, UpdateInfo, ApiError> {

    private String updatePath = "/api/update";
    private HttpClient httpClient;

    public CheckForUpdate(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<CheckForUpdateRequest> getRequestClass() {
        return CheckForUpdateRequest.class;
    }

    @Override
    public void execute(final CheckForUpdateRequest request,
                        HcSystem hcSystem,
                        final ApiCallback<UpdateInfo, ApiError> callback) {

        // Passes its own timeout value, 35000, through getWithTimeout instead of relying on the
        // client's default.
        httpClient.getWithTimeout(
                hcSystem.buildUrl(updatePath),
                35000,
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

                        try {
                            // JsonMapper maps the body onto UpdateInfo; fields missing from the
                            // reply are left as the mapper leaves them.
                            UpdateInfo updateInfo = JsonMapper.getInstance().fromJson(rawContent, UpdateInfo.class);
                            callback.onSuccess(updateInfo);
                        } catch (Exception e) {
                            callback.onFailure(new ParsingError("parsing error"));
                        }
                    }

                    public void handleError(ApiError error) {

                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }

}
