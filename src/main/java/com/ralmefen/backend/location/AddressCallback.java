/*
 * Receives the address text that a GeocoderProvider found for a point.
 */
package com.ralmefen.backend.location;

public interface AddressCallback {

    void onAddress(String address);
}
