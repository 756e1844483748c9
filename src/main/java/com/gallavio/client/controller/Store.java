package com.gallavio.client.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.reactivex.Maybe;

/**
 * Keeps small objects by key across restarts, as JSON in SharedPreferences.
 */
public class Store {

    private static final String PREFERENCES_NAME = "store";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public Store(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the object stored under the key; empty when there is none or it cannot be read
     * as the given type
     */
    public <T> Maybe<T> get(String key, Class<T> type) {
        return Maybe.fromCallable(() -> {
            String json = preferences.getString(key, null);
            return json == null ? null : gson.fromJson(json, type);
        }).onErrorComplete();
    }

    public void put(String key, Object value) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }
}
