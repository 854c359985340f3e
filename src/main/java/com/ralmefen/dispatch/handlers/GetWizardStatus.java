/*
 * Reads the state of the controller's configuration wizard (whether it is completed, which step
 * comes next, the state of each step) from the address the request names, with the HcSystem's
 * credentials, and maps the JSON reply to a WizardStatus. A reply that cannot be mapped becomes a
 * ParsingError; transport errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.requests.WizardStatusRequest;
import com.ralmefen.dispatch.results.WizardStatus;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.http.HttpClient;

public class GetWizardStatus implements ApiRequest<WizardStatusRequest, HcSystem, WizardStatus, ApiError> {

    private HttpClient httpClient;

    public GetWizardStatus(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<WizardStatusRequest> getRequestClass() {
        return WizardStatusRequest.class;
    }

    @Override
    public void execute(final WizardStatusRequest request, HcSystem hcSystem,
                        final ApiCallback<WizardStatus, ApiError> callback) {

        String url = request.getUrl().startsWith("http") ? request.getUrl() : hcSystem.buildUrl(request.getUrl());

        httpClient.get(
                url,
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        WizardStatus status;
                        try {
                            status = JsonMapper.getInstance().fromJson(rawContent, WizardStatus.class);
                        } catch (RuntimeException e) {
                            status = null;
                        }
                        if (status == null) {
                            callback.onFailure(new ParsingError("parsing error"));
                        } else {
                            callback.onSuccess(status);
                        }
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
