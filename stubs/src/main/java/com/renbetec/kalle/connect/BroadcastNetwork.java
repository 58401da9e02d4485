/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here): BroadcastNetwork, the network state read from the context. */
package com.renbetec.kalle.connect;

import android.content.Context;

public class BroadcastNetwork {
    private final Context context;

    public BroadcastNetwork(Context context) {
        this.context = context;
    }
}
