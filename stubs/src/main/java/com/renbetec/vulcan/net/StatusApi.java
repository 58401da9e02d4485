/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): there is no collection status server here, so the status is "0" (collection off). */
package com.renbetec.vulcan.net;

import com.renbetec.permission.Action;

public class StatusApi {
    public static void fetchStatus(int environment, Action<String> callback) {
        callback.onAction("0");
    }
}
