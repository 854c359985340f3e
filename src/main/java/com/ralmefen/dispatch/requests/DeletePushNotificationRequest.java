/*
 * Removes one mobile push entry from the controller by its id.
 */
package com.ralmefen.dispatch.requests;

public class DeletePushNotificationRequest {

    private final int id;

    public DeletePushNotificationRequest(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
