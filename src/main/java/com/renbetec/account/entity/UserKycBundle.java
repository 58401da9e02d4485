/*
 * Groups a KYC record, a string-keyed map of CountryKyc entries, a UserVO and an OTCSeniorLimit so
 * they can be passed around as one object. Each field has a plain getter and setter that store and
 * return references unchanged, with no copying or null checks. The class defines no equality,
 * toString or serialization of its own.
 */
package com.renbetec.account.entity;

import com.renbetec.kyc.bean.CountryKyc;
import com.renbetec.kyc.bean.UserKycInfoNew;
import com.renbetec.otc.bean.OTCSeniorLimit;
import com.renbetec.otc.bean.UserVO;

import java.util.Map;

public class UserKycBundle {

    private UserKycInfoNew userKycInfoNew;
    private Map<String, CountryKyc> countryKycMap;
    private UserVO userVO;
    private OTCSeniorLimit seniorLimit;

    public UserKycInfoNew getUserKycInfoNew() {
        return userKycInfoNew;
    }

    public void setUserKycInfoNew(UserKycInfoNew userKycInfoNew) {
        this.userKycInfoNew = userKycInfoNew;
    }

    public Map<String, CountryKyc> getCountryKycMap() {
        return countryKycMap;
    }

    /**
     * The map is kept by reference, so later changes the caller makes to it show through
     * getCountryKycMap.
     */
    public void setCountryKycMap(Map<String, CountryKyc> countryKycMap) {
        this.countryKycMap = countryKycMap;
    }

    public UserVO getUserVO() {
        return userVO;
    }

    public void setUserVO(UserVO userVO) {
        this.userVO = userVO;
    }

    public OTCSeniorLimit getSeniorLimit() {
        return seniorLimit;
    }

    public void setSeniorLimit(OTCSeniorLimit seniorLimit) {
        this.seniorLimit = seniorLimit;
    }
}
