/*
 * Picks the picture the add-device wizard shows for a kind of device. fromHcType tells the kind of
 * a device from its HC type; a type it does not know gives null.
 */
package com.ralmefen.backend.addDevice;

import com.ralmefen.backend.model.Device;

/**
 * Subclasses supply the pictures as int ids through the two abstract methods at the end.
 */
public abstract class DeviceBackgrounds {

    /**
     * fromHcType yields only thirteen of these kinds; the others, such as WALL_PLUG_US, SWIPE or
     * the WALLI kinds, it never returns.
     */
    public enum DeviceType {
        MOTION_SENSOR, WALL_PLUG, WALL_PLUG_US, WALL_PLUG_US_USB, WALL_PLUG_GB, WALL_PLUG_GB_USB, WALL_PLUG_ANZ,
        DWS, DWS_2, UBS, RGBW, SWITCH_1x, SINGLE_SWITCH_2, SWITCH_1x_v3, SWITCH_2x_v3, SWITCH_2x, DOUBLE_SWITCH_2,
        ROLLER_SHUTTER_1, ROLLER_SHUTTER_2, ROLLER_SHUTTER_3, SWIPE, BUTTON, SMOKE_SENSOR, MULTILEVEL_SWITCH,
        FLOOD_SENSOR, CO_DETECTOR, KEYFOB, DOORLOCK, RALMEFEN_DIMMER_2, RALMEFEN_THERMOSTAT, RALMEFEN_WALLI_SWITCH,
        RALMEFEN_WALLI_ROLLER, RALMEFEN_WALLI_OUTLET, RALMEFEN_WALLI_DIMMER, RALMEFEN_IMPLANT;

        public static DeviceType fromHcType(String type) {
            // The null check must come first, since a switch on a null String throws
            // NullPointerException.
            if (type == null) return null;
            // The case labels compile only because the Device fields are String constants, and two
            // with the same value would not compile.
            switch (type) {
                // Several HC types fold into one kind; both motion sensor types give
                // MOTION_SENSOR.
                case Device.MOTION_SENSOR:
                case Device.RALMEFEN_MOTION_SENSOR:
                    return MOTION_SENSOR;
                case Device.WALL_PLUG:
                case Device.RALMEFEN_WALL_PLUG:
                    return WALL_PLUG;
                // Door and window sensors share DWS, so they get the same picture.
                case Device.DOOR_SENSOR:
                case Device.WINDOW_SENSOR:
                    return DWS;
                case Device.FLOOD_SENSOR:
                    return FLOOD_SENSOR;
                case Device.SMOKE_SENSOR:
                    return SMOKE_SENSOR;
                case Device.RGB_CONTROLLER:
                    return RGBW;
                // A roller shutter always gives ROLLER_SHUTTER_2, never the 1 or 3 variant.
                case Device.ROLLER_SHUTTER:
                    return ROLLER_SHUTTER_2;
                case Device.MULTILEVEL_SWITCH:
                    return MULTILEVEL_SWITCH;
                case Device.BINARY_SWITCH:
                case Device.RALMEFEN_BINARY_SWITCH:
                    return SWITCH_1x;
                case Device.DOOR_LOCK:
                    return DOORLOCK;
                case Device.RALMEFEN_SETPOINT:
                    return RALMEFEN_THERMOSTAT;
                case Device.BUTTON:
                    return BUTTON;
                case Device.EVENT_DEVICE_TYPE:
                    return KEYFOB;
                // Callers get null for any type not listed above.
                default:
                    return null;
            }
        }
    }

    /**
     * Picture for a kind, passed on as an int id.
     */
    public abstract int getDeviceBackground(DeviceType type);

    public abstract int getDeviceBackgroundUsb(DeviceType type);
}
