/*
 * Builds the requests that change the popup lists: clearing every popup and removing one from the
 * history.
 */
package com.ralmefen.dispatch.requests;

public class PopupRequestFactory {

    public static ClearPopupsRequest createClearAll() {
        return new ClearPopupsRequest();
    }

    public static RemovePopupRequest createRemoveFromHistory(int id) {
        return new RemovePopupRequest(id);
    }
}
