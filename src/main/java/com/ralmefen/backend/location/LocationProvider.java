/*
 * Source of the device's own location for the wizard's location screen.
 */
package com.ralmefen.backend.location;

public interface LocationProvider {

    void requestLocation(LocationListener listener);
}
