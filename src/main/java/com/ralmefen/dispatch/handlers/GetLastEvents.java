/*
 * The last events of one device, handed back as the date and time of each, newest first, for a
 * device's short history list.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.DateFormatter;
import com.ralmefen.backend.helpers.EventParser;
import com.ralmefen.backend.model.BaseEvent;
import com.ralmefen.dispatch.commands.LastEventsCommand;
import com.ralmefen.network.http.HttpClient;

import java.util.ArrayList;
import java.util.List;

public class GetLastEvents extends GetJson<LastEventsCommand, List<String>> {

    public GetLastEvents(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<LastEventsCommand> getRequestClass() {
        return LastEventsCommand.class;
    }

    @Override
    protected String buildPath(LastEventsCommand request) {
        // Count and device id go straight into the query: count 5 for device 12 gives
        // /api/panels/event?last=5&deviceID=12, with no room filter.
        return "/api/panels/event?last=" + request.getCount() + "&deviceID=" + request.getDeviceId();
    }

    @Override
    protected List<String> parse(String rawContent) {
        List<String> times = new ArrayList<>();
        // Unlike the other event readers, the list is not passed through
        // EventParser.filterRemovedDevices, so events of every returned device are kept.
        for (BaseEvent event : EventParser.parseEvents(rawContent)) {
            // Each timestamp is treated as seconds and formatted with the application context,
            // giving one string per event in EventParser's order.
            times.add(DateFormatter.fromSeconds(event.timestamp, BaseApplication.getContext()).toString());
        }
        return times;
    }
}
