/*
 * A roller shutter: its value is how far it is open (0 closed), and turning it on or off opens or
 * closes it.
 */
package com.ralmefen.backend.model;

public class SimpleDevice extends DeviceBase {

    @Override
    public void turnOn() {
        send("open");
    }

    @Override
    public void turnOff() {
        send("close");
    }
}
