/*
 * Turns a point into a readable address and hands it to the callback on the main thread.
 */
package com.ralmefen.backend.location;

public interface GeocoderProvider {

    void getAddress(AddressCallback callback, double latitude, double longitude);
}
