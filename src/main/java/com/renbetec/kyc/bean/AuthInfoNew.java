package com.renbetec.kyc.bean;

import lombok.Getter;

/**
 * The checked identity. pro_status 2 means passed; pro_auth_type 10 is an organization, which
 * has pro_org_name instead of a card number.
 */
@Getter
public class AuthInfoNew {
    private String pro_first_name;
    private String pro_last_name;
    private String pro_card_no;
    private String pro_org_name;
    private int pro_auth_type;
    private int pro_status;
}
