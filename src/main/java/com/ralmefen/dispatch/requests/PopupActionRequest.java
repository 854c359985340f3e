/*
 * The user's answer to a popup: which of its actions was picked and of what type.
 */
package com.ralmefen.dispatch.requests;

public class PopupActionRequest {

    private final int popupId;
    private final int actionId;
    private final String actionType;

    public PopupActionRequest(int popupId, int actionId, String actionType) {
        this.popupId = popupId;
        this.actionId = actionId;
        this.actionType = actionType;
    }

    public int getPopupId() {
        return popupId;
    }

    public int getActionId() {
        return actionId;
    }

    public String getActionType() {
        return actionType;
    }
}
