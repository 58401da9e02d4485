/*
 * Serializable pair of a user profile and a KYC record, with Lombok-generated accessors, equality
 * and toString covering both fields.
 */
package com.renbetec.account.entity;

import com.renbetec.kyc.bean.UserKycInfoNew;
import com.renbetec.login.usercenter.data.source.bean.UserProfile;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString
@EqualsAndHashCode
public class UserData implements Serializable {

    /**
     * Lombok builds accessor names from the field name as written, which gives getMUserInfoData
     * and setMUserInfoData.
     */
    private UserProfile mUserInfoData;

    private UserKycInfoNew mUserKycInfoNew;
}
