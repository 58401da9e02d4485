/*
 * Holds a process-wide enabled switch, true until setEnabled changes it, and a null-safe emptiness
 * check for collections.
 */
package com.renbetec.utils;

import java.util.Collection;

public class FeatureFlags {
    private static boolean firstFlag = false;
    private static boolean secondFlag = false;
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean v) {
        enabled = v;
    }

    /**
     * Treats null the same as a collection with no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.size() == 0;
    }
}
