/*
 * An on/off switch, also the base of wall plugs and door locks. A toggle-type switch (an impulse
 * relay) has a toggle action but no turnOn, so turnOnToggle and turnOffToggle flip it only when it
 * is not already in the wanted state. getPlugColor names the colour the plug's ring shows.
 */
package com.ralmefen.backend.model;

public class BinarySwitchDevice extends DeviceBase {

    public boolean isToggleType() {
        return actions.has("toggle") && !actions.has("turnOn");
    }

    public void turnOnToggle() {
        if (!isOn())
            send("toggle");
    }

    public void turnOffToggle() {
        if (isOn())
            send("toggle");
    }

    public boolean hasCustomIcon() {
        return getIcon() != null;
    }

    /**
     * "off" while switched off, "alarm" while the plug reports an overload, else the ring colour the
     * HC reports ("white" when it reports none).
     */
    public String getPlugColor() {
        if (!isOn())
            return "off";
        if (toBoolean(propertiesJson.opt("overload")))
            return "alarm";
        String color = getString("ringColor");
        return color.isEmpty() ? "white" : color;
    }
}
