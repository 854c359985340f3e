/*
 * Reads the alarm scenes that the alarm page lists and runs.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.model.SceneModel;
import com.ralmefen.dispatch.requests.AlarmScenesRequest;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GetAlarmScenes extends GetJson<AlarmScenesRequest, List<SceneModel>> {

    public GetAlarmScenes(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<AlarmScenesRequest> getRequestClass() {
        return AlarmScenesRequest.class;
    }

    @Override
    protected String buildPath(AlarmScenesRequest request) {
        // The path ignores the request, so every AlarmScenesRequest reads the same list.
        return "/api/alarms/v1/scenes";
    }

    @Override
    protected List<SceneModel> parse(String rawContent) throws Exception {
        // The body must be a JSON array; an object or malformed text throws here, and GetJson
        // turns that into a ParsingError.
        JSONArray array = new JSONArray(rawContent);
        List<SceneModel> scenes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            SceneModel scene = SceneModel.fromJson(array.getJSONObject(i));
            // Entries for which SceneModel.fromJson returns null are dropped, so three entries
            // with one rejected give two scenes, still in array order.
            if (scene != null) scenes.add(scene);
        }
        return scenes;
    }
}
