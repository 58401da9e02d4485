/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): screen on/off is not watched. */
package com.renbetec.vulcan.core;

import android.content.Context;

public class ScreenStatusBroadcastReceiver {
    public static void register(Context context) {
    }
}
