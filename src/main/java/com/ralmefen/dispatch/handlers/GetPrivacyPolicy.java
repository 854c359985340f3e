/*
 * Fetches a privacy-policy document from the cloud service and hands the caller only the text
 * under its "content" key. execute builds the address with buildUrl, sends a cloud GET and
 * receives the reply through an anonymous callback, which parses the JSON body before calling the
 * caller. Transport errors and unparseable bodies both end in the caller's onFailure. Either way,
 * each reply from the client leads to exactly one call on the caller's callback. The HcSystem
 * argument is not read; the credentials come from an object built here instead.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.PrivacyPolicyRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPrivacyPolicy implements
        ApiRequest<PrivacyPolicyRequest, HcSystem, String, ApiError> {

    /**
     * Sits between the service base URL and the document id; the trailing slash lets the id be
     * appended with no separator.
     */
    private String privacyPolicyPath = "/user/doc/privacyPolicy/";
    private HttpClient httpClient;

    public GetPrivacyPolicy(HttpClient httpClient) {

        this.httpClient = httpClient;
    }

    @Override
    public Class<PrivacyPolicyRequest> getRequestClass() {
        return PrivacyPolicyRequest.class;
    }

    @Override
    public void execute(
            PrivacyPolicyRequest request, HcSystem hcSystem, final ApiCallback<String,
            ApiError> callback) {

        // The reply arrives asynchronously through the anonymous callback below. The null argument
        // and the RequestOptions go to the HTTP client as given.
        httpClient.getFromCloud(
                buildUrl(request),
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
                            JSONObject jsonObject = new JSONObject(rawContent);
                            // getString throws JSONException when "content" is absent, so a body
                            // without that key is reported as a ParsingError, never as a null
                            // success.
                            String result = jsonObject.getString("content");
                            callback.onSuccess(result);
                        } catch (JSONException ex) {
                            // The failure is routed through handleError, so a parse failure
                            // reaches the caller the same way a transport error does.
                            handleError(new ParsingError("parsing error"));
                        }
                    }

                    public void handleError(ApiError error) {

                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(new Credentials("", "")));
    }

    /**
     * Build url with service base path
     *
     * @return url
     */
    private String buildUrl(PrivacyPolicyRequest request) {

        String serviceBasePath = ServiceLocator.getInstance().getRestClient().getBaseUrl();
        // Example: with base B, doc id 7 and version 3, the URL is
        // B/user/doc/privacyPolicy/7?version=3. With a null version the query part is left off.
        String url = serviceBasePath + privacyPolicyPath + request.getDocId();

        if (request.getVersion() != null) {
            url += "?version=" + request.getVersion();
        }

        return url;
    }
}
