/*
 * Writes a heating zone's settings (its hand and vacation temperatures and the hand end time) back
 * to the controller; SaveHeatingZone sends it.
 */
package com.ralmefen.dispatch.requests;

import com.ralmefen.backend.model.heating_zone.HeatingZone;

public class SaveHeatingZoneRequest {

    private final HeatingZone zone;

    public SaveHeatingZoneRequest(HeatingZone zone) {
        this.zone = zone;
    }

    public HeatingZone getZone() {
        return zone;
    }
}
