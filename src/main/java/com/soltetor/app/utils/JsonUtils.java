package com.soltetor.app.utils;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The value of key as text, or "" when the object is null or has no such key.
     */
    public static String getString(JSONObject json, String key) {
        return json != null ? json.optString(key, "") : "";
    }
}
