package com.renbetec.kyc.bean;

import java.util.Map;

import lombok.Getter;

/**
 * The user's identity check: auth_info holds the checked identity, user_info the contact data,
 * the check level and the countries by check type ("1", "2", "4").
 */
@Getter
public class UserKycInfoNew {
    private AuthInfoNew auth_info;
    private UserInfo user_info;

    @Getter
    public static class UserInfo {
        private String phone;
        private String email;
        private int auth_level;
        private Map<Object, String> auth_country;
    }
}
