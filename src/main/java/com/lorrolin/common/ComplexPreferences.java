/*
 * Wraps one SharedPreferences file. Objects go in as Gson JSON strings through a single editor and
 * come back by class, and nothing reaches storage until commit is called.
 */
package com.lorrolin.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences that keep objects as JSON.
 */
public class ComplexPreferences {

    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;
    /**
     * There is one editor per instance, so puts and clears pile up until commit.
     */
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object value) {
        editor.putString(key, GSON.toJson(value));
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public <T> T getObject(String key, Class<T> cls) {
        String json = preferences.getString(key, null);
        // An absent key gives null rather than a default object.
        return json == null ? null : GSON.fromJson(json, cls);
    }

    public void clearObject() {
        editor.clear();
    }

    /**
     * Writes synchronously.
     */
    public void commit() {
        editor.commit();
    }
}
