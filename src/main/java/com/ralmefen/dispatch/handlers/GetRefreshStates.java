/*
 * Reads the controller's refresh states after the given counter and splits the reply into the new
 * counter, the device changes and the events. A body that does not parse becomes a ParsingError;
 * transport errors reach the caller unchanged.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.api.RequestOptions;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.dispatch.requests.RefreshStatesRequest;
import com.ralmefen.dispatch.results.RefreshStates;
import com.ralmefen.network.ApiCallback;
import com.ralmefen.network.ApiRequest;
import com.ralmefen.network.errors.ApiError;
import com.ralmefen.network.errors.ParsingError;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ApiRequest directly instead of extending GetJson, so execute parses the reply inside
 * its own callback and maps JSON faults to ParsingError itself.
 */
public class GetRefreshStates implements ApiRequest<RefreshStatesRequest, HcSystem, RefreshStates, ApiError> {

    private HttpClient httpClient;

    public GetRefreshStates(HttpClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public Class<RefreshStatesRequest> getRequestClass() {
        return RefreshStatesRequest.class;
    }

    @Override
    public void execute(RefreshStatesRequest request, HcSystem hcSystem, final ApiCallback<RefreshStates, ApiError> callback) {
        // The caller's counter goes into the query, so last 42 asks for
        // /api/refreshStates?last=42, sent with the HcSystem's credentials.
        httpClient.get(
                hcSystem.buildUrl("/api/refreshStates?last=" + request.getLast()),
                new ApiCallback<String, ApiError>() {

                    @Override
                    public void onSuccess(String rawContent) {
                        RefreshStates states;
                        try {
                            JSONObject json = new JSONObject(rawContent);
                            // last must be present and numeric, or JSONException is thrown;
                            // changes and events may be absent, since optJSONArray then returns
                            // null and toList yields an empty list.
                            states = new RefreshStates(json.getLong("last"),
                                    toList(json.optJSONArray("changes")), toList(json.optJSONArray("events")));
                        } catch (JSONException e) {
                            callback.onFailure(new ParsingError("parsing error"));
                            // Returning here keeps the caller from also receiving onSuccess, so
                            // each reply ends in exactly one callback.
                            return;
                        }
                        callback.onSuccess(states);
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        callback.onFailure(error);
                    }
                },
                null,
                new RequestOptions().withCredentials(hcSystem.getCredentials()));
    }

    /**
     * Copies the array's objects in order, so [{"id":1},{"id":2}] gives two entries. A null array
     * gives an empty list, and an element that is not an object throws JSONException, which
     * execute maps to ParsingError.
     */
    private static List<JSONObject> toList(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }
}
