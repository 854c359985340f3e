/*
 * Stores the home's position (latitude and longitude) on the controller.
 */
package com.ralmefen.dispatch.actions;

public class SaveLocationAction {

    private final double latitude;
    private final double longitude;

    public SaveLocationAction(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
