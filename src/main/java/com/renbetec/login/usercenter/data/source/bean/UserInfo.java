package com.renbetec.login.usercenter.data.source.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user-center account record; authTypes lists the identity checks passed (37 = real name).
 */
public class UserInfo {
    @SerializedName("auth_types")
    private List<Integer> authTypes;

    public List<Integer> getAuthTypes() {
        return authTypes;
    }
}
