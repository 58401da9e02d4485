/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here): Kalle keeps the config that setConfig is given. */
package com.renbetec.kalle;

public class Kalle {
    private static KalleConfig config;

    public static void setConfig(KalleConfig config) {
        Kalle.config = config;
    }
}
