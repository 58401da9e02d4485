/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here), in the obfuscated names the first commit calls: a_2 = BroadcastNetwork, the network state read from the context. */
package com.renbetec.kalle.connect;

import android.content.Context;

public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }
}
