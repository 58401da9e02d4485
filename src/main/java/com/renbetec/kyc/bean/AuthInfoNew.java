package com.renbetec.kyc.bean;

/**
 * The checked identity. pro_status 2 means passed; pro_auth_type 10 is an organization, which
 * has pro_org_name instead of a card number.
 */
public class AuthInfoNew {
    private String pro_first_name;
    private String pro_last_name;
    private String pro_card_no;
    private String pro_org_name;
    private int pro_auth_type;
    private int pro_status;

    public String getPro_first_name() {
        return pro_first_name;
    }

    public String getPro_last_name() {
        return pro_last_name;
    }

    public String getPro_card_no() {
        return pro_card_no;
    }

    public String getPro_org_name() {
        return pro_org_name;
    }

    public int getPro_auth_type() {
        return pro_auth_type;
    }

    public int getPro_status() {
        return pro_status;
    }
}
