/*
 * Turns the cloud account's controller list into HcSystems that are reached remotely: no local
 * address, the serial and name from the cloud, and the remote-access server.
 */
package com.ralmefen.dispatch.mappers;

import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.ralmefen.dispatch.results.RemoteHc;

import java.util.ArrayList;
import java.util.List;

public class RemoteHcMapper {

    public static List<HcSystem> toHcSystems(List<RemoteHc> remoteHcs) {
        List<HcSystem> hcSystems = new ArrayList<>();
        for (RemoteHc remoteHc : remoteHcs) {
            HcSystem hcSystem = HcSystemFactory.getInstance().create("", remoteHc.getSerialNumber());
            hcSystem.setName(remoteHc.getName());
            hcSystem.setRemoteServer(remoteHc.getRemoteServer());
            hcSystem.setInRemote(true);
            hcSystems.add(hcSystem);
        }
        return hcSystems;
    }
}
