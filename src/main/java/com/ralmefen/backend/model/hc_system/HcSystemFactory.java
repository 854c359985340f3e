/*
 * Builds HcSystem objects. Every system it makes is an HcSystemRalmefenID, and getHcSystemType is
 * the type HcSystemManager hands Gson when it reads a stored system back, so stored and new systems
 * are of one class.
 */
package com.ralmefen.backend.model.hc_system;

import java.lang.reflect.Type;

public class HcSystemFactory {

    private static HcSystemFactory instance;

    public static HcSystemFactory getInstance() {
        if (instance == null) {
            instance = new HcSystemFactory();
        }
        return instance;
    }

    /**
     * A system typed in by the user: its address, login and password, with the serial and name
     * the user gave.
     */
    public HcSystem create(String login, String password, String ip, String serial, String name) {
        return new HcSystemRalmefenID(ip, serial, name, login, password);
    }

    /**
     * A system found on the network: only its address and serial are known.
     */
    public HcSystem create(String ip, String serial) {
        return new HcSystemRalmefenID(ip, serial, "", "", "");
    }

    /**
     * Stands for "no system chosen": no address, serial or login, so any request to it fails as a
     * connection error.
     */
    public HcSystem createFakeHcSystem() {
        return new HcSystemRalmefenID("", "", "", "", "");
    }

    public Type getHcSystemType() {
        return HcSystemRalmefenID.class;
    }
}
