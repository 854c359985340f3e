/*
 * Reads the alarm partitions with the devices that arm them and report their state.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.model.ArmDeviceInfo;
import com.ralmefen.dispatch.requests.PartitionsRequest;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;

import java.util.List;

public class GetPartitions extends GetJson<PartitionsRequest, List<ArmDeviceInfo>> {

    public GetPartitions(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<PartitionsRequest> getRequestClass() {
        return PartitionsRequest.class;
    }

    @Override
    protected String buildPath(PartitionsRequest request) {
        // Fixed path; every PartitionsRequest reads the same list.
        return "/api/alarms/v1/partitions";
    }

    @Override
    protected List<ArmDeviceInfo> parse(String rawContent) throws Exception {
        // The body must be a JSON array, as the constructor throws otherwise;
        // ArmDeviceInfo.parseList builds the list, and any exception from either reaches the
        // caller as a ParsingError through GetJson.
        return ArmDeviceInfo.parseList(new JSONArray(rawContent));
    }
}
