package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

/**
 * 身份认证信息 bean
 *
 */
public class CloudAuthBean implements Serializable {
    public static final int AUTH_TYPE_INDIVIDUAL = 1;
    public static final int AUTH_TYPE_ORGANIZATION = 2;
    public static final int AUTH_LEVEL_0 = 0;
    public static final int AUTH_LEVEL_1 = 1;
    public static final int AUTH_LEVEL_2 = 2;
    public static final int AUTH_LEVEL_3 = 3;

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
     * Organization accounts pass only at exactly level 1, so levels 2 and 3 return false.
     * Individual accounts need level 2 or higher. Any other type, including 0, never passes.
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

    public int getApplyLevel() {
        return applyLevel;
    }

    public void setApplyLevel(int applyLevel) {
        this.applyLevel = applyLevel;
    }

    public int getApplyState() {
        return applyState;
    }

    public void setApplyState(int applyState) {
        this.applyState = applyState;
    }

    public int getAuthLevel() {
        return authLevel;
    }

    public void setAuthLevel(int authLevel) {
        this.authLevel = authLevel;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public void setCompanyEmail(String companyEmail) {
        this.companyEmail = companyEmail;
    }

    public String getCorporateObjective() {
        return corporateObjective;
    }

    public void setCorporateObjective(String corporateObjective) {
        this.corporateObjective = corporateObjective;
    }

    public String getDutyParagraph() {
        return dutyParagraph;
    }

    public void setDutyParagraph(String dutyParagraph) {
        this.dutyParagraph = dutyParagraph;
    }

    public String getHeadquartersLocation() {
        return headquartersLocation;
    }

    public void setHeadquartersLocation(String headquartersLocation) {
        this.headquartersLocation = headquartersLocation;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
