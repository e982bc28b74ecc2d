/*
 * Thin static wrappers over one SharedPreferences file in private mode. Reads take the caller's
 * default, and writes are saved with apply.
 */
package com.IxneRel.Common;

import android.content.SharedPreferences;

import com.RaldaTo.CAutoApp;

/**
 * The app's "Config" preferences, keys as the callers spell them.
 */
public class Preferences {
    static SharedPreferences Pref() {
        // Mode 0 is MODE_PRIVATE. The file is looked up on every call, which needs
        // CAutoApp.MyContext to be set.
        return CAutoApp.MyContext.getSharedPreferences("Config", 0);
    }

    public static boolean getBoolean(String key, boolean def) {
        return Pref().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return Pref().getInt(key, def);
    }

    public static String getString(String key, String def) {
        return Pref().getString(key, def);
    }

    public static void saveBoolean(String key, boolean value) {
        // apply saves to disk asynchronously, but a later get in this process already sees the new
        // value.
        Pref().edit().putBoolean(key, value).apply();
    }

    public static void saveInt(String key, int value) {
        Pref().edit().putInt(key, value).apply();
    }

    public static void saveString(String key, String value) {
        Pref().edit().putString(key, value).apply();
    }
}
