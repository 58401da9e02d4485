/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here), in the obfuscated names the first commit calls: f = RetryInterceptor, retrying a failed request the given number of times. */
package com.renbetec.kalle.connect.a;

import com.renbetec.kalle.connect.Interceptor;

public class f implements Interceptor {
    private final int count;

    public f(int count) {
        this.count = count;
    }
}
