package com.renbetec.baselib.config2;

public class SignKeys {

    /**
     * Attribution SDK key; the stand-in SDK ignores it.
     */
    public static final String signKeyFallback = "dev-key";
}
