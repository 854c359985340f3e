/*
 * Looks addresses up with the platform Geocoder. The lookup blocks, so it runs on a worker thread
 * and the answer is posted to the main thread. The address lines of the first result are joined
 * with ", "; when the geocoder finds nothing or fails, the coordinates themselves are given.
 */
package com.ralmefen.backend.location;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AndroidGeocoderProvider implements GeocoderProvider {

    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AndroidGeocoderProvider(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    @Override
    public void getAddress(final AddressCallback callback, final double latitude, final double longitude) {
        new Thread(() -> {
            final String address = lookUp(latitude, longitude);
            mainHandler.post(() -> callback.onAddress(address));
        }, "geocoder").start();
    }

    private String lookUp(double latitude, double longitude) {
        try {
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (text.length() > 0) text.append(", ");
                    text.append(address.getAddressLine(i));
                }
                if (text.length() > 0) return text.toString();
            }
        } catch (IOException | IllegalArgumentException e) {
            // no address for this point; the coordinates stand in for it
        }
        return String.format(Locale.US, "%.5f, %.5f", latitude, longitude);
    }
}
