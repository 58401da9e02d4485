package com.renbetec.kyc.bean;

import lombok.Getter;

/**
 * A country of the identity check with its Chinese (countries_z) and English (countries_e) name.
 */
@Getter
public class CountryKyc {
    private int id;
    private String countries_z;
    private String countries_e;
}
