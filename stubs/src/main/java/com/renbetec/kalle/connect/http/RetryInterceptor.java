/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here): RetryInterceptor, retrying a failed request the given number of times. */
package com.renbetec.kalle.connect.http;

import com.renbetec.kalle.connect.Interceptor;

public class RetryInterceptor implements Interceptor {
    private final int count;

    public RetryInterceptor(int count) {
        this.count = count;
    }
}
