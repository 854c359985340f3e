/*
 * Keeps the list of saved HC systems and decides which one the app connects to. The serialized
 * names are stored as one JSON list in AppPrefs, each system's JSON is read from prefs by its
 * serialized name, and parsed systems are cached in hcSystemsByName. resolveHcSystem takes the
 * name from a unique SSID match on the first resolve, otherwise from the active or autoconnect
 * name. When that name has no system it falls back to defaultHcSystem, then to a fake system.
 * Adding, removing and selecting systems rewrite the stored list and the active and autoconnect
 * names, and selecting also pushes the chosen system into the ApiClient.
 */
package com.ralmefen.backend.core;

import android.text.TextUtils;

import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.app.BaseApplication;
import com.ralmefen.backend.helpers.wifi.WifiInfoReader;
import com.ralmefen.backend.model.hc_system.HcSystem;
import com.ralmefen.backend.model.hc_system.HcSystemFactory;
import com.ralmefen.backend.model.hc_system.HcSystemRalmefenID;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.logging.Logger;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HcSystemManager {

    /**
     * The same AppPrefs instance that ServiceLocator.getSharedCache hands to other components.
     */
    private AppPrefs settings;

    private static HcSystemManager instance;

    /**
     * Returned by getHcSystem for any name whose stored lookup gave null; it is set only through
     * setDefaultHcSystem.
     */
    private HcSystem defaultHcSystem;

    /**
     * Cache keyed by serialized name. It stores whatever fromJson returned, including null, so
     * later lookups of that name skip prefs until putHcSystem or removeHcSystem changes the entry.
     */
    private HashMap<String, HcSystem> hcSystemsByName;

    /**
     * The last resolved system. Once it is non-null, getSerialToConnect stops trying SSID matching
     * and uses the active name when one is stored.
     */
    private HcSystem hcSystemToConnect;

    /**
     * Written only by findHcBySsid when exactly one saved system matches, and never cleared here,
     * so an earlier match persists.
     */
    private String hcSerialBySsid;

    public static HcSystem getActiveHcSystem() {
        // Resolves again on every call, so the result follows changes to the active and
        // autoconnect names.
        return HcSystemManager.getInstance().resolveHcSystem();
    }

    /**
     * Method return HC system active to connect
     *
     * @return Hc system active to connect
     */
    private HcSystem resolveHcSystem() {
        // Assigning the field here means every later call skips the SSID path.
        hcSystemToConnect = getHcSystem(getSerialToConnect());

        if (hcSystemToConnect == null) {
            BaseApplication.logCustom("HcSystem getDefault: ", "making new fake one");
            // The fake system also makes hcSystemToConnect non-null, so later resolves use the
            // stored names and not SSID matching.
            hcSystemToConnect = HcSystemFactory.getInstance().createFakeHcSystem();
        }
        Logger.debug("getHcSystemToConnect: " + hcSystemToConnect);
        return hcSystemToConnect;
    }

    public static boolean hasSavedServers() {
        return HcSystemManager.getInstance().getSavedServers().size() > 0 ? true : false;
    }

    public static HcSystemManager getInstance() {
        if (instance == null) {
            // The instance is created under the class lock, and the second null check stops a
            // thread that waited on the lock from creating a second manager.
            synchronized (HcSystemManager.class) {
                if (instance == null) instance = new HcSystemManager();
            }
        }
        return instance;
    }

    protected HcSystemManager() {
        // Reaches into ServiceLocator, so the first call here also creates the ServiceLocator
        // singleton and its AppPrefs if they do not exist yet.
        this.settings = ServiceLocator.getInstance().getSharedCache();
        this.hcSystemsByName = new HashMap<>();
    }


    /**
     * For example, on a first lookup of "A", the JSON is read from prefs, parsed and cached. If it
     * parses to null and a default exists, the default is returned, but the cache still holds null
     * for "A".
     */
    public HcSystem getHcSystem(String serializedName) {
        HcSystem result = null;
        if (hcSystemsByName.containsKey(serializedName)) {
            result = hcSystemsByName.get(serializedName);
        } else {
            String serialized = settings.getHcSystem(serializedName);
            result = (HcSystem) JsonMapper.getInstance().fromJson(serialized, HcSystemFactory.getInstance().getHcSystemType());
            hcSystemsByName.put(serializedName, result);
        }
        if (result == null && this.defaultHcSystem != null) result = this.defaultHcSystem;
        return result;
    }

    /**
     * Method return name of Hc system to connect
     *
     * @return Method return name of Hc system to connect
     */
    private String getSerialToConnect() {
        if (isAutoConnectBySsid()) {
            return hcSerialBySsid;
        }

        // Before the first resolve, or when no active name is stored, the autoconnect name wins.
        if (hcSystemToConnect == null || TextUtils.isEmpty(settings.getActiveHcSystem())) {
            return settings.getAutoconnectHcSystem();
        } else {
            return settings.getActiveHcSystem();
        }
    }

    /**
     * Return TRUE if application should connect to HC that has same ssid - false otherwise
     *
     * @return Return TRUE if application should connect to HC that has same ssid - false otherwise
     */
    private boolean isAutoConnectBySsid() {
        // Short-circuit order means findHcBySsid runs only before the first resolve and only when
        // SSID use is enabled in settings.
        return hcSystemToConnect == null && settings.getUseSsid() && getHcToConnectBySsid() != null;
    }

    /**
     * @return String - serialized name of Hc system to connect by same ssid(router), null otherwise
     */
    private String getHcToConnectBySsid() {
        if (hcSystemToConnect == null) findHcBySsid();
        Logger.debug("updateHcToConnectBySSIDAndReturnIt: " + hcSerialBySsid);
        return hcSerialBySsid;
    }

    /**
     * Finds the saved HC whose ssid list contains the current ssid
     */
    private void findHcBySsid() {

        final String ssid = new WifiInfoReader(BaseApplication.getContext()).getSsid();
        List<HcSystemRalmefenID> matchingHcSystems = new ArrayList<>();

        for (String serializedName : getSavedServers()) {
            // Each saved system is cast to HcSystemRalmefenID, so every stored entry must be that
            // type for this loop to run.
            HcSystemRalmefenID hc = (HcSystemRalmefenID) getHcSystem(serializedName);
            if (hc.hasSSIDOnList(ssid)) {
                matchingHcSystems.add(hc);
            }
        }

        // For example, if two saved systems list the current SSID, nothing is set, and resolution
        // falls back to the stored names.
        if (matchingHcSystems.size() == 1) { // connect only if only one system meets the criteria
            hcSerialBySsid = matchingHcSystems.get(0).getSerializedName();
        }
    }

    /**
     * Parses the stored JSON on every call and returns a new list, which callers modify and then
     * write back.
     */
    public ArrayList<String> getSavedServers() {
        Type type = new TypeToken<List<String>>() {
        }.getType();
        if (settings.getHcSystemList() != null) {
            Logger.info("getSavedServers: " + settings.getHcSystemList());
            return (ArrayList<String>) JsonMapper.getInstance().fromJson(settings.getHcSystemList(), type);
        } else
            return new ArrayList<String>();
    }


    public static boolean hasSavedHcSystems() {
        return HcSystemManager.getInstance().getSavedServers().size() > 0 ? true : false;
    }

    public void putHcSystem(String serializedName, HcSystem hcSystem) {
        this.hcSystemsByName.put(serializedName, hcSystem);
    }

    public void setAutoConnect(String serializedName) {
        Logger.info("Autoconnect hc is set to: " + serializedName);
        settings.setAutoconnectHcSystem(serializedName);
    }

    /**
     * Updates only the name list. Adding a name that is already present leaves the list unchanged,
     * and the system's own JSON is not written here.
     */
    public void addHcSystem(HcSystem hcSystemToAdd) {
        Logger.info("___ add hc system "+hcSystemToAdd);
        ArrayList<String> savedServers = getSavedServers();
        if (savedServers != null) {
            if (!savedServers.contains(hcSystemToAdd.getSerializedName()))
                savedServers.add(hcSystemToAdd.getSerializedName());
        } else {
            savedServers = new ArrayList<String>();
            savedServers.add(hcSystemToAdd.getSerializedName());
        }
        settings.setHcSystemList(JsonMapper.getInstance().toJson(savedServers));
    }


    /**
     * The list is updated first so that a new autoconnect name is chosen from what remains. For
     * example, with list [A, B] and autoconnect A, removing A leaves list [B] with autoconnect B.
     * The stored key and cache entry are dropped afterwards.
     */
    public void removeHcSystem(String serializedName) {
        Logger.info("___ remove hc system "+serializedName);
        removeSavedServer(serializedName);
        clearAutoConnectIfMatch(serializedName);
        updateAutoConnectAfterRemoval(serializedName);
        settings.removeKey("HCSYSTEM" + serializedName);
        hcSystemsByName.remove(serializedName);
    }

    private void removeSavedServer(String serializedName) {
        ArrayList<String> hcSystems = getSavedServers();
        if (hcSystems != null) {
            if (hcSystems.contains(serializedName))
                hcSystems.remove(serializedName);
        }
        settings.setHcSystemList(JsonMapper.getInstance().toJson(hcSystems));
    }

    /**
     * Resets the active name, not the autoconnect name, when it equals the removed one.
     */
    private void clearAutoConnectIfMatch(String serializedName) {
        if (settings.getActiveHcSystem().equals(serializedName))
            settings.setActiveHcSystem(null);
    }

    private void updateAutoConnectAfterRemoval(String serializedName) {
        if (isDefaultServer(serializedName)) {
            if (isSavedListNonEmpty()) {
                String newDefaultServer = getSavedServers().get(0);
                settings.setAutoconnectHcSystem(newDefaultServer);
            } else
                settings.clearAutoconnectHcSystem();
        }
    }

    private boolean isDefaultServer(String serializedName) {
        return settings.getAutoconnectHcSystem().equals(serializedName);
    }

    private boolean isSavedListNonEmpty() {
        ArrayList<String> hcSystems = getSavedServers();
        return hcSystems != null && !hcSystems.isEmpty();
    }

    public void setDefaultHcSystem(HcSystem defaultHcSystem) {
        this.defaultHcSystem = defaultHcSystem;
    }

    /**
     * Sets the flag on each saved system as cached in memory; nothing here writes the change back
     * to prefs.
     */
    public void setInRemote(boolean isInRemote){
        for (String serialName : getSavedServers()) {
            getHcSystem(serialName).setInRemote(isInRemote);

        }
    }

    public void setAllInRemote(boolean isInRemote) {
        for (String serialName : getSavedServers())
            getHcSystem(serialName).setInRemote(isInRemote);
    }

    /**
     * Stores the active name first, then passes the looked-up system to the ApiClient, creating
     * the client if needed.
     */
    public void selectHcSystem(String HcSystemSerializedName) {
        settings.setActiveHcSystem(HcSystemSerializedName);
        ServiceLocator.getInstance().getApiClient().setHcSystem(getHcSystem(HcSystemSerializedName));
    }

    /**
     * Matches by substring of the serialized name and returns the first hit in saved order.
     */
    public HcSystem findHcSystemContaining(String serialNumber) {
        for (String serializedName : getSavedServers()) {
            if (serializedName.contains(serialNumber)) {
                HcSystem HcSystem = getHcSystem(serializedName);
                return HcSystem;
            }
        }
        return null;
    }

    public boolean hasHcWithSerial(HcSystem hcSystem) {
        for (String serializedName : getSavedServers()) {
            HcSystem existingSystem = getInstance().getHcSystem(serializedName);
            // An argument with an empty or null serial always yields false.
            if (!TextUtils.isEmpty(hcSystem.getHcSerial()) && existingSystem.getHcSerial().equals(hcSystem.getHcSerial())) {
                return true;
            }
        }
        return false;
    }

    public boolean containsSerializedName(HcSystem hcSystem) {
        for (String serializedName : getSavedServers()) {
            if (hcSystem.getHcSerial() != null && !hcSystem.getHcSerial().equals("") && serializedName.contains(hcSystem.getOrGenerateSerializedName()))
                return true;
        }
        return false;
    }

    public HcSystem findHcBySerial(String hcSerial) {
        for (String serializedName : getSavedServers()) {
            HcSystem system = HcSystemManager.getInstance().getHcSystem(serializedName);
            // Exact serial match; the first system in saved order wins.
            if (system.getHcSerial().equals(hcSerial)) return system;
        }
        return null;
    }
}
