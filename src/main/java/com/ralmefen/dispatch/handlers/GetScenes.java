/*
 * Reads the controller's scenes and parses them with Scene.parseScenes, which keeps only the
 * visible ones.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.dispatch.requests.ScenesRequest;
import com.ralmefen.dispatch.results.ScenesResult;
import com.ralmefen.backend.model.Scene;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;

/**
 * Fixed-path read; the ScenesRequest passed in is not consulted.
 */
public class GetScenes extends GetJson<ScenesRequest, ScenesResult> {

    public GetScenes(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<ScenesRequest> getRequestClass() {
        return ScenesRequest.class;
    }

    @Override
    protected String buildPath(ScenesRequest request) {
        return "/api/scenes";
    }

    @Override
    protected ScenesResult parse(String rawContent) throws Exception {
        // The body must be a top-level JSON array, or the JSONArray constructor throws. Whatever
        // Scene.parseScenes returns is turned into a list by UiUtils.toList before it is wrapped
        // in a ScenesResult.
        return new ScenesResult(UiUtils.toList(Scene.parseScenes(new JSONArray(rawContent))));
    }
}
