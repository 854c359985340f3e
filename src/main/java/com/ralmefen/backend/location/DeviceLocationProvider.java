/*
 * Reads the device location through the platform LocationManager. It prefers the GPS provider and
 * falls back to the network provider. A known last location is reported at once; when there is
 * none, the listener hears so and gets the first new fix later. Without an enabled provider, or
 * without the location permission, the listener is told that no location is available.
 */
package com.ralmefen.backend.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class DeviceLocationProvider implements LocationProvider {

    private final Context context;

    public DeviceLocationProvider(Context context) {
        this.context = context;
    }

    @Override
    public void requestLocation(final LocationListener listener) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager == null ? null : findEnabledProvider(manager);
        if (provider == null) {
            listener.onGpsNotAvailable();
            return;
        }
        try {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                listener.onLocationChanged(last.getLatitude(), last.getLongitude());
                return;
            }
            listener.onGpsAvailableButLastLocationEmpty();
            manager.requestSingleUpdate(provider, new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location.getLatitude(), location.getLongitude());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            listener.onGpsNotAvailable();
        }
    }

    private static String findEnabledProvider(LocationManager manager) {
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) return LocationManager.GPS_PROVIDER;
        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) return LocationManager.NETWORK_PROVIDER;
        return null;
    }
}
