/*
 * Every getter accepts a null object, a missing key or a value of the wrong kind and returns a
 * neutral default instead of throwing. The numeric getters all go through getNumber, except
 * getLong, which reads a long first. The CheckNull overloads turn a null into the matching
 * default.
 */
package com.IxneRel.Common;

import com.RaldaTo.CAutoApp;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Null-safe readers of JSON answers: a missing or unreadable value gives "", 0, false or empty.
 */
public class Util {
    public static String getString(JSONObject json, String key) {
        return CheckNull(json == null ? null : json.getString(key));
    }

    public static String GetStringFromJSON(JSONObject json, String key) {
        return getString(json, key);
    }

    static double getNumber(JSONObject json, String key) {
        try {
            // A value that isn't numeric throws from getDouble, and that also ends as 0.
            Double d = json == null ? null : json.getDouble(key);
            return d == null ? 0 : d;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getInt(JSONObject json, String key) {
        // The cast truncates toward zero: 3.9 gives 3 and -3.9 gives -3. Values beyond the int
        // range clamp to its limits.
        return (int) getNumber(json, key);
    }

    public static long getLong(JSONObject json, String key) {
        try {
            // Read as a long first so large ids keep every digit, which a double would round
            // beyond 2^53.
            Long l = json == null ? null : json.getLong(key);
            return l == null ? 0 : l;
        } catch (Exception e) {
            // Falls back to the double path, so a fractional value still gives a number, and an
            // unreadable one gives 0.
            return (long) getNumber(json, key);
        }
    }

    public static float getFloat(JSONObject json, String key) {
        return (float) getNumber(json, key);
    }

    public static double getDouble(JSONObject json, String key) {
        return getNumber(json, key);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        try {
            return CheckNull(json == null ? null : json.getBoolean(key));
        } catch (Exception e) {
            return false;
        }
    }

    public static JSONArray getJSONArray(JSONObject json, String key) {
        JSONArray arr = null;
        try {
            arr = json == null ? null : json.getJSONArray(key);
        } catch (Exception e) {
        }
        // The new empty array is not put into json, so adding to it changes nothing there.
        return arr == null ? new JSONArray() : arr;
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return CheckNull(getJSONObjectNull(json, key));
    }

    /**
     * Use this one where null must be told apart from an empty object.
     */
    public static JSONObject getJSONObjectNull(JSONObject json, String key) {
        try {
            return json == null ? null : json.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean CheckNull(Boolean b) {
        return b != null && b;
    }

    public static String CheckNull(String s) {
        return s == null ? "" : s;
    }

    public static int CheckNull(Integer i) {
        return i == null ? 0 : i;
    }

    public static JSONObject CheckNull(JSONObject json) {
        return json == null ? new JSONObject() : json;
    }

    /**
     * The drawable of that name; 0 when there is none.
     */
    public static int NameToDrawableId(String name) {
        if (name == null || name.isEmpty())
            return 0;
        return CAutoApp.MyContext.getResources().getIdentifier(name, "drawable", CAutoApp.MyContext.getPackageName());
    }
}
