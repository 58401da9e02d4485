/* Stand-in for Alibaba JAQ security SDK (proprietary, not served): its native guard is absent, so Initialize only checks its argument. */
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityInit {
    public static int Initialize(Context context) throws JAQException {
        if (context == null) throw new JAQException("context is null");
        return 0;
    }
}
