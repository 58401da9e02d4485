package com.renbetec.login.usercenter.data.source.bean;

import lombok.Getter;

/**
 * The phone and email bound to the account; each is empty or null when not bound.
 */
@Getter
public class UserSecurityInfoData {
    private String phone;
    private String email;
}
