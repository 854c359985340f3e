/*
 * Reads the controller's rooms. Each room keeps its section id (the Room field read by
 * getHeatingDeviceId, which the room controls use to name the section), its icon and its default
 * sensors: the temperature sensor shown on the room, the humidity sensor, the light sensor and the
 * default thermostat.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.model.Room;
import com.ralmefen.dispatch.requests.RoomsRequest;
import com.ralmefen.dispatch.results.RoomsResult;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetRooms extends GetJson<RoomsRequest, RoomsResult> {

    public GetRooms(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<RoomsRequest> getRequestClass() {
        return RoomsRequest.class;
    }

    @Override
    protected String buildPath(RoomsRequest request) {
        return "/api/rooms";
    }

    @Override
    protected RoomsResult parse(String rawContent) throws Exception {
        List<Room> rooms = new ArrayList<>();
        JSONArray array = new JSONArray(rawContent);
        for (int i = 0; i < array.length(); i++) {
            rooms.add(parseRoom(array.getJSONObject(i)));
        }
        return new RoomsResult(rooms);
    }

    /**
     * id, name and sortOrder are required; a missing section, sensor or thermostat reads as 0
     * (none).
     */
    private Room parseRoom(JSONObject json) throws JSONException {
        JSONObject sensors = json.optJSONObject("defaultSensors");
        if (sensors == null) sensors = new JSONObject();
        return new Room(json.getInt("id"), json.getString("name"), json.getInt("sortOrder"),
                json.optInt("sectionID", 0), json.optInt("icon", 0), json.optString("description", ""),
                sensors.optInt("temperature", 0), sensors.optInt("humidity", 0), sensors.optInt("light", 0),
                json.optInt("defaultThermostat", 0));
    }
}
