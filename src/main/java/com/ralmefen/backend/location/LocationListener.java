/*
 * Receives the outcome of LocationProvider.requestLocation: a fix as latitude and longitude, or
 * one of the two reasons why none is available yet.
 */
package com.ralmefen.backend.location;

public interface LocationListener {

    void onLocationChanged(double latitude, double longitude);

    /**
     * No location provider is enabled on the device, or the app may not read the location.
     */
    void onGpsNotAvailable();

    /**
     * A provider is enabled but knows no last location; a fix follows through onLocationChanged
     * once the provider has one.
     */
    void onGpsAvailableButLastLocationEmpty();
}
