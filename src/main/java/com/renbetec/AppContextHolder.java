package com.renbetec;

import android.content.Context;

/**
 * Keeps the application context for code that has no Context at hand.
 */
public class AppContextHolder {

    private static final AppContextHolder instance = new AppContextHolder();
    private Context context;

    public static void init(Context context) {
        instance.context = context.getApplicationContext();
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
