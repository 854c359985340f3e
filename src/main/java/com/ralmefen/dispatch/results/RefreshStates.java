/*
 * One answer of the controller's refresh: the counter to ask from next time, the device property
 * changes ({"id":12,"value":"1",...}, each changed property with its new value) and the events
 * ({"type":"...","data":{...}}), oldest first.
 */
package com.ralmefen.dispatch.results;

import org.json.JSONObject;

import java.util.List;

public class RefreshStates {

    private final long last;
    private final List<JSONObject> changes;
    private final List<JSONObject> events;

    public RefreshStates(long last, List<JSONObject> changes, List<JSONObject> events) {
        this.last = last;
        this.changes = changes;
        this.events = events;
    }

    public long getLast() {
        return last;
    }

    public List<JSONObject> getChanges() {
        return changes;
    }

    public List<JSONObject> getEvents() {
        return events;
    }
}
