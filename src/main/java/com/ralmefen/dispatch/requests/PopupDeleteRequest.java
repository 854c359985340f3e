/*
 * Names one popup by its id; PopupRepository.loadPopup runs it to read that popup, and GetPopup
 * answers with it.
 */
package com.ralmefen.dispatch.requests;

public class PopupDeleteRequest {

    private final int id;

    private PopupDeleteRequest(int id) {
        this.id = id;
    }

    public static PopupDeleteRequest forId(int id) {
        return new PopupDeleteRequest(id);
    }

    public int getId() {
        return id;
    }
}
