/*
 * The same plugin UI event as CallUiEventRequest, sent by PostUiEvent as a JSON body instead of a
 * query string.
 */
package com.ralmefen.dispatch.requests;

public class PostUiEventRequest {

    private final Integer deviceId;
    private final String elementName;
    private final String eventType;
    private final String value;

    public PostUiEventRequest(Integer deviceId, String elementName, String eventType, String value) {
        this.deviceId = deviceId;
        this.elementName = elementName;
        this.eventType = eventType;
        this.value = value;
    }

    public Integer getDeviceId() {
        return deviceId;
    }

    public String getElementName() {
        return elementName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getValue() {
        return value;
    }
}
