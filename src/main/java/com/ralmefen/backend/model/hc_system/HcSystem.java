/*
 * One Home Center the app knows: its local address, the local login, its serial and name, and the
 * remote-access server it is reached through when it is not on the local network. buildUrl turns a
 * controller path into a full URL for the way the system is currently reached. The object is
 * stored as JSON (Gson) in AppPrefs under its serialized name; serialize and update write it back.
 */
package com.ralmefen.backend.model.hc_system;

import android.text.TextUtils;

import com.ralmefen.backend.api.Credentials;
import com.ralmefen.backend.core.HcSystemManager;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.dispatch.results.RemoteHc;
import com.ralmefen.ralmefen_id.communication.RalmefenIdClient;

import java.util.List;

public class HcSystem {

    protected String hcIp = "";
    protected String hcSerial = "";
    protected String name = "";
    protected String localLogin = "";
    protected String localPassword = "";
    protected String remoteServer;
    protected String serializedName;
    protected String pin;
    protected boolean inRemote;

    public HcSystem() {
    }

    public HcSystem(String hcIp, String hcSerial, String name, String localLogin, String localPassword) {
        this.hcIp = hcIp == null ? "" : hcIp;
        this.hcSerial = hcSerial == null ? "" : hcSerial;
        this.name = name == null ? "" : name;
        this.localLogin = localLogin == null ? "" : localLogin;
        this.localPassword = localPassword == null ? "" : localPassword;
    }

    /**
     * Base URL of the controller: http://{ip} on the local network, https://{remoteServer} when
     * the system is used remotely. An address that already names its scheme is kept as given.
     */
    public String getHc() {
        if (inRemote && !TextUtils.isEmpty(remoteServer)) {
            return remoteServer.startsWith("http") ? remoteServer : "https://" + remoteServer;
        }
        return hcIp.startsWith("http") ? hcIp : "http://" + hcIp;
    }

    /**
     * Example: ip 192.168.1.5 and path /api/rooms give http://192.168.1.5/api/rooms.
     */
    public String buildUrl(String path) {
        return getHc() + path;
    }

    public String buildChartUrl(String path) {
        return getHc() + path;
    }

    public Credentials getCredentials() {
        return new Credentials(localLogin, localPassword);
    }

    /**
     * The account of the signed-in cloud session; empty when nobody is signed in.
     */
    public Credentials getCloudCredentials() {
        RalmefenIdClient client = ServiceLocator.getInstance().getRalmefenIdClient();
        Credentials credentials = client == null ? null : client.getSession().getCredentials();
        return credentials != null ? credentials : new Credentials("", "");
    }

    public String getHcIp() {
        return hcIp;
    }

    public void setHcIp(String hcIp) {
        this.hcIp = hcIp == null ? "" : hcIp;
    }

    public String getHcSerial() {
        return hcSerial;
    }

    public String getLocalLogin() {
        return localLogin;
    }

    public void setLocalLogin(String localLogin) {
        this.localLogin = localLogin;
    }

    public String getLocalPassword() {
        return localPassword;
    }

    public void setLocalPassword(String localPassword) {
        this.localPassword = localPassword;
    }

    public void setLocalLoginAndPassword(String login, String password) {
        this.localLogin = login;
        this.localPassword = password;
    }

    public String getNameOrSerial() {
        return TextUtils.isEmpty(name) ? hcSerial : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemoteServer() {
        return remoteServer;
    }

    public void setRemoteServer(String remoteServer) {
        this.remoteServer = remoteServer;
    }

    public String getSerializedName() {
        return serializedName;
    }

    /**
     * The serial names the system; a system added by address alone is named by that address.
     */
    public String getOrGenerateSerializedName() {
        if (TextUtils.isEmpty(serializedName)) {
            serializedName = TextUtils.isEmpty(hcSerial) ? hcIp : hcSerial;
        }
        return serializedName;
    }

    public boolean isActiveServer() {
        return getOrGenerateSerializedName().equals(ServiceLocator.getInstance().getSharedCache().getActiveHcSystem());
    }

    public boolean isInAutoconnect() {
        return getOrGenerateSerializedName().equals(ServiceLocator.getInstance().getSharedCache().getAutoconnectHcSystem());
    }

    /**
     * True when the signed-in cloud account lists this system's serial.
     */
    public boolean isInCurrentRemoteAccess() {
        List<RemoteHc> remoteHcs = ServiceLocator.getInstance().getSharedCache().getRalmefenIdDevices();
        if (remoteHcs == null || TextUtils.isEmpty(hcSerial)) return false;
        for (RemoteHc remoteHc : remoteHcs) {
            if (hcSerial.equals(remoteHc.getSerialNumber())) return true;
        }
        return false;
    }

    public boolean isInRemote() {
        return inRemote;
    }

    public void setInRemote(boolean inRemote) {
        this.inRemote = inRemote;
    }

    /**
     * Home Center Lite serials start with HCL.
     */
    public boolean isHCL() {
        return hcSerial != null && hcSerial.startsWith("HCL");
    }

    public boolean isPinConfigured() {
        return !TextUtils.isEmpty(pin);
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    /**
     * An address typed with its own port (host:port) is a forwarded one, which a discovered local
     * address must not replace.
     */
    public boolean isUserRedirectingPorts() {
        if (hcIp == null) return false;
        int scheme = hcIp.indexOf("://");
        return hcIp.indexOf(':', scheme < 0 ? 0 : scheme + 3) >= 0;
    }

    /**
     * Writes the system's JSON under its serialized name; the saved list is HcSystemManager's.
     */
    public void serialize() {
        String key = getOrGenerateSerializedName();
        ServiceLocator.getInstance().getSharedCache().setHcSystem(key, JsonMapper.getInstance().toJson(this));
        HcSystemManager.getInstance().putHcSystem(key, this);
    }

    /**
     * Rewrites the stored JSON of a system that is already saved; an unsaved one is left alone.
     */
    public void update() {
        if (HcSystemManager.getInstance().getSavedServers().contains(getOrGenerateSerializedName())) {
            serialize();
        }
    }

    /**
     * Two systems are the same controller when their serials match, or, without a serial, their
     * addresses.
     */
    public boolean equals(HcSystem other) {
        if (other == null) return false;
        if (!TextUtils.isEmpty(hcSerial) || !TextUtils.isEmpty(other.hcSerial)) {
            return hcSerial != null && hcSerial.equals(other.hcSerial);
        }
        return hcIp != null && hcIp.equals(other.hcIp);
    }

    @Override
    public String toString() {
        return "HcSystem{" + getNameOrSerial() + " ip=" + hcIp + " serial=" + hcSerial
                + " remote=" + inRemote + " server=" + remoteServer + "}";
    }
}
