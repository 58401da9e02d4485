/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): the network debug switch. */
package com.renbetec.vulcan.net;

public class NetworkConfig {
    private static boolean debugEnabled;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }
}
