package com.renbetec.login.nav;

import com.renbetec.baselib.util.PrefUtil;

/**
 * Which login the navigator opens besides the password one.
 */
public class LoginTypeChecker {

    public static final String PREF_FINGERPRINT = "fingerprint_login";

    /**
     * True once the user turned fingerprint login on.
     */
    public boolean isFingerprintLoginEnabled() {
        return PrefUtil.getBoolean("user_config", PREF_FINGERPRINT, false);
    }
}
