/*
 * Every event between two times (seconds), of the rooms listed.
 */
package com.ralmefen.dispatch.requests;

/**
 * An immutable holder: every field is final and set only by the constructor.
 */
public class GetEventsRangeRequest {

    /**
     * from and to are longs, so time values beyond the int range fit; neither is checked against
     * the other here.
     */
    private final long from;
    private final long to;
    /**
     * The room ids are kept as one string, exactly as given, and are not parsed here.
     */
    private final String roomIds;

    public GetEventsRangeRequest(long from, long to, String roomIds) {
        this.from = from;
        this.to = to;
        this.roomIds = roomIds;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }

    public String getRoomIds() {
        return roomIds;
    }
}
