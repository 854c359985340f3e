/*
 * Swaps the sort positions of two rooms; SwapRooms sends both ids.
 */
package com.ralmefen.dispatch.requests;

public class SwapRoomsRequest {

    private final Integer from;
    private final Integer to;

    public SwapRoomsRequest(Integer from, Integer to) {
        this.from = from;
        this.to = to;
    }

    public Integer getFrom() {
        return from;
    }

    public Integer getTo() {
        return to;
    }
}
