/*
 * Reads the controller's devices with their properties; Device.fromJson picks each one's model
 * class from its type and reads its state.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.model.Device;
import com.ralmefen.dispatch.requests.HcDevicesRequest;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class GetHcDevices extends GetJson<HcDevicesRequest, List<Device>> {

    public GetHcDevices(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<HcDevicesRequest> getRequestClass() {
        return HcDevicesRequest.class;
    }

    @Override
    protected String buildPath(HcDevicesRequest request) {
        // Fixed path: the whole device list is read each time, whatever the request holds.
        return "/api/devices";
    }

    @Override
    protected List<Device> parse(String rawContent) throws Exception {
        List<Device> devices = new ArrayList<>();
        JSONArray array = new JSONArray(rawContent);
        for (int i = 0; i < array.length(); i++) {
            // One list element per array entry, in array order, holding whatever Device.fromJson
            // returns; an entry that is not a JSON object makes getJSONObject throw, and the whole
            // read then fails as a ParsingError through GetJson.
            devices.add(Device.fromJson(array.getJSONObject(i)));
        }
        return devices;
    }
}
