/*
 * Wraps the "search_settings" preferences behind a static instance that each init call replaces;
 * get returns null until init has run, and getBool reads a key with the caller's default.
 */
package com.welrovan.smart.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Search settings over SharedPreferences; the Launcher calls init before it first asks.
 */
public class SearchSettings {
    private static SearchSettings instance;
    private final SharedPreferences prefs;

    private SearchSettings(Context context) {
        prefs = context.getSharedPreferences("search_settings", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SearchSettings(context.getApplicationContext());
    }

    public static SearchSettings get() {
        return instance;
    }

    public boolean getBool(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }
}
