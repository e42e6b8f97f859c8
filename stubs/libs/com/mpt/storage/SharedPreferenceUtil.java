/*
 * Stand-in for com.mpt.storage.SharedPreferenceUtil, a small personal library that no registry
 * serves: the app's static key-value store, kept in the app's real SharedPreferences.
 * AppController calls init(Context) at start. Only the members the app calls are here.
 */
package com.mpt.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + "_storage", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static boolean contains(String key) {
        return preferences.contains(key);
    }

    /** Puts are seen by the next read at once; save() writes them to disk. */
    public static void putValue(String key, String value) {
        editor.putString(key, value).apply();
    }

    public static void putValue(String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public static void putValue(String key, int value) {
        editor.putInt(key, value).apply();
    }

    public static void remove(String key) {
        editor.remove(key).apply();
    }

    public static void save() {
        editor.commit();
    }
}
