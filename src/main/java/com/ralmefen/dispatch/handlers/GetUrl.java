/*
 * A plain GET of the absolute URL a GetRequest carries, with empty credentials so the sender adds
 * none of its own; the reply text is passed on as it is.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.GetRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.http.HttpClient;

public class GetUrl implements ApiRequest<GetRequest, HcSystem, String, ApiError> {

    private HttpClient httpClient;

    public GetUrl(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<GetRequest> getRequestClass() {
        return GetRequest.class;
    }

    @Override
    public void execute(GetRequest request, HcSystem hcSystem, ApiCallback<String, ApiError> callback) {
        httpClient.get(request.getUrl(), callback, null, new RequestOptions().withCredentials(new Credentials("", "")));
    }
}
