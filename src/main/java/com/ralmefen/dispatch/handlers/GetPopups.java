/*
 * Reads the controller's current popups or those in its history. Call buttons (CALL_112) are
 * dropped, as a tablet cannot place calls.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.homeNotifications.PopupParser;
import com.ralmefen.dispatch.requests.PopupListRequest;
import com.ralmefen.network.http.HttpClient;

import java.util.List;

public class GetPopups extends GetJson<PopupListRequest, List<Popup>> {

    public GetPopups(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<PopupListRequest> getRequestClass() {
        return PopupListRequest.class;
    }

    @Override
    protected String buildPath(PopupListRequest request) {
        return request.isHistory() ? "/api/notificationCenter/history" : "/api/notificationCenter";
    }

    @Override
    protected List<Popup> parse(String rawContent) {
        return new PopupParser(false).parseList(rawContent);
    }
}
