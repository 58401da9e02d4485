package com.renbetec.login.bean;

/**
 * Answer of the account check that starts a password reset: the token for the next steps and
 * which second factors the account has.
 */
public class AccountVerifyBean {
    private String token;
    private String phone;
    private String email;
    private boolean verify_phone;
    private boolean verify_email;
    private boolean verify_ga;

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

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
