/*
 * Removes one popup from the history; built by PopupRequestFactory.createRemoveFromHistory.
 */
package com.ralmefen.dispatch.requests;

public class RemovePopupRequest {

    private final int id;

    public RemovePopupRequest(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
