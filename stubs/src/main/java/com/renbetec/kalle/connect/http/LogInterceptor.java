/* Stand-in for the Kalle HTTP library (com.yanzhenjie:kalle, not served here), in the obfuscated names the first commit calls: e = LogInterceptor(tag, enable), logging requests when enabled. */
package com.renbetec.kalle.connect.a;

import com.renbetec.kalle.connect.Interceptor;

public class e implements Interceptor {
    private final String tag;
    private final boolean enable;

    public e(String tag, boolean enable) {
        this.tag = tag;
        this.enable = enable;
    }
}
