/*
 * The newest events, at most count of them, of the rooms listed (comma separated ids; empty means
 * all rooms).
 */
package com.ralmefen.dispatch.requests;

public class GetLatestEventsRequest {

    private final int count;
    private final String roomIds;

    public GetLatestEventsRequest(int count, String roomIds) {
        this.count = count;
        this.roomIds = roomIds;
    }

    public int getCount() {
        return count;
    }

    public String getRoomIds() {
        return roomIds;
    }
}
