package com.telvonix.sdk.define;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Key-value data passed between the game, the modules and the callbacks, kept as one JSON object.
 * Bad or null JSON gives an empty info.
 */
public class TPFSdkInfo {

    private JSONObject json;

    public TPFSdkInfo() {
        json = new JSONObject();
    }

    public TPFSdkInfo(String data) {
        try {
            json = data == null ? new JSONObject() : new JSONObject(data);
        } catch (JSONException e) {
            json = new JSONObject();
        }
    }

    /**
     * Null when absent; a number or nested object comes back as its text.
     */
    public String getString(String key) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    public Integer getInt(String key) {
        Long value = getLong(key);
        return value == null ? null : value.intValue();
    }

    /**
     * Null when absent or not a number; numeric strings are parsed.
     */
    public Long getLong(String key) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? null : Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean getBoolean(String key) {
        Object value = json.opt(key);
        return Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(String.valueOf(value));
    }

    public void put(String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void putJson(String key, JSONObject value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void remove(String key) {
        json.remove(key);
    }

    public boolean contains(String key) {
        return json.has(key);
    }

    public String toJson() {
        return json.toString();
    }
}
