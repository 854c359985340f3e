/*
 * The events between two times (seconds, both included), newest first. The event history is read from
 * /api/panels/event, parsed by EventParser, and events of devices the app no longer knows are
 * left out.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.helpers.EventParser;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.dispatch.requests.GetEventsRangeRequest;
import com.ralmefen.network.http.HttpClient;

import java.util.List;

public class GetEventsRange extends GetJson<GetEventsRangeRequest, List<BaseEvent>> {

    public GetEventsRange(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<GetEventsRangeRequest> getRequestClass() {
        return GetEventsRangeRequest.class;
    }

    @Override
    protected String buildPath(GetEventsRangeRequest request) {
        return "/api/panels/event?" + "from=" + request.getFrom() + "&to=" + request.getTo() + EventParser.getRoomQuery(request.getRoomIds());
    }

    @Override
    protected List<BaseEvent> parse(String rawContent) {
        return EventParser.filterRemovedDevices(EventParser.parseEvents(rawContent));
    }
}
