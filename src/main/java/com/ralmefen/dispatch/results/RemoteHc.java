/*
 * One controller of the cloud account's device list: its serial, the name the user gave it and
 * the remote-access server it is reached through. Read and stored by Gson.
 */
package com.ralmefen.dispatch.results;

public class RemoteHc {

    private String serialNumber;
    private String name;
    private String remoteServer;

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return name;
    }

    public String getRemoteServer() {
        return remoteServer;
    }
}
