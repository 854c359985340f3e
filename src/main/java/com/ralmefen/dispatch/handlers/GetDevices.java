/*
 * Retrieves the list of controllers registered to the user's cloud account. execute takes the base
 * URL from the shared ServiceLocator and sends a cloud GET authenticated with the HcSystem's cloud
 * credentials. The JSON array in the reply is mapped to a list of RemoteHc through JsonMapper; a
 * reply that does not map gives a ParsingError. Client errors are passed to the caller unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.DevicesRequest;
import com.ralmefen.dispatch.results.RemoteHc;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GetDevices implements ApiRequest<DevicesRequest, HcSystem,
        List<RemoteHc>, ApiError> {

    /**
     * Unlike the document paths, this one has no trailing slash because nothing is appended after
     * it.
     */
    private String devicesPath = "/user/devices";
    private HttpClient httpClient;

    public GetDevices(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<DevicesRequest> getRequestClass() {
        return DevicesRequest.class;
    }

    @Override
    public void execute(final DevicesRequest request,
                        HcSystem hcSystem,
                        final ApiCallback<List<RemoteHc>, ApiError> callback) {
        // The base URL is read on each execute, so a base-URL change on the REST client applies to
        // the next request.
        String serviceBasePath = ServiceLocator.getInstance().getRestClient().getBaseUrl();
        httpClient.getFromCloud(
                serviceBasePath + devicesPath,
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
                        // The anonymous TypeToken subclass keeps the generic element type that
                        // erasure would drop. This lets the mapper build RemoteHc objects rather
                        // than generic maps.
                        Type listType = new TypeToken<ArrayList<RemoteHc>>() {
                        }.getType();
                        List<RemoteHc> yourClassList;
                        try {
                            yourClassList = JsonMapper.getInstance().fromJson(rawContent, listType);
                        } catch (RuntimeException e) {
                            callback.onFailure(new ParsingError("parsing error", e));
                            return;
                        }

                        callback.onSuccess(yourClassList);
                    }

                    public void handleError(ApiError error) {
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCloudCredentials()));
    }
}
