/*
 * Takes a room out of the home; DeleteRoom sends it.
 */
package com.ralmefen.dispatch.requests;

public class DeleteRoomRequest {

    private final int roomId;

    public DeleteRoomRequest(int roomId) {
        this.roomId = roomId;
    }

    public int getRoomId() {
        return roomId;
    }
}
