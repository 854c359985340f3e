/*
 * The page of events just older than the given event id, at most the count asked, newest first. The event history is read from
 * /api/panels/event, parsed by EventParser, and events of devices the app no longer knows are
 * left out.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.helpers.EventParser;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.dispatch.requests.GetOlderEventsRequest;
import com.ralmefen.network.http.HttpClient;

import java.util.List;

public class GetOlderEvents extends GetJson<GetOlderEventsRequest, List<BaseEvent>> {

    public GetOlderEvents(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<GetOlderEventsRequest> getRequestClass() {
        return GetOlderEventsRequest.class;
    }

    @Override
    protected String buildPath(GetOlderEventsRequest request) {
        return "/api/panels/event?" + "last=" + request.getCount() + "&before=" + request.getBeforePriority()
                + EventParser.getRoomQuery(request.getRoomIds());
    }

    @Override
    protected List<BaseEvent> parse(String rawContent) {
        return EventParser.filterRemovedDevices(EventParser.parseEvents(rawContent));
    }
}
