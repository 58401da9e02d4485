/* Stand-in for Fabric (io.fabric.sdk.android, not served): keeps the kits it is handed; crash reports go nowhere. */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric(kits);
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
