/* Stand-in for the vulcan data-collection SDK (its classes are not in the first commit): the Kalle interceptor that adds the client's facts to a request. */
package com.renbetec.vulcan.net;

import android.content.Context;

import com.renbetec.kalle.connect.Interceptor;

public class ClientInfoInterceptor implements Interceptor {
    private final Context context;

    public ClientInfoInterceptor(Context context) {
        this.context = context;
    }
}
