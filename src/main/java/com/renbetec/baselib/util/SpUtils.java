/*
 * Reads and writes SharedPreferences files by name, where the name "_default_" means the app's
 * default preferences. ensureEditor opens each file and its Editor once and caches them in two
 * concurrent maps. Every getter and setter calls it first, so both caches hold the entry before
 * use. Writes share one Editor per file; the put methods apply asynchronously while remove commits
 * and reports success.
 */
package com.renbetec.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.renbetec.baselib.core.BaseApplication;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SpUtils {
    /**
     * Keyed by file name and filled at the same time as editorCache, which ensureEditor checks to
     * decide whether a file is already open.
     */
    private static Map<String, SharedPreferences> sharedPrefsCache = new ConcurrentHashMap<>();

    private static Map<String, SharedPreferences.Editor> editorCache = new ConcurrentHashMap<>();

    /**
     * Synchronized so only one thread at a time can check and fill the two caches for a new file
     * name.
     */
    private synchronized static void ensureEditor(@NonNull String prefName) {
        if (editorCache.get(prefName) == null) {
            if (prefName.equals("_default_")) {
                sharedPrefsCache.put(prefName, PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()));
            } else {
                sharedPrefsCache.put(prefName, BaseApplication.getInstance().getSharedPreferences(prefName, Context.MODE_PRIVATE));
            }
            editorCache.put(prefName, sharedPrefsCache.get(prefName).edit());
        }
    }

    /**
     * Writes to the default preferences, with defaultPrefName as the key and defaultValue as the
     * stored value.
     */
    public static void putDefaultInt(String defaultPrefName, int defaultValue) {
        putInt("_default_", defaultPrefName, defaultValue);
    }

    /**
     * defValue is the value stored under key pref, not a fallback; apply updates memory at once
     * and writes to disk in the background.
     */
    public static void putInt(String prefName, String pref, int defValue) {
        ensureEditor(prefName);
        editorCache.get(prefName).putInt(pref, defValue).apply();
    }

    public static void putString(String prefName, String pref, String defValue) {
        ensureEditor(prefName);
        editorCache.get(prefName).putString(pref, defValue).apply();
    }


    public static void putBoolean(String prefName, String pref, boolean defValue) {
        ensureEditor(prefName);
        editorCache.get(prefName).putBoolean(pref, defValue).apply();
    }

    public static void putDefaultBoolean(String defaultPrefName, boolean defaultValue) {
        putBoolean("_default_", defaultPrefName, defaultValue);
    }

    /**
     * Here defaultPrefName is the key, and defaultValue is returned when that key is absent.
     */
    public static int getInt(String prefName, String defaultPrefName, int defaultValue) {
        ensureEditor(prefName);
        return sharedPrefsCache.get(prefName).getInt(defaultPrefName, defaultValue);
    }

    public static int getDefaultInt(String defaultPrefName, int defaultValue) {
        return getInt("_default_", defaultPrefName, defaultValue);
    }

    public static boolean getBoolean(String prefName, String defaultPrefName, boolean defaultValue) {
        ensureEditor(prefName);
        return sharedPrefsCache.get(prefName).getBoolean(defaultPrefName, defaultValue);
    }

    public static boolean getDefaultBoolean(String defaultPrefName, boolean defaultValue) {
        return getBoolean("_default_", defaultPrefName, defaultValue);
    }

    public static String getString(String prefName, String defaultPrefName, String defaultValue) {
        ensureEditor(prefName);
        return sharedPrefsCache.get(prefName).getString(defaultPrefName, defaultValue);
    }

    /**
     * commit writes synchronously and returns whether the change reached storage, unlike the apply
     * used by the put methods.
     */
    public static boolean remove(String prefName, String defaultPrefName) {
        ensureEditor(prefName);
        return editorCache.get(prefName).remove(defaultPrefName).commit();
    }
}
