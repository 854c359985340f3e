/*
 * Base of the devices the user drives: switches, dimmers, shutters, colour controllers and the
 * alarm devices armed through a switch. turnOn, turnOff and setValue send the HC actions of those
 * names; setActive picks between them from the value, while setLevel and setEnabled only change the
 * local copy until the next refresh.
 */
package com.ralmefen.backend.model;

public class DeviceBase extends Device {

    public void turnOn() {
        send("turnOn");
    }

    public void turnOff() {
        send("turnOff");
    }

    public void setValue(int value) {
        send("setValue", String.valueOf(value));
    }

    /**
     * A device that takes a level gets it through setValue; any other is switched on for a value
     * above 0 and off otherwise.
     */
    public void setActive(Integer value) {
        if (actions.has("setValue"))
            setValue(value);
        else
            setActive(value > 0);
    }

    public void setActive(boolean active) {
        if (active)
            turnOn();
        else
            turnOff();
    }

    public void setLevel(Integer level) {
        value = level.doubleValue();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void toggle() {
        setActive(!isActive());
    }

    public void handleIconClick() {
        toggle();
    }

    public boolean isActive() {
        return isOn();
    }

    public boolean isAlarm() {
        return false;
    }
}
