/*
 * The events newer than the given event id, newest first. The event history is read from
 * /api/panels/event, parsed by EventParser, and events of devices the app no longer knows are
 * left out.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.helpers.EventParser;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.dispatch.requests.GetNewerEventsRequest;
import com.ralmefen.network.http.HttpClient;

import java.util.List;

public class GetNewerEvents extends GetJson<GetNewerEventsRequest, List<BaseEvent>> {

    public GetNewerEvents(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<GetNewerEventsRequest> getRequestClass() {
        return GetNewerEventsRequest.class;
    }

    @Override
    protected String buildPath(GetNewerEventsRequest request) {
        return "/api/panels/event?" + "after=" + request.getFromPriority() + EventParser.getRoomQuery(request.getRoomIds());
    }

    @Override
    protected List<BaseEvent> parse(String rawContent) {
        return EventParser.filterRemovedDevices(EventParser.parseEvents(rawContent));
    }
}
