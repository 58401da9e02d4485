package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * The identity check as submitted (v1/kyc/data/save): base info from step 1, the photos and the
 * agreement from step 2. The local names and the origin/current address details are filled only
 * for country 172.
 */
@Data
public class CloudAuthInfo implements Serializable {
    private int authType;
    private int authLevel;
    private Integer countryId;
    private String countryCode;
    private String firstName;
    private String lastName;
    private String localFirstName;
    private String localLastName;
    private String phone;
    private String profession;
    private String cardNo;
    private String extraNo;
    private int gender;
    private int marriage;
    private long birthdate;
    private String originAddress;
    private String originPostcode;
    private String originProvince;
    private String originRegion;
    private String originSubregion;
    private boolean addressChange;
    private String currentAddress;
    private String currentPostcode;
    private String currentProvince;
    private String currentRegion;
    private String currentSubregion;
    private int cardType;
    private String cardPictureUrl;
    private String handCardPictureUrl;
    private boolean protocol;
}
