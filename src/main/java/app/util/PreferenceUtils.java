/*
 * Static wrappers over one private SharedPreferences file named "DoorBell", so every caller,
 * DeviceInfoStore included, shares one key space. When the context or preferences object is null,
 * getters return a fixed 0, "" or false and setters do nothing. Every write uses commit, which
 * saves synchronously on the calling thread.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    /**
     * The null fallback ignores defValue: getInt(null, key, 5) returns 0, not 5.
     */
    public static int getInt(Context context, String key, int defValue) {
        if (context == null)
            return 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "DoorBell",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return 0;
        return sharedPreferences.getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        if (context == null)
            return 0;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "DoorBell",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return 0;
        return sharedPreferences.getLong(key, defValue);
    }

    /**
     * Callers such as DeviceInfoStore check the result with TextUtils.isEmpty, so a missing key
     * and a stored empty string are treated the same.
     */
    public static String getString(Context context, String key, String defValue) {
        if (context == null)
            return "";
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "DoorBell",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return "";
        return sharedPreferences.getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null)
            return false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "DoorBell",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return false;
        return sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Removes one key and commits at once; other keys in the file are untouched.
     */
    public static void remove(Context context, String key) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "DoorBell",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return;
        sharedPreferences.edit().remove(key).commit();
    }

    /**
     * Holds the actual int write; putInt below only delegates to it.
     */
    public static void putInt2(Context context, String key, int value) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "DoorBell",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return;
        sharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Alias of putInt2.
     */
    public static void putInt(Context context, String key, int value) {
        putInt2(context, key, value);
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "DoorBell",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return;
        sharedPreferences.edit().putLong(key, value).commit();
    }

    /**
     * Replaces the whole stored string; DeviceInfoStore's merging is done by reading and
     * rebuilding the JSON before calling this.
     */
    public static void putString2(Context context, String key, String value) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "DoorBell",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return;
        sharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * Alias of putString2.
     */
    public static void putString(Context context, String key, String value) {
        putString2(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null)
            return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "DoorBell",
                Context.MODE_PRIVATE);
        if (sharedPreferences == null)
            return;
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

}
