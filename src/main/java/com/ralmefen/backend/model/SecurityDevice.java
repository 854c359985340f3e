/*
 * A security sensor of the alarm system, which reports when it was last breached.
 */
package com.ralmefen.backend.model;

public class SecurityDevice extends AlarmDevice2 {

    public long getLastBreachTime() {
        return getLastBreached();
    }
}
