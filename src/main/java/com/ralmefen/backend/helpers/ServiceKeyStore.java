/*
 * Stores per-service secret values as a single JSON string map, kept encrypted in shared
 * preferences under P_SERVICE_KEY and keyed as service_key. Every read and write deserializes the
 * whole map. saveKey writes the whole map back, replacing any earlier value for the same pair.
 */
package com.ralmefen.backend.helpers;

import com.ralmefen.backend.app.AppPrefs;
import com.ralmefen.backend.core.ServiceLocator;
import com.ralmefen.commons.json.JsonMapper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ServiceKeyStore {
    AppPrefs prefs = ServiceLocator.getInstance().getSharedCache();

    public boolean hasKey(String service, String key) {
        String k = getKey(service, key);
        // True only when a value is stored and non-empty.
        return k != null && k.length() > 0;
    }

    public String getKey(String service, String key) {
        String canonicalKey = buildKey(service, key);
        Map<String, String> keys = loadKeys();
        String k = keys.get(canonicalKey);
        return k;
    }

    private Map<String, String> loadKeys() {

        Type collectionType = new TypeToken<Map<String, String>>() {
        }.getType();
        String jsonString = prefs.getEncryptedString("P_SERVICE_KEY", "");
        Map<String, String> o = JsonMapper.getInstance().fromJson(jsonString, collectionType);
        // A null parse result becomes an empty map, so getKey and saveKey can use it directly.
        if (o == null)
            o = new HashMap<>();
        return o;
    }

    private String buildKey(String service, String key) {
        return String.format("%s_%s", service, key);
    }

    public void saveKey(String service, String keyName, String keyValue) {
        String key = buildKey(service, keyName);
        Map<String, String> keys = loadKeys();
        keys.put(key, keyValue);
        String jsonString = JsonMapper.getInstance().toJson(keys);
        prefs.setEncryptedString("P_SERVICE_KEY", jsonString);
    }
}
