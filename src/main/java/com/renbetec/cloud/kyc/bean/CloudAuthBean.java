/*
 * Holds identity verification data for an individual or an organization: the applied and granted
 * levels and the submitted personal or company details. Lombok's @Data generates the accessors,
 * while isAuthPassed and toString are written by hand.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * 身份认证信息 bean
 *
 */
@Data
public class CloudAuthBean implements Serializable {
    public static final int AUTH_TYPE_INDIVIDUAL = 1;
    public static final int AUTH_TYPE_ORGANIZATION = 2;
    public static final int AUTH_LEVEL_0 = 0;
    public static final int AUTH_LEVEL_1 = 1;
    public static final int AUTH_LEVEL_2 = 2;
    public static final int AUTH_LEVEL_3 = 3;

    /**
     * Only the waiting and rejected apply states are named; other applyState values have no
     * constant here.
     */
    public static final int AUTH_APPLY_STATE_WAITING = 1;
    public static final int AUTH_APPLY_STATE_REJECT = 3;

    private int applyLevel;
    private int applyState;
    private int authLevel;
    private int authType;
    private String cardNo;
    private String content;
    private String country;
    private String firstName;
    private String lastName;
    private String orgName;
    private String companyEmail;
    private String corporateObjective;
    private String dutyParagraph;
    private String headquartersLocation;
    private String organizationName;
    private String phone;

    /**
     * The pass rule depends on the type: an organization passes only at level 1 (level 2 fails),
     * an individual needs level 2 or 3, and any other type, including the default 0, never passes.
     */
    public boolean isAuthPassed() {
        if (authType == AUTH_TYPE_ORGANIZATION){
            return authLevel == AUTH_LEVEL_1;
        }
        else if (authType == AUTH_TYPE_INDIVIDUAL) {
            return authLevel > AUTH_LEVEL_1;
        }
        else{
            return false;
        }
    }

    /**
     * Replaces the Lombok-generated toString; it prints all sixteen fields, and null strings
     * appear as null inside quotes.
     */
    @Override
    public String toString() {
        return "CloudAuthBean{" +
                "applyLevel=" + applyLevel +
                ", applyState=" + applyState +
                ", authLevel=" + authLevel +
                ", authType=" + authType +
                ", cardNo='" + cardNo + '\'' +
                ", content='" + content + '\'' +
                ", country='" + country + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", orgName='" + orgName + '\'' +
                ", companyEmail='" + companyEmail + '\'' +
                ", corporateObjective='" + corporateObjective + '\'' +
                ", dutyParagraph='" + dutyParagraph + '\'' +
                ", headquartersLocation='" + headquartersLocation + '\'' +
                ", organizationName='" + organizationName + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }
}
