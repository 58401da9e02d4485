package com.renbetec.kyc.bean;

import java.util.Map;

/**
 * The user's identity check: auth_info holds the checked identity, user_info the contact data,
 * the check level and the countries by check type ("1", "2", "4").
 */
public class UserKycInfoNew {
    private AuthInfoNew auth_info;
    private UserInfo user_info;

    public static class UserInfo {
        private String phone;
        private String email;
        private int auth_level;
        private Map<Object, String> auth_country;

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public int getAuth_level() {
            return auth_level;
        }

        public Map<Object, String> getAuth_country() {
            return auth_country;
        }
    }

    public AuthInfoNew getAuth_info() {
        return auth_info;
    }

    public UserInfo getUser_info() {
        return user_info;
    }
}
