package com.renbetec.kyc.bean;

/**
 * A country of the identity check with its Chinese (countries_z) and English (countries_e) name.
 */
public class CountryKyc {
    private int id;
    private String countries_z;
    private String countries_e;

    public int getId() {
        return id;
    }

    public String getCountries_z() {
        return countries_z;
    }

    public String getCountries_e() {
        return countries_e;
    }
}
