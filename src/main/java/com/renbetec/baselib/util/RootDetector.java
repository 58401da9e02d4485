/*
 * Three independent checks, each answering on its own; the caller decides how to combine them.
 */
package com.renbetec.baselib.util;

import android.os.Build;

import java.io.File;

/**
 * Signs of a rooted device: test-keys build tags, an su binary, a Superuser app.
 */
public class RootDetector {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su"};

    public static boolean hasBuildTags() {
        String tags = Build.TAGS;
        // Build.TAGS can be null, and that case counts as no sign.
        return tags != null && tags.contains("test-keys");
    }

    public static boolean hasSuBinary() {
        // Stops at the first path that exists, so the order of SU_PATHS only affects speed.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSuperuserApk() {
        return new File("/system/app/Superuser.apk").exists();
    }
}
