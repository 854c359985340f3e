/*
 * Asks for the list of controller popups: the current ones or those in the history.
 */
package com.ralmefen.dispatch.requests;

public class PopupListRequest {

    private final boolean history;

    private PopupListRequest(boolean history) {
        this.history = history;
    }

    public static PopupListRequest createCurrent() {
        return new PopupListRequest(false);
    }

    public static PopupListRequest createHistory() {
        return new PopupListRequest(true);
    }

    public boolean isHistory() {
        return history;
    }
}
