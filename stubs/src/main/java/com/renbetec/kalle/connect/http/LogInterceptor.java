/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here): LogInterceptor(tag, enable), logging requests when enabled. */
package com.renbetec.kalle.connect.http;

import com.renbetec.kalle.connect.Interceptor;

public class LogInterceptor implements Interceptor {
    private final String tag;
    private final boolean enable;

    public LogInterceptor(String tag, boolean enable) {
        this.tag = tag;
        this.enable = enable;
    }
}
