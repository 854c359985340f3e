/*
 * An event on one element of a plugin's UI (a button press or slider change), sent as a GET by
 * CallUiEvent. An empty value means the event carries none.
 */
package com.ralmefen.dispatch.requests;

public class CallUiEventRequest {

    private final Integer deviceId;
    private final String elementName;
    private final String eventType;
    private final String value;

    public CallUiEventRequest(Integer deviceId, String elementName, String eventType, String value) {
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
