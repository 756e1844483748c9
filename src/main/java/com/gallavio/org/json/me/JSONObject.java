/*
 * Delegates each call to a wrapped org.json object and wraps nested objects and arrays in this
 * package's types, so callers never touch org.json directly. The get methods and the parsing
 * constructor rethrow failures as the checked JSONException, while the opt methods return null or
 * a fallback instead.
 */
package com.gallavio.org.json.me;

/**
 * A JSON object, over the platform's org.json.
 */
public class JSONObject {

    private final org.json.JSONObject json;

    /**
     * Package-private, so only this package's wrappers build one around an existing org.json
     * object.
     */
    JSONObject(org.json.JSONObject json) {
        this.json = json;
    }

    public JSONObject(String source) throws JSONException {
        try {
            this.json = new org.json.JSONObject(source);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public boolean has(String key) {
        return json.has(key);
    }

    /**
     * An absent key or a value that is not an object gives null, not an empty wrapper.
     */
    public JSONObject optJSONObject(String key) {
        org.json.JSONObject o = json.optJSONObject(key);
        return o == null ? null : new JSONObject(o);
    }

    /**
     * An absent key or a value that is not an array gives null, as optJSONObject does.
     */
    public JSONArray optJSONArray(String key) {
        org.json.JSONArray a = json.optJSONArray(key);
        return a == null ? null : new JSONArray(a);
    }

    /**
     * "" when the key is absent.
     */
    public String optString(String key) {
        return json.optString(key);
    }

    /**
     * fallback comes back only when the key is absent; a present value of another type is turned
     * into a string.
     */
    public String optString(String key, String fallback) {
        return json.optString(key, fallback);
    }

    public String getString(String key) throws JSONException {
        try {
            return json.getString(key);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONArray getJSONArray(String key) throws JSONException {
        try {
            return new JSONArray(json.getJSONArray(key));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    @Override
    public String toString() {
        // The compact JSON text of the wrapped object.
        return json.toString();
    }
}
