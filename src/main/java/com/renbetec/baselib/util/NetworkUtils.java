/*
 * Reports whether the active network is connected, using the application-wide instance so callers
 * need no context.
 */
package com.renbetec.baselib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renbetec.baselib.core.BaseApplication;

public class NetworkUtils {

    public static boolean isNetworkConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection, so it yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
