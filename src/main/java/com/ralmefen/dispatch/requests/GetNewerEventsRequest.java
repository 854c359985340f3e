/*
 * Events newer than the one whose id (kept as BaseEvent.priority) is given, of the rooms listed.
 */
package com.ralmefen.dispatch.requests;

public class GetNewerEventsRequest {

    private final int fromPriority;
    private final String roomIds;

    public GetNewerEventsRequest(int fromPriority, String roomIds) {
        this.fromPriority = fromPriority;
        this.roomIds = roomIds;
    }

    public int getFromPriority() {
        return fromPriority;
    }

    public String getRoomIds() {
        return roomIds;
    }
}
