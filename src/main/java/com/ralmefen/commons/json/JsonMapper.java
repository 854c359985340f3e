/*
 * The app's one JSON mapper: a shared Gson instance. getInstance and getMapper give the same
 * object, whose toJson and fromJson(String, Type or Class) the callers use.
 */
package com.ralmefen.commons.json;

import com.google.gson.Gson;

public final class JsonMapper {

    private static final Gson GSON = new Gson();

    private JsonMapper() {
    }

    public static Gson getInstance() {
        return GSON;
    }

    public static Gson getMapper() {
        return GSON;
    }
}
