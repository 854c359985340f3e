/*
 * Reads the energy and cost figures of the rooms or devices asked for, one EnergyConsumption per
 * id, in the order the controller lists them.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.model.EnergyConsumption;
import com.ralmefen.dispatch.request.EnergyRequest;
import com.ralmefen.network.http.HttpClient;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetEnergy extends GetJson<EnergyRequest, List<EnergyConsumption>> {

    public GetEnergy(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<EnergyRequest> getRequestClass() {
        return EnergyRequest.class;
    }

    /**
     * Example: rooms 2 and 3 give /api/energy/consumption?type=rooms&ids=2,3.
     */
    @Override
    protected String buildPath(EnergyRequest request) {
        StringBuilder ids = new StringBuilder();
        for (Integer id : request.getIds()) {
            if (ids.length() > 0) ids.append(",");
            ids.append(id);
        }
        return "/api/energy/consumption?type=" + request.getType().name().toLowerCase(Locale.US) + "&ids=" + ids;
    }

    @Override
    protected List<EnergyConsumption> parse(String rawContent) throws Exception {
        List<EnergyConsumption> result = new ArrayList<>();
        JSONArray array = new JSONArray(rawContent);
        for (int i = 0; i < array.length(); i++) {
            result.add(new EnergyConsumption(array.getJSONObject(i)));
        }
        return result;
    }
}
