/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here), in the obfuscated names the first commit calls: j = Kalle, a(k) = setConfig. */
package com.renbetec.kalle;

public class j {
    private static k config;

    public static void a(k config) {
        j.config = config;
    }
}
