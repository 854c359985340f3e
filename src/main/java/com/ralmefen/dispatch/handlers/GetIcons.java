/*
 * Reads the controller's icon list: scene icon sets (IconSet.parseIconSets), device icon sets
 * (IconDevice.parseDevices) and room icons, each by id.
 */
package com.ralmefen.dispatch.handlers;

import android.util.SparseArray;

import com.ralmefen.backend.icons.device.Icon;
import com.ralmefen.backend.icons.device.IconDevice;
import com.ralmefen.backend.icons.device.IconSet;
import com.ralmefen.dispatch.requests.IconsRequest;
import com.ralmefen.dispatch.results.IconsResult;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetIcons extends GetJson<IconsRequest, IconsResult> {

    public GetIcons(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<IconsRequest> getRequestClass() {
        return IconsRequest.class;
    }

    @Override
    protected String buildPath(IconsRequest request) {
        // Fixed path; one reply holds the scene, device and room icons together.
        return "/api/icons";
    }

    @Override
    protected IconsResult parse(String rawContent) throws Exception {
        JSONObject json = new JSONObject(rawContent);
        // optJSONArray gives null when a key is absent or not an array, so a reply without
        // "device" or "room" still parses.
        JSONArray devices = json.optJSONArray("device");
        JSONArray rooms = json.optJSONArray("room");
        SparseArray<Icon> roomIcons = new SparseArray<>();
        // The null check sits in the loop condition, so a missing "room" array just leaves
        // roomIcons empty.
        for (int i = 0; rooms != null && i < rooms.length(); i++) {
            JSONObject entry = rooms.getJSONObject(i);
            // Keyed by the room icon's id; on duplicate ids SparseArray.put keeps the later entry.
            // An entry lacking "id" or "iconName" throws, and the whole read becomes a
            // ParsingError.
            roomIcons.put(entry.getInt("id"), new Icon(entry.getInt("id"), entry.getString("iconName")));
        }
        // IconSet.parseIconSets receives the whole object, while device parsing gets an empty
        // array in place of a missing "device" key.
        return new IconsResult(IconSet.parseIconSets(json),
                IconDevice.parseDevices(devices != null ? devices : new JSONArray()), roomIcons);
    }
}
