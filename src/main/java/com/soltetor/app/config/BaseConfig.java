/*
 * Stores and reads int and string settings in the app's default SharedPreferences, reached through
 * BaseApp.getInstance, so calls need BaseApp.onCreate to have run first. Writes use apply, which
 * updates memory at once and writes to disk in the background.
 */
package com.soltetor.app.config;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import lib.app.base.BaseApp;

/**
 * Key-value settings kept in the app's default SharedPreferences.
 */
public class BaseConfig {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApp.getInstance());
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }
}
