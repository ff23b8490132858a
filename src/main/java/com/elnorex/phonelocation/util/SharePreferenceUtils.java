/*
 * Holds one private preferences file, app_config, in a static field shared by every caller.
 * initSharePreference must run first, because get, put and remove all use that field.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.SharedPreferences;

/** App-wide preferences; values are typed by the default (get) or the value (put). */
public class SharePreferenceUtils {
    private static SharedPreferences preferences;

    public static void initSharePreference(Context context) {
        preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object def) {
        // Anything not Boolean, Integer, Long or Float is cast to String, so a null default reads
        // a string and other types throw ClassCastException.
        if (def instanceof Boolean) return preferences.getBoolean(key, (Boolean) def);
        if (def instanceof Integer) return preferences.getInt(key, (Integer) def);
        if (def instanceof Long) return preferences.getLong(key, (Long) def);
        if (def instanceof Float) return preferences.getFloat(key, (Float) def);
        return preferences.getString(key, (String) def);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, (String) value);
        // apply commits in memory at once and writes to disk in the background.
        editor.apply();
    }

    public static void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
