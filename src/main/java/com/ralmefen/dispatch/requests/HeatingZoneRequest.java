/*
 * Asks for one heating zone by its id; GetHeatingZone answers with that HeatingZone.
 */
package com.ralmefen.dispatch.requests;

public class HeatingZoneRequest {

    private final int id;

    public HeatingZoneRequest(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
