/*
 * A Home Center saved with the Ralmefen ID flow. Besides the HcSystem data it keeps the Wi-Fi
 * networks (SSIDs) it has been reached on locally, so HcSystemManager can pick it by the current
 * network.
 */
package com.ralmefen.backend.model.hc_system;

import java.util.ArrayList;
import java.util.List;

public class HcSystemRalmefenID extends HcSystem {

    protected List<String> ssids = new ArrayList<>();

    public HcSystemRalmefenID() {
    }

    public HcSystemRalmefenID(String hcIp, String hcSerial, String name, String localLogin, String localPassword) {
        super(hcIp, hcSerial, name, localLogin, localPassword);
    }

    public boolean hasSSIDOnList(String ssid) {
        return ssid != null && ssids != null && ssids.contains(ssid);
    }
}
