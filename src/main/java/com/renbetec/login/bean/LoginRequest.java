package com.renbetec.login.bean;

import android.app.Activity;

/**
 * What to show once the user is logged in.
 */
public interface LoginRequest {

    /**
     * Whether a trade-restricted (trader) account may see the target.
     */
    boolean allowTrader();

    void show(Activity activity);
}
