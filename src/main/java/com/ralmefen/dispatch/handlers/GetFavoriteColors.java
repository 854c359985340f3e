/*
 * Reads the favourite colours that the colour controllers' rows offer.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.helpers.ColorSceneParser;
import com.ralmefen.backend.model.IndexedColor;
import com.ralmefen.dispatch.requests.FavoriteColorsRequest;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;

import java.util.List;

public class GetFavoriteColors extends GetJson<FavoriteColorsRequest, List<IndexedColor>> {

    public GetFavoriteColors(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<FavoriteColorsRequest> getRequestClass() {
        return FavoriteColorsRequest.class;
    }

    @Override
    protected String buildPath(FavoriteColorsRequest request) {
        // Fixed path; nothing from the request is sent.
        return "/api/panels/favoriteColors";
    }

    @Override
    protected List<IndexedColor> parse(String rawContent) throws Exception {
        // The body must be a JSON array, as the JSONArray constructor throws otherwise;
        // ColorSceneParser.parseColors builds the list from it, and any exception from either
        // becomes a ParsingError in GetJson.execute.
        return ColorSceneParser.parseColors(new JSONArray(rawContent));
    }
}
