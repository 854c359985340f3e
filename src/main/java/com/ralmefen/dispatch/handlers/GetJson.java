/*
 * The common part of the handlers that read one controller path: a GET with the system's
 * credentials whose reply each handler parses into its result. A reply its parser rejects becomes
 * a ParsingError; client errors are passed on unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.http.HttpClient;

public abstract class GetJson<Q, R> implements ApiRequest<Q, HcSystem, R, ApiError> {

    protected HttpClient httpClient;

    public GetJson(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * The controller path with its query, e.g. /api/rooms.
     */
    protected abstract String buildPath(Q request);

    protected abstract R parse(String rawContent) throws Exception;

    @Override
    public void execute(Q request, HcSystem hcSystem, final ApiCallback<R, ApiError> callback) {
        httpClient.get(
                hcSystem.buildUrl(buildPath(request)),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        R result;
                        try {
                            result = parse(rawContent);
                        } catch (Exception e) {
                            callback.onFailure(new ParsingError("parsing error", e));
                            return;
                        }
                        callback.onSuccess(result);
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
