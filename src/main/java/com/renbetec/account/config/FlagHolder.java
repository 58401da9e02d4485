/*
 * Holds one boolean flag, which stays false unless the constructor sets it.
 */
package com.renbetec.account.config;

public class FlagHolder {

    private boolean enabled;

    public FlagHolder() {
    }

    public FlagHolder(boolean e) {
        enabled = e;
    }
}
