/*
 * The newest events of the rooms asked for, at most the count asked, newest first. The event history is read from
 * /api/panels/event, parsed by EventParser, and events of devices the app no longer knows are
 * left out.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.helpers.EventParser;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.dispatch.requests.GetLatestEventsRequest;
import com.ralmefen.network.http.HttpClient;

import java.util.List;

public class GetLatestEvents extends GetJson<GetLatestEventsRequest, List<BaseEvent>> {

    public GetLatestEvents(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<GetLatestEventsRequest> getRequestClass() {
        return GetLatestEventsRequest.class;
    }

    @Override
    protected String buildPath(GetLatestEventsRequest request) {
        return "/api/panels/event?" + "last=" + request.getCount() + EventParser.getRoomQuery(request.getRoomIds());
    }

    @Override
    protected List<BaseEvent> parse(String rawContent) {
        return EventParser.filterRemovedDevices(EventParser.parseEvents(rawContent));
    }
}
