/*
 * Checks how Device.fromJson turns a controller's device record into a subclass chosen by its type
 * string, and how applyChange updates that device afterwards. The parse helper wraps the given
 * properties in one fixed record (id 12, room 3, enabled and visible), so each case varies only
 * the type and the properties. The change tests show that a changed property is read again by the
 * family's own parser, and that listeners hear of it only when the value really differs.
 */
package com.ralmefen.backend.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralmefen.backend.model.thermostat.DanfossThermostatDevice;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelTest {

    /**
     * Builds the record by joining strings, so properties must already be valid JSON text and type
     * is placed between quotes as it stands.
     */
    private static Device parse(String type, String properties) throws JSONException {
        return Device.fromJson(new JSONObject("{\"id\":12,\"name\":\"Dev\",\"roomID\":3,\"type\":\"" + type
                + "\",\"enabled\":true,\"visible\":true,\"properties\":" + properties + "}"));
    }

    @Test
    public void eachFamilyGetsItsClassAndState() throws JSONException {
        // the device list becomes the classes the views pick their controls by
        Device lamp = parse("com.ralmefen.binarySwitch", "{\"value\":\"1\",\"dead\":\"0\",\"isLight\":true}");
        assertEquals(BinarySwitchDevice.class, lamp.getClass());
        assertTrue(lamp.isOn() && lamp.isLight() && !lamp.isDead());

        // found through its ancestor binarySensor
        Device door = parse("com.ralmefen.doorSensor", "{\"value\":\"0\",\"armed\":\"true\",\"lastBreached\":\"1700000000\"}");
        assertEquals(SensorDevice.class, door.getClass());
        assertTrue(((SensorDevice) door).isArmed());
        assertEquals(1700000000L, ((SensorDevice) door).getLastBreachTime());

        // a flood detector sits under the life-danger sensors but is a breach sensor of the alarm
        assertEquals(SensorDevice.class, parse(Device.FLOOD_SENSOR, "{}").getClass());

        Device thermostat = parse("com.ralmefen.thermostatDanfoss", "{\"value\":\"19.8\",\"targetLevel\":\"21.5\"}");
        assertEquals(DanfossThermostatDevice.class, thermostat.getClass());
        assertEquals(21.5, ((DanfossThermostatDevice) thermostat).getTargetLevel(), 0);
        // The text 19.8 must come back as 20, so the value is rounded before this int cast, not
        // cut to 19.
        assertEquals(20, (int) thermostat.getValue());

        Device humidity = parse("com.ralmefen.humiditySensor", "{\"value\":\"55\",\"unit\":\"%\"}");
        assertEquals(ClimateSensor.class, humidity.getClass());
        // The display value joins value and unit with no space: 55 and % give 55%.
        assertEquals("55%", humidity.getDisplayValue());

        // Gate properties map number keys to action names, and findOpenValue returns the key whose
        // name is videogateOpen, here 41.
        Device gate = parse("videogate", "{\"41\":\"videogateOpen\",\"42\":\"videogateBell\"}");
        assertEquals(GateDevice.class, gate.getClass());
        assertEquals(41, (int) ((GateDevice) gate).findOpenValue((GateDevice) gate));

        // A type the factory does not know, and with no known ancestor, falls back to PlainDevice.
        assertEquals(PlainDevice.class, parse("com.acme.thing", "{\"value\":\"7\"}").getClass());
    }

    @Test
    public void aChangedValueReachesTheListenersOnce() throws JSONException {
        Device lamp = parse("com.ralmefen.binarySwitch", "{\"value\":\"1\"}");
        final List<String> heard = new ArrayList<>();
        lamp.addListener(new Device.ChangeListener() {
            @Override
            public void onDeviceChanged(Device device, String property) {
                heard.add(property + "=" + device.getValue());
            }
        });

        // Returns true because the value changes from 1 to 0. The repeat on the next line returns
        // false because the value is already 0, and it does not call the listener.
        assertTrue(lamp.applyChange("value", "0"));
        assertFalse(lamp.applyChange("value", "0"));

        // A single entry shows the listener ran once and already saw the new value on the device
        // when it ran.
        assertEquals(Collections.singletonList("value=0"), heard);
        assertFalse(lamp.isOn());
    }

    @Test
    public void aChangeIsReadBackByTheFamilysParser() throws JSONException {
        RgbwDevice rgb = (RgbwDevice) parse("com.ralmefen.rgbController", "{\"value\":\"50\",\"color\":\"0,0,0,0\",\"deviceControlType\":\"50\"}");

        // The first two comma fields are read back as red and green.
        rgb.applyChange("color", "255,128,0,0");

        assertEquals(255, (int) rgb.getColor().red);
        assertEquals(128, (int) rgb.getColor().green);
    }

    @Test
    public void aPanelChangeUpdatesItsElementWithoutRebuildingTheRows() throws JSONException {
        ControlPanelDevice panel = (ControlPanelDevice) parse("virtual_device", "{\"deviceIcon\":1,\"currentIcon\":\"2\","
                + "\"rows\":[{\"type\":\"slider\",\"elements\":[{\"id\":1,\"caption\":\"Volume\",\"name\":\"vol\",\"main\":true,\"buttonIcon\":0}]}],"
                + "\"ui.vol.value\":\"10\"}");

        // The key ui.vol.value names the element by its name vol.
        panel.applyChange("ui.vol.value", "40");

        // The single row is still there after the change, so the rows were not rebuilt. mainButton
        // is the element marked main.
        assertEquals(1, panel.rows.size());
        assertEquals(40, panel.mainButton.getIntValue());
    }
}
