package com.renbetec.login.usercenter.data.source.bean;

import lombok.Getter;

/**
 * Which second factors the user has switched on.
 */
@Getter
public class SecurityStrategySet {
    private Setting setting;

    @Getter
    public static class Setting {
        private boolean verify_phone;
        private boolean verify_email;
        private boolean verify_ga;
    }
}
