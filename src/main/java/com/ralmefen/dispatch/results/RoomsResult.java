/*
 * The controller's rooms, in the order it lists them.
 */
package com.ralmefen.dispatch.results;

import com.ralmefen.backend.model.Room;

import java.util.List;

public class RoomsResult {

    private final List<Room> rooms;

    public RoomsResult(List<Room> rooms) {
        this.rooms = rooms;
    }

    public List<Room> getRooms() {
        return rooms;
    }
}
