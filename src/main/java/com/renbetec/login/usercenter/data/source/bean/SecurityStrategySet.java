/*
 * Holds the user center's answer to getSecurityStrategy, with one flag for each second factor
 * inside the nested Setting.
 */
package com.renbetec.login.usercenter.data.source.bean;

/**
 * Which second factors the user has switched on.
 */
public class SecurityStrategySet {
    /**
     * Stays null if the answer has no setting object, so getSetting() can return null.
     */
    private Setting setting;

    public static class Setting {
        /**
         * The field names are the JSON keys themselves, since no SerializedName is given.
         */
        private boolean verify_phone;
        private boolean verify_email;
        private boolean verify_ga;

        public boolean isVerify_phone() {
            return verify_phone;
        }

        public boolean isVerify_email() {
            return verify_email;
        }

        public boolean isVerify_ga() {
            return verify_ga;
        }
    }

    public Setting getSetting() {
        return setting;
    }
}
