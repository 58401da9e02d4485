package com.renbetec.login.usercenter.data.source.bean;

/**
 * The phone and email bound to the account; each is empty or null when not bound.
 */
public class UserSecurityInfoData {
    private String phone;
    private String email;

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }
}
