/*
 * Where the add-device flow puts things: the room (and, for thermostat schedules, the heating
 * zone) chosen before or during the flow.
 */
package com.ralmefen.backend.addDevice.flow;

import com.ralmefen.backend.model.Room;
import com.ralmefen.backend.model.heating_zone.HeatingZone;

public class DeviceLocation {
    private Room room;
    private HeatingZone heatingZone;

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    public HeatingZone getHeatingZone() {
        return heatingZone;
    }

    public void setHeatingZone(HeatingZone heatingZone) {
        this.heatingZone = heatingZone;
    }

    public void clear() {
        room = null;
        heatingZone = null;
    }
}
