/*
 * Makes a heating schedule (heating zone) with a name for rooms, or, with a zone id, renames an
 * existing one and sets its rooms; SaveSchedule sends it.
 */
package com.ralmefen.dispatch.requests;

import java.util.List;

public class SaveScheduleRequest {

    private final Integer zoneId;
    private final String name;
    private final List<Integer> roomIds;

    public SaveScheduleRequest(Integer zoneId, String name, List<Integer> roomIds) {
        this.zoneId = zoneId;
        this.name = name;
        this.roomIds = roomIds;
    }

    /**
     * Null for a new schedule.
     */
    public Integer getZoneId() {
        return zoneId;
    }

    public String getName() {
        return name;
    }

    public List<Integer> getRoomIds() {
        return roomIds;
    }
}
