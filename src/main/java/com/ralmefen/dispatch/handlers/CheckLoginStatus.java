/*
 * Checks whether the controller answers its login-status endpoint with a valid JSON object.
 * execute takes a timeout from RequestTimeouts and sends the GET with the HcSystem's credentials.
 * The anonymous callback treats a body that parses as a JSON object as success and passes the raw
 * text on. A body that does not parse becomes a ParsingError. Client failures are logged and
 * forwarded.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.api.RequestTimeouts;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.CheckLoginStatusRequest;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.http.HttpClient;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLoginStatus implements ApiRequest<CheckLoginStatusRequest,
        HcSystem, String, ApiError> {

    private HttpClient httpClient;

    public CheckLoginStatus(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<CheckLoginStatusRequest> getRequestClass() {
        return CheckLoginStatusRequest.class;
    }

    @Override
    public void execute(final CheckLoginStatusRequest request,
                        HcSystem hcSystem,
                        final ApiCallback<String, ApiError> callback) {

        // A fresh RequestTimeouts is created on each call to read the default, so this request
        // uses the same limit as the default configuration.
        int defaultTimeout = new RequestTimeouts().getDefaultTimeout();

        this.httpClient.getWithTimeout(
                hcSystem.buildUrl("/api/loginStatus?action=login"),
                defaultTimeout,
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
                            // only checks that the response is a JSON object
                            JSONObject jsonObject = new JSONObject(rawContent);
                            BaseApplication.logImportant("ActionCheckLocalHcConnection on Success");
                            // The raw text is passed on, not the parsed object, so callers parse
                            // it again if they need fields.
                            callback.onSuccess(rawContent);
                        } catch (JSONException ex) {
                            // This failure is raised directly rather than through handleError, so
                            // the failure log line is not written for parse errors.
                            callback.onFailure(new ParsingError("parsing error"));
                        }
                    }

                    public void handleError(ApiError error) {
                        // Only transport or client errors pass here and get this log entry.
                        BaseApplication.logImportant("ActionCheckLocalHcConnection on Failure");
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }
}
