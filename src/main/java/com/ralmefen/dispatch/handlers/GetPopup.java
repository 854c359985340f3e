/*
 * Reads one popup by its id.
 */
package com.ralmefen.dispatch.handlers;

import com.ralmefen.backend.homeNotifications.Popup;
import com.ralmefen.backend.homeNotifications.PopupParser;
import com.ralmefen.dispatch.requests.PopupDeleteRequest;
import com.ralmefen.network.http.HttpClient;

/**
 * Registers PopupDeleteRequest as its request type; of that request only getId() is read, to build
 * the path.
 */
public class GetPopup extends GetJson<PopupDeleteRequest, Popup> {

    public GetPopup(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    public Class<PopupDeleteRequest> getRequestClass() {
        return PopupDeleteRequest.class;
    }

    @Override
    protected String buildPath(PopupDeleteRequest request) {
        // An id of 7 gives /api/notificationCenter/7, which is the list path of GetPopups followed
        // by the id.
        return "/api/notificationCenter/" + request.getId();
    }

    @Override
    protected Popup parse(String rawContent) {
        Popup popup = new PopupParser(false).parsePopup(rawContent);
        // A null from parsePopup becomes an exception that carries the raw body, so parse never
        // returns null.
        if (popup == null) throw new IllegalArgumentException("not a popup: " + rawContent);
        return popup;
    }
}
