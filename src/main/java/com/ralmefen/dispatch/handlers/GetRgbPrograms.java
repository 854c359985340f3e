/*
 * Reads the RGBW programs that the colour controllers' dialogs list and start.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.helpers.ColorSceneParser;
import com.ralmefen.backend.model.ColorPreset;
import com.ralmefen.dispatch.requests.RgbProgramsRequest;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;

import java.util.List;

/**
 * Fixed-path read whose request carries nothing the handler uses.
 */
public class GetRgbPrograms extends GetJson<RgbProgramsRequest, List<ColorPreset>> {

    public GetRgbPrograms(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<RgbProgramsRequest> getRequestClass() {
        return RgbProgramsRequest.class;
    }

    @Override
    protected String buildPath(RgbProgramsRequest request) {
        // The request is ignored, so every call asks for the same path.
        return "/api/RGBPrograms";
    }

    @Override
    protected List<ColorPreset> parse(String rawContent) throws Exception {
        // The body must be a top-level JSON array. An object or malformed text makes the JSONArray
        // constructor throw, and that exception leaves parse through its throws clause.
        return ColorSceneParser.parseColorPresets(new JSONArray(rawContent));
    }
}
