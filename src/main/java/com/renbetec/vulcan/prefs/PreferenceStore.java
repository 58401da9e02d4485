/*
 * Wraps one SharedPreferences file per name, caching one instance per name in a static map. Each
 * put or remove goes through a single shared editor and commits at once, so chained puts are saved
 * one by one.
 */
package com.renbetec.vulcan.prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * SharedPreferences封装
 *
 */
public class PreferenceStore
{
    private static volatile HashMap<String, PreferenceStore> instances = new HashMap<>();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private boolean asyncCommit = false;

    private PreferenceStore(Context context, String fileName)
    {
        // Switches to the application context, so the cached instance does not keep the caller's
        // context.
        if (!(context instanceof Application))
        {
            context = context.getApplicationContext();
        }
        // The name "default" selects the app's default preferences instead of a file with that
        // name.
        if ("default".equals(fileName))
        {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        else
        {
            preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        }
        editor = preferences.edit();
    }


    public static synchronized PreferenceStore getInstance(Context context, String file)
    {
        // Instances are keyed by file name only, so a later call with another context gets the
        // instance built with the first.
        if(instances.get(file)==null)
        {
            synchronized (PreferenceStore.class)
            {
                if(instances.get(file)==null)
                {
                    instances.put(file, new PreferenceStore(context, file));
                }
            }
        }
        // Every getInstance call resets asyncCommit, so writes use the blocking commit().
        instances.get(file).asyncCommit = false;
        return instances.get(file);
    }

    private void commitChanges()
    {
        if (asyncCommit)
        {
            editor.apply();
        }
        else
        {
            // Writes synchronously on the calling thread; the boolean result is ignored.
            editor.commit();
        }
    }

    public boolean contains(String key)
    {
        return preferences.contains(key);
    }

    public PreferenceStore putInt(String key, int value)
    {
        editor.putInt(key, value);
        commitChanges();
        return this;
    }

    public PreferenceStore putString(String key, String value)
    {
        editor.putString(key, value);
        commitChanges();
        return this;
    }

    public String getString(String key, String defValue)
    {
        return preferences.getString(key, defValue);
    }

    public void remove(String key)
    {
        editor.remove(key);
        commitChanges();
    }


    public int getInt(String key, int defValue)
    {
        return preferences.getInt(key, defValue);
    }
}
