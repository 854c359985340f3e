/*
 * Reads the SSID of the wifi network the tablet is connected to.
 */
package com.ralmefen.backend.helpers.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiInfoReader {

    private final Context context;

    public WifiInfoReader(Context context) {
        this.context = context;
    }

    /**
     * The SSID without the quotes Android puts around it, or null when wifi is off, not connected,
     * or the SSID is hidden from the app.
     */
    public String getSsid() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null || info.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
