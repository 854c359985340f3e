/*
 * A Home Center the finder lists: its serial, its address (the local address, or the
 * remote-access server for one only known from the account) and how it can be reached.
 */
package com.ralmefen.hc_wizard.connection.finder;

public class HomeCenterItem {

    public enum ConnectionType {
        REMOTE, LOCAL, LOCAL_AND_REMOTE
    }

    private final String serial;
    private final String address;
    private final String remoteServer;
    private final ConnectionType connectionType;

    public HomeCenterItem(String serial, String address, String remoteServer, ConnectionType connectionType) {
        this.serial = serial;
        this.address = address;
        this.remoteServer = remoteServer;
        this.connectionType = connectionType;
    }

    public String getSerial() {
        return serial;
    }

    public String getAddress() {
        return address;
    }

    public String getRemoteServer() {
        return remoteServer;
    }

    public ConnectionType getConnectionType() {
        return connectionType;
    }

    @Override
    public String toString() {
        return "HomeCenterItem{" + serial + " " + address + " " + connectionType + "}";
    }
}
