/*
 * Checks whether a package name, or any of several, is installed by scanning the full
 * installed-package list. isAnyPackageInstalled uses the application instance as context and moves
 * on past any name whose check throws.
 */
package com.renbetec.baselib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.renbetec.baselib.core.BaseApplication;

import java.util.List;

public class PackageUtils {

    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        boolean result = false;
        // Flag 0 requests basic package info only. Names are compared ignoring case, so a
        // differently capitalised name still matches.
        List<PackageInfo> packagesInfos = packageManager.getInstalledPackages(0);

        for (int i = 0; i < packagesInfos.size(); i++) {
            if (packagesInfos.get(i).packageName.equalsIgnoreCase(packageName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean isAnyPackageInstalled(String[] urls) {
        boolean result = false;
        if (urls == null || urls.length == 0)
            return result;
        // Each entry is passed as a package name; a null or empty array has already returned
        // false, and the first match returns true.
        for (String url : urls) {
            try {
                if (isPackageInstalled(BaseApplication.getInstance(),url)){
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }
        return result;
    }
}
