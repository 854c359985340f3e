/*
 * Wraps the app's default SharedPreferences with typed getters and setters for user, HC system,
 * GPS, display, analytics and account settings. Many values are cached in a field on first read,
 * and setters update the cache and then write through, mostly with a synchronous commit(). Static
 * caches are shared by every instance, while the other fields belong to one instance. Sensitive
 * entries such as per-HC entries, the HC system list, the login and the device list pass through a
 * lazily created KeyStoreCipher that gets this object as its logout listener. On logout, account
 * and HC related keys are removed and the app is restarted in a new process.
 */
package com.ralmefen.backend.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.backend.helpers.UiUtils;
import com.ralmefen.backend.helpers.analytics.ModuleList;
import com.ralmefen.commons.json.JsonMapper;
import com.ralmefen.crypto.KeyStoreCipher;
import com.ralmefen.crypto.LogoutListener;
import com.ralmefen.crypto.StringCipher;
import com.ralmefen.dispatch.results.RemoteHc;
import com.ralmefen.backend.api.Credentials;
import com.ralmefen.hc_wizard.account.AccountInfo;
import com.ralmefen.hc_wizard.login.LoginCredentials;
import com.ralmefen.logging.Logger;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains accessor methods for all variables stored in Shared Preferences
 */
public class AppPrefs implements LogoutListener {

    /**
     * Cached from ERROR_REPORTING_ENABLED on first read; resetCache does not clear it.
     */
    private static Boolean errorReporting;
    /**
     * Read by isNewAlarmMode: when this switch is off the result is false, otherwise a non-null
     * newAlarmModeOverride wins over the stored value.
     */
    public static boolean newAlarmEnabled = true;
    public static Boolean newAlarmModeOverride = null;
    private static String serialNumber;
    private static Integer gpsInterval;
    private static Integer gpsAccuracy;
    private static String remoteServerKey;
    /**
     * Cleared to 0 by resetCache; no other code in this class reads or writes it.
     */
    public static long lastRefreshTime;
    private static String userName;
    private static String remoteToken;
    private static String hcChartsPath;
    private static Boolean keepScreenOn;
    private static Boolean gpsEnabled;
    private static String uuid;
    private String autoconnectHcSystem;
    private String activeHcSystem;
    private String hcSystemList;
    /**
     * Parsed device list; setRalmefenIdDevices sets it to null so the next read decrypts and parses
     * again.
     */
    private List<RemoteHc> ralmefenIdDevices;
    private String gpsServer;
    private String autoconnectServerName = null;
    private KeyStoreCipher cipher;

    /**
     * Clears only the GPS caches and lastRefreshTime; every other cached field keeps its value.
     */
    public static void resetCache() {
        gpsInterval = null;
        gpsAccuracy = null;
        lastRefreshTime = 0;
    }

    public String getStringPref(String key, String non) {
        return getPrefs().getString(key, non);
    }

    /**
     * Uses the default preference file of the application context, so BaseApplication must have
     * run onCreate first.
     */
    public static SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getContext());
    }

    public void setStringPref(String key, String value) {
        // commit() writes synchronously, so the value is stored when the setter returns; a null
        // value removes the key, as SharedPreferences defines for putString.
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.commit();
    }

    @Deprecated
    public String getLegacyString(String key, String non) {
        return getLegacyPrefs().getString(key, non);
    }

    @Deprecated
    public static LegacyPrefs getLegacyPrefs() {
        SharedPreferences sharedPreferences = getPrefs();
        // A new LegacyPrefs wrapper is built over the default preferences on every call.
        return new LegacyPrefs(BaseApplication.getContext(), sharedPreferences);
    }

    @Deprecated
    public void setLegacyString(String key, String value) {
        final SharedPreferences.Editor editor = getLegacyPrefs().getEditor();
        editor.putString(key, value);
        editor.commit();
    }

    public String getUser() {
        // Until a user is set in this process, every call reads the stored value, returning ""
        // when it is absent, and the result is not cached.
        if (userName == null) {
            return getStringPref("USER", "");
        } else {
            return userName;
        }
    }

    public void setUser(String user) {
        userName = user;
        setStringPref("USER", user);
    }

    public void setRemoteToken(String remoteToken) {
        // Only "null" or a mask is logged, so the token itself never reaches the log; it is stored
        // under the key "TEMP".
        BaseApplication.logCustom("VOLLEY", "setRemoteToken: " + (remoteToken == null ? "null" : "***"));
        this.remoteToken = remoteToken;
        setStringPref("TEMP", remoteToken);
    }

    public void setRemoteServerKey(String remoteServerKey) {
        this.remoteServerKey = remoteServerKey;
        setStringPref("remoteServerKey", remoteServerKey);
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        setStringPref("serial_number", serialNumber);
    }

    public String getHcChartsPath() {
        if (hcChartsPath == null) {
            hcChartsPath = getStringPref("HC_CHARTS_PATH_KEY", "");
        }
        return hcChartsPath;
    }

    public void setHcChartsPath(String path) {
        hcChartsPath = path;
        setStringPref("HC_CHARTS_PATH_KEY", hcChartsPath);
    }

    public Integer getGpsInterval() {
        if (gpsInterval != null) {
            return gpsInterval;
        }
        // -100 marks an absent key and becomes null, e.g. nothing stored gives null and a stored
        // 30 gives 30; this read is not cached.
        final Integer gpsIntervalTmp = getInt("gps_interval_check", -100);
        return gpsIntervalTmp == -100 ? null : gpsIntervalTmp;
    }

    public void setGpsInterval(Integer gpsIntervalAge) {
        // The argument must not be null, because setInt takes an int and unboxing null throws.
        this.gpsInterval = gpsIntervalAge;
        setInt("gps_interval_check", gpsIntervalAge);
    }

    public void setInt(String key, int value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public Integer getGpsAccuracy() {
        if (gpsAccuracy != null) {
            BaseApplication.logDebug("getGpsAccuracy: Prefs.gpsAccuracy: " + gpsAccuracy);
            return gpsAccuracy;
        }
        // Falls back to 15 when nothing is stored; the preference is read twice, once for the
        // debug call and once for the result.
        BaseApplication.logDebug("getGpsAccuracy: Prefs.getInteger: " + getInt("gps_accuracy", 15));
        return getInt("gps_accuracy", 15);
    }

    public boolean canAskApkExpansionDownload() {
        return getBooleanPref("CAN_ASK_APK_EXPANSION_DOWNLOAD", true);
    }

    public Boolean getBooleanPref(String key, Boolean defaul) {
        return getPrefs().getBoolean(key, defaul);
    }

    public void setCanAskApkExpansionDownload(Boolean isChecked) {
        setBoolean("CAN_ASK_APK_EXPANSION_DOWNLOAD", isChecked);
    }

    public void setBoolean(String key, Boolean bool) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, bool);
        editor.commit();
    }

    public boolean isRegidCleared() {
        return getBooleanPref("regid_cleared", false);
    }

    public void setRegidCleared(boolean regidCleared) {
        setBoolean("regid_cleared", regidCleared);
    }

    public String getAutoconnectServerName() {
        if (autoconnectServerName != null) {
            return autoconnectServerName;
        }
        return getStringPref("autoconnect_server_name", null);
    }

    public boolean isAutoconnectHcSet() {
        Logger.log("isAutoconnectHcSet()" + getAutoconnectServerName() + " | " + getAutoconnectHcSystem());

        // True when either the autoconnect server name or the autoconnect HC system is non-empty,
        // e.g. a null name and "" system give false.
        return !TextUtils.isEmpty(getAutoconnectServerName()) || !TextUtils.isEmpty(getAutoconnectHcSystem());
    }

    public boolean isNewAlarmMode() {
        // Order matters: the global switch is checked first, then the override, and only then the
        // stored flag, which defaults to true.
        if (!newAlarmEnabled) {
            return false;
        }

        if (newAlarmModeOverride != null) {
            return newAlarmModeOverride;
        }

        return getBooleanPref("new_alarm_mode", true);
    }

    public boolean isRefreshDataMode() {
        return getBooleanPref("refresh_data_mode", false);
    }

    public void setRefreshDataMode(boolean refreshDataMode) {
        setBoolean("refresh_data_mode", refreshDataMode);
    }

    public Boolean getKeepScreenOn() {
        if (keepScreenOn == null) {
            keepScreenOn = getBooleanPref("KEEP_SCREEN_ON", false);
        }
        return keepScreenOn;
    }

    public void setKeepScreenOn(Boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
        setBoolean("KEEP_SCREEN_ON", this.keepScreenOn);
    }

    public Boolean isErrorReportingEnabled() {
        if (errorReporting == null) {
            errorReporting = getBooleanPref("ERROR_REPORTING_ENABLED", false);
        }
        // The stored flag is cached, but ACRA's own flag is read on every call and ORed in, e.g.
        // stored false with acra.enable true gives true.
        return errorReporting || isAcraEnabled();
    }

    /**
     * Wrapper for ACRA's shared preferences
     */
    public Boolean isAcraEnabled() {
        return BaseApplication.getContext().getSharedPreferences("acraPrefs", Context.MODE_PRIVATE).getBoolean("acra.enable", false);
    }

    public String getUuid() {
        if (uuid == null) {
            uuid = getStringPref("UUID", "");
        }
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
        setStringPref("UUID", this.uuid);
    }

    public void addAnalyticEntry(String tag, Boolean result) {
        HashMap<String, Boolean> map = new HashMap<>();
        // Merges one entry into the stored JSON object, e.g. stored {"a":true} with tag "b" and
        // false becomes {"a":true,"b":false}. If parsing throws, the tag is not added and whatever
        // was parsed before the failure is written back.
        String jsonString = getStringPref("analyticMap", new JSONObject().toString());
        try {
            parseAnalyticMap(map, jsonString);
            map.put(tag, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setStringPref("analyticMap", JsonMapper.getInstance().toJson(map));
    }

    private void parseAnalyticMap(HashMap<String, Boolean> map, String jsonString) throws JSONException {
        JSONObject jObject = new JSONObject(jsonString);
        Iterator<?> keys = jObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            // Each value is cast to Boolean; a non-boolean value throws ClassCastException, which
            // addAnalyticEntry catches and getAnalyticMap does not.
            map.put(key, (Boolean) jObject.get(key));
        }
    }

    public HashMap<String, Boolean> getAnalyticMap() {
        HashMap<String, Boolean> map = new HashMap<>();
        String jsonString = getStringPref("analyticMap", new JSONObject().toString());
        try {
            parseAnalyticMap(map, jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    // #########################################  HC SYSTEMS   ##############################################

    public boolean isHcSystemConverted() {
        return getBooleanPref("HCSYSTEM_CONVERTED", false);
    }

    public void setHcSystemConverted(boolean hcSystemConverted) {
        setBoolean("HCSYSTEM_CONVERTED", hcSystemConverted);
    }

    @Deprecated
    public void setHcSystemLegacy(String hc, String hcId) {
        setLegacyString("HCSYSTEM" + hc, hcId);
    }

    public void setHcSystem(String hc, String hcId) {
        // One encrypted entry per HC, e.g. hc "42" is stored under "HCSYSTEM42", a key that
        // clearPreferences removes on logout.
        setEncryptedString("HCSYSTEM" + hc, hcId);
    }

    public void setEncryptedString(String key, String value) {
        // A null or empty value writes nothing, so any value stored earlier under the key stays in
        // place.
        if (!TextUtils.isEmpty(value)) {
            String encryptHcSystem = getCipher().encrypt(value);
            setStringPref(key, encryptHcSystem);
        }
    }

    private StringCipher getCipher() {
        // Created on first use with a fixed key alias; registering this object as logout listener
        // lets the cipher trigger onLogout.
        if (cipher == null) {
            cipher = new KeyStoreCipher(BaseApplication.getContext(), "key alias");
            cipher.setLogoutListener(this);
        }
        return cipher;
    }

    @Deprecated
    public String getLegacyHcSystem(String hc) {
        return getLegacyString("HCSYSTEM" + hc, null);
    }

    public String getHcSystem(String hc) {
        return getEncryptedString("HCSYSTEM" + hc, "");
    }

    public String getEncryptedString(String key, String non) {
        String encryptedHcSystem = getStringPref(key, null);
        String decryptedHcSystem;
        // A missing or empty entry returns the given default, and so does a failed decryption,
        // e.g. getHcSystem with nothing stored returns "".
        if (TextUtils.isEmpty(encryptedHcSystem)) {
            return non;
        } else {
            try {
                decryptedHcSystem = getCipher().decrypt(encryptedHcSystem);
            } catch (Exception ignored) {
                decryptedHcSystem = non;
            }
        }
        return decryptedHcSystem;
    }

    public String getActiveHcSystem() {
        if (activeHcSystem == null) {
            // Cached on first read with "" when unset; the setter below keeps cache and storage in
            // step. The autoconnect getter follows the same pattern.
            activeHcSystem = getStringPref("ACTIVE_HCSYSTEM", "");
        }
        return activeHcSystem;
    }

    public void setActiveHcSystem(String activeHcSystem) {
        this.activeHcSystem = activeHcSystem;
        setStringPref("ACTIVE_HCSYSTEM", activeHcSystem);
    }

    public String getAutoconnectHcSystem() {
        if (autoconnectHcSystem == null) {
            autoconnectHcSystem = getStringPref("AUTOCONECT_HCSYSTEM", "");
        }
        return autoconnectHcSystem;
    }

    public void setAutoconnectHcSystem(String autoconnectHcSystem) {
        this.autoconnectHcSystem = autoconnectHcSystem;
        setStringPref("AUTOCONECT_HCSYSTEM", autoconnectHcSystem);
    }

    public String getHcSystemList() {
        if (hcSystemList == null) {
            // A null result from a missing or undecryptable entry is not cached, so the next call
            // reads storage again.
            hcSystemList = getEncryptedString("HCSYSTEM_LIST", null);
        }
        return hcSystemList;
    }

    public void setHcSystemList(String hcSystemList) {
        // A null or empty list clears the cache but leaves the stored encrypted list, which the
        // next getter call reads back.
        this.hcSystemList = hcSystemList;
        setEncryptedString("HCSYSTEM_LIST", hcSystemList);
    }

    public void setRemoteHcList(String remoteHcList) {
        setStringPref("REMOTE_HC_LIST", remoteHcList);
    }

    public void setHcUpdateData(String hcUpdateData) {
        setStringPref("HC_UPDATE_DATA", hcUpdateData);
    }

    public String getHcUpdateData() {
        return getStringPref("HC_UPDATE_DATA", null);
    }

    public void clearHcUpdateData() {
        // Writing null through setStringPref removes the key.
        setStringPref("HC_UPDATE_DATA", null);
    }

    public void setRemoteAccessFailure(boolean value) {
        setBoolean("REMOTE_ACCESS_FAILURE", value);
    }

    public boolean hasRemoteAccessFailure() {
        return getBooleanPref("REMOTE_ACCESS_FAILURE", false);
    }

    // #########################################  ID ACCOUNT   ##############################################

    public void clearRalmefenIdLogin() {
        removeKey("Ralmefen_id_login");
    }

    public void removeKey(String key) {
        Logger.log("___deleteHcSystem");
        // Unlike removeString, this edits through the legacy wrapper and uses apply(), which
        // writes asynchronously; the log text is the same whatever the key is.
        SharedPreferences.Editor editor = getLegacyPrefs().getEditor();
        editor.remove(key);
        editor.apply();
    }

    public LoginCredentials getRalmefenIdLogin() {
        // The credentials come from the current session of the client held by ServiceLocator, not
        // from the encrypted entry written by setRalmefenIdLogin.
        final Credentials credentials = ServiceLocator.getInstance().getRalmefenIdClient().getSession().getCredentials();
        return new LoginCredentials(credentials.getLogin(), credentials.getPassword());
    }

    public void setRalmefenIdLogin(LoginCredentials pojo) {
        setEncryptedString("Ralmefen_id_login", JsonMapper.getInstance().toJson(pojo));
    }

    public void setRalmefenIdDevices(List<RemoteHc> pojo) {
        setEncryptedString("RalmefenIdDevices", JsonMapper.getInstance().toJson(pojo));
        // The cache is dropped after writing, so the next getter call decrypts and parses the new
        // list.
        ralmefenIdDevices = null;
    }

    @Deprecated
    public List<RemoteHc> getRalmefenIdDevicesLegacy() {
        final String json = getLegacyString("RalmefenIdDevices", null);
        return JsonMapper.getInstance().fromJson(json, new TypeToken<ArrayList<RemoteHc>>() {
        }.getType());
    }

    public List<RemoteHc> getRalmefenIdDevices() {
        if (ralmefenIdDevices == null) {
            final String json = getEncryptedString("RalmefenIdDevices", null);
            ralmefenIdDevices = JsonMapper.getInstance().fromJson(json, new TypeToken<ArrayList<RemoteHc>>() {
            }.getType());

            // A null parse result becomes an empty list, and that list is cached, so this getter
            // never returns null.
            if (ralmefenIdDevices == null) {
                ralmefenIdDevices = new ArrayList<>();
            }
        }
        return ralmefenIdDevices;
    }

    public int getFidSkipCounter() {
        return getInt("FID_SKIP_COUNTER", 0);
    }

    public void incrementFidSkipCounter() {
        // Reads the counter and then writes it back plus one, e.g. a stored 2 becomes 3; with no
        // entry it starts from 0.
        setFidSkipCounter(getFidSkipCounter() + 1);
    }

    public void setFidSkipCounter(int counter) {
        setInt("FID_SKIP_COUNTER", counter);
    }

    public int getSavedHcCounter() {
        // -1 when the counter was never set.
        return getInt("SAVED_HC_COUNTER", -1);
    }

    public void setSavedHcCounter(int counter) {
        setInt("SAVED_HC_COUNTER", counter);
    }

    public boolean isShowFid() {
        return getBooleanPref("SHOW_FID", true);
    }

    public void setShowFid(boolean value) {
        setBoolean("SHOW_FID", value);
    }

    public void setHcModules(ModuleList hcModules) {
        setStringPref("HC_MODULES_LIST", JsonMapper.getInstance().toJson(hcModules));
    }

    public ModuleList getHcModules() {
        String json = getStringPref("HC_MODULES_LIST", null);

        ModuleList modulesList = JsonMapper.getInstance().fromJson(json, ModuleList.class);
        // A missing entry or a null parse result yields a ModuleList created from an empty list
        // instead of null.
        if (modulesList == null) {
            return ModuleList.create(new ArrayList());
        }
        return modulesList;
    }

    public AccountInfo getUserPojo() {
        // Stored as JSON through the legacy wrapper, not encrypted.
        String json = getLegacyString("update user pojo", null);
        return JsonMapper.getInstance().fromJson(json, AccountInfo.class);
    }

    public void setUserPojo(AccountInfo pojo) {
        setLegacyString("update user pojo", JsonMapper.getInstance().toJson(pojo));
    }

    public void setHcUpdateSkipDate(long date, String hcId) {
        // One entry per HC id, e.g. id "7" uses key "HC_UPDATE_SKIP_DATE_IN_MILLS7";
        // getHcUpdateSkipDate returns -1 when absent.
        setLong("HC_UPDATE_SKIP_DATE_IN_MILLS" + hcId, date);
    }

    public void setLong(String key, long value) {
        final SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getHcUpdateSkipDate(String hcId) {
        return getLong("HC_UPDATE_SKIP_DATE_IN_MILLS" + hcId, -1L);
    }

    public long getLong(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    public Boolean getUseSsid() {
        return getBooleanPref("USE_SSID", false);
    }

    public void setUseSsid(Boolean useSsid) {
        setBoolean("USE_SSID", useSsid);
    }

    public Boolean isHcRedirectDataSent() {
        return getBooleanPref("HC_REDIRECT_DATA_SENT", false);
    }

    public void setHcRedirectDataSent(Boolean hcRedirectDataSentResult) {
        setBoolean("HC_REDIRECT_DATA_SENT", hcRedirectDataSentResult);
    }

    public boolean wasCipherConverted() {
        return getBooleanPref("was Cipher converted", false);
    }

    public Boolean getDimmScreen() {
        return getBooleanPref("Dimm Screen", false);
    }

    public void setDimmScreen(Boolean dimmScreen) {
        setBoolean("Dimm Screen", dimmScreen);
    }

    public Boolean isPinProtected() {
        return getBooleanPref("PIN_PROTECTION", false);
    }

    public void setPinProtection(boolean state) {
        setBoolean("PIN_PROTECTION", state);
    }

    public void setCipherConverted(boolean cipherConverted) {
        setBoolean("was Cipher converted", cipherConverted);
    }

    // CALL THIS METHOD ON LOGOUT

    @Override
    public void onLogout() {
        // Also reached when the cipher reports a logout, because getCipher registered this object
        // as its listener.
        clearPreferences();
    }

    /**
     * use ONLY when made LOGOUT or any THANOS-cleansing happening
     */
    private void clearPreferences() {
        // Keys that contain none of the listed substrings are skipped and kept; keys containing
        // any of them are removed, e.g. "HCSYSTEM42" and "ACTIVE_HCSYSTEM" go while
        // "KEEP_SCREEN_ON" stays.
        for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
            String key = entry.getKey();
            // keep preferences unrelated to HC systems, account data and widgets
            if (!key.contains("HCSYSTEM") && !key.contains("RalmefenIdDevices") && !key.contains("Ralmefen_id_login") && !key.contains("P_SERVICE_KEY")
                    && !key.contains("AUTOCONECT_HCSYSTEM") && !key.contains("HCSYSTEM_LIST") && !key.contains("ACTIVE_HCSYSTEM") &&
                    !key.contains("CLOUD_NODE") && !key.contains("WEAR_SCENES") && !key.contains("AUTOCONECT_HCSYSTEM")
                    && !key.contains("PREFS_HC_WIDGETS_LIST") && !key.contains(UiUtils.WidgetType.HOME.toString())
                    && !key.contains(UiUtils.WidgetType.ALARM.toString()) && !key.contains(UiUtils.WidgetType.ROOM_CAMERAS.toString())
                    && !key.contains(UiUtils.WidgetType.ROOM_DEVICES.toString())) {
                continue;
            }
            removeString(key);
        }
        // restart the app after logout
        BaseApplication.getInstance().scheduleRestart();
        // Exiting right after the relaunch alarm is set makes the app return in a new process, so
        // the static caches start out empty.
        System.exit(2);
    }

    public void removeString(String key) {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove(key);
        edit.commit();
    }

    public boolean wasTosShown() {
        return getBooleanPref("WAS_TOS_SHOWN", false);
    }

    public boolean hasWidgets() {
        for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
            String key = entry.getKey();
            // The match is case-sensitive, e.g. "PREFS_HC_WIDGETS_LIST" does not contain "Widget".
            if (key.contains("Widget")) {
                return true;
            }
        }

        return false;
    }

    public void setTosShown(boolean wasShown) {
        setBoolean("WAS_TOS_SHOWN", wasShown);
    }

    public void clearAutoconnectHcSystem() {
        autoconnectHcSystem = null;
        removeString("AUTOCONECT_HCSYSTEM");
    }

    public void setGpsServer(String server) {
        // Null or empty servers are ignored, and a server equal to the current one, stored or
        // default, is not written again.
        if (server == null || server.equals("")) {
            return;
        }
        BaseApplication.logCustom("DURI", "setGpsServer in prefs: " + server);
        if (!getGpsServer().equals(server)) {
            gpsServer = server;
            setStringPref("gpsServerKey", gpsServer);
        }
    }

    public String getGpsServer() {
        if (gpsServer == null) {
            // Uses the built-in default host when nothing is stored; that default is cached but
            // not written to storage.
            gpsServer = getStringPref("gpsServerKey", "ml.vendor.example");
        }
        return gpsServer;
    }
}
