/*
 * Turns the controller's alarm panel on or off.
 */
package com.ralmefen.dispatch.requests;

public class SetAlarmEnabledRequest {

    private final boolean enabled;

    public SetAlarmEnabledRequest(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
