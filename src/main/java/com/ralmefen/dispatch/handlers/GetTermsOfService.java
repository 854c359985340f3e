/*
 * Downloads a terms-of-service document from the cloud service and passes on only its "content"
 * string. buildUrl combines the base URL from the shared ServiceLocator with the document id and
 * an optional version. execute sends a cloud GET with a locally built credentials object and
 * ignores the HcSystem it receives. The anonymous callback parses the reply as JSON. A missing key
 * or a malformed body becomes a ParsingError, and client errors are forwarded unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.TermsOfServiceRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTermsOfService implements
        ApiRequest<TermsOfServiceRequest, HcSystem, String, ApiError> {

    /**
     * Path prefix for terms documents; it ends with a slash so that the document id can follow
     * directly.
     */
    private String termsOfServicePath = "/user/doc/termsOfService/";
    private HttpClient httpClient;

    public GetTermsOfService(HttpClient httpClient) {

        this.httpClient = httpClient;
    }

    @Override
    public Class<TermsOfServiceRequest> getRequestClass() {
        return TermsOfServiceRequest.class;
    }

    @Override
    public void execute(
            TermsOfServiceRequest request, HcSystem hcSystem, final ApiCallback<String,
            ApiError> callback) {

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
                            // A body such as {"content":"..."} succeeds. A body lacking "content"
                            // makes getString throw, and that lands in the catch below.
                            String result = jsonObject.getString("content");
                            callback.onSuccess(result);
                        } catch (JSONException ex) {
                            // Parse failures share handleError with transport failures, so the
                            // caller sees a single failure path.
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
    private String buildUrl(TermsOfServiceRequest request) {

        // The base URL is looked up on every call, so the next request picks up any change made to
        // the REST client's base URL.
        String serviceBasePath = ServiceLocator.getInstance().getRestClient().getBaseUrl();
        String url = serviceBasePath + termsOfServicePath + request.getDocId();

        // Example: doc id 2 with version 5 appends ?version=5. A null version adds no query string
        // at all.
        if (request.getVersion() != null) {
            url += "?version=" + request.getVersion();
        }

        return url;
    }
}
