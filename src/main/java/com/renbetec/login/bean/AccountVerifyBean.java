package com.renbetec.login.bean;

import lombok.Getter;

/**
 * Answer of the account check that starts a password reset: the token for the next steps and
 * which second factors the account has.
 */
@Getter
public class AccountVerifyBean {
    private String token;
    private String phone;
    private String email;
    private boolean verify_phone;
    private boolean verify_email;
    private boolean verify_ga;
}
