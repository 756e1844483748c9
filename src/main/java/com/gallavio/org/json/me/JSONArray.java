/*
 * Wraps an org.json array and rethrows its lookup failures as this package's checked
 * JSONException; optString returns a fallback instead of throwing.
 */
package com.gallavio.org.json.me;

public class JSONArray {

    private final org.json.JSONArray json;

    JSONArray(org.json.JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    public String optString(int index) {
        return json.optString(index);
    }

    public String getString(int index) throws JSONException {
        try {
            return json.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
