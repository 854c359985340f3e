/*
 * An IP camera the HC can switch on and off; its value is 1 while it streams. Switching it changes
 * the local state at once and sends turnOn or turnOff.
 */
package com.ralmefen.backend.model;

public class IpCameraDevice extends Camera {

    public boolean isActive() {
        return isOn();
    }

    public void setActive(boolean active) {
        value = active ? 1.0 : 0.0;
        send(active ? "turnOn" : "turnOff");
    }

    public boolean isNestEnabled() {
        return isActive();
    }

    public void setNestEnabled(boolean enabled) {
        setActive(enabled);
    }

    public boolean isNestOn() {
        return isActive();
    }

    public void setNestOn(boolean on) {
        setActive(on);
    }
}
