/*
 * Maps each DeviceType to the drawable the add-device wizard shows as its device background, with
 * a separate lookup for the USB wall plug variants. Any type without its own case falls back to
 * the generic bg_zwave drawable.
 */
package com.ralmefen.tablet.addDevice;

import com.ralmefen.backend.addDevice.DeviceBackgrounds;
import com.ralmefen.tablet.R;

public class AddDeviceBackgrounds extends DeviceBackgrounds {

    @Override
    public int getDeviceBackground(final DeviceType type) {
        // Some types share a drawable by falling through. Both US wall plug types give
        // bg_wallplug_us and both GB types give bg_wallplug_uk, so this method alone does not tell
        // USB variants apart.
        switch (type) {
            case MOTION_SENSOR:
                return R.drawable.bg_motionsensor;
            case WALL_PLUG:
                return R.drawable.bg_wallplug;
            case WALL_PLUG_US:
            case WALL_PLUG_US_USB:
                return R.drawable.bg_wallplug_us;
            case WALL_PLUG_GB:
            case WALL_PLUG_GB_USB:
                return R.drawable.bg_wallplug_uk;
            case WALL_PLUG_ANZ:
                return R.drawable.bg_wallplug_aus;
            case DWS:
                return R.drawable.bg_dws;
            case DWS_2:
                return R.drawable.bg_dws2;
            case UBS:
                return R.drawable.bg_ubs;
            case RGBW:
                return R.drawable.bg_rgb;
            // SWITCH_1x, SINGLE_SWITCH_2 and SWITCH_1x_v3 each get a different drawable, and so do
            // SWITCH_2x, SWITCH_2x_v3 and DOUBLE_SWITCH_2.
            case SWITCH_1x:
                return R.drawable.bg_relayswitch3kw;
            case SINGLE_SWITCH_2:
                return R.drawable.bg_relayswitch3kwnew;
            case SWITCH_1x_v3:
                return R.drawable.bg_relayswitch3kwmedium;
            case SWITCH_2x_v3:
                return R.drawable.bg_relayswitch2x15kwmedium;
            case SWITCH_2x:
                return R.drawable.bg_relayswitch2x15kw;
            case DOUBLE_SWITCH_2:
                return R.drawable.bg_relayswitch2x15kwnew;
            case ROLLER_SHUTTER_1:
                return R.drawable.bg_rollershutter;
            case ROLLER_SHUTTER_2:
                return R.drawable.bg_rollershutter2;
            case ROLLER_SHUTTER_3:
                return R.drawable.bg_rollershutter3;
            case SWIPE:
                return R.drawable.bg_swipeblack;
            case BUTTON:
                return R.drawable.bg_button;
            case SMOKE_SENSOR:
                return R.drawable.bg_smokesensor;
            case MULTILEVEL_SWITCH:
                return R.drawable.bg_dimmer;
            case FLOOD_SENSOR:
                return R.drawable.bg_floodsensor;
            case CO_DETECTOR:
                return R.drawable.bg_cosensor;
            case KEYFOB:
                return R.drawable.keyfob_wizard_bg_main;
            case DOORLOCK:
                return R.drawable.bg_doorlock;
            case RALMEFEN_DIMMER_2:
                return R.drawable.bg_dimmer2;
            case RALMEFEN_THERMOSTAT:
                return R.drawable.bg_thermostatmiami;
            case RALMEFEN_WALLI_SWITCH:
                return R.drawable.walli_switch_wizard;
            case RALMEFEN_WALLI_ROLLER:
                return R.drawable.walli_roller_wizard;
            case RALMEFEN_WALLI_OUTLET:
                return R.drawable.walli_out_wizard;
            case RALMEFEN_WALLI_DIMMER:
                return R.drawable.walli_dimmer_wizard;
            case RALMEFEN_IMPLANT:
                return R.drawable.bg_smartimplant;
            // A type not listed above reaches this default. A null type throws
            // NullPointerException at the switch, because switching on an enum calls ordinal().
            default:
                return R.drawable.bg_zwave;
        }
    }

    @Override
    public int getDeviceBackgroundUsb(final DeviceType type) {
        // Only the two USB wall plug types have their own images here. Every other type, including
        // WALL_PLUG_US and WALL_PLUG_GB, returns bg_zwave, so this lookup gives a distinct image
        // only for USB variants.
        switch (type) {
            case WALL_PLUG_US_USB:
                return R.drawable.bg_wallplugusb_us;
            case WALL_PLUG_GB_USB:
                return R.drawable.bg_wallplugusb_uk;
            default:
                return R.drawable.bg_zwave;
        }
    }
}
