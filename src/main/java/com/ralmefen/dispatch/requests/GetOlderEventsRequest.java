/*
 * The page of at most count events older than the one whose id (BaseEvent.priority) is given, of
 * the rooms listed.
 */
package com.ralmefen.dispatch.requests;

public class GetOlderEventsRequest {

    private final int count;
    private final int beforePriority;
    private final String roomIds;

    public GetOlderEventsRequest(int count, int beforePriority, String roomIds) {
        this.count = count;
        this.beforePriority = beforePriority;
        this.roomIds = roomIds;
    }

    public int getCount() {
        return count;
    }

    public int getBeforePriority() {
        return beforePriority;
    }

    public String getRoomIds() {
        return roomIds;
    }
}
