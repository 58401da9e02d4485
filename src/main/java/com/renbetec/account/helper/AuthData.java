package com.renbetec.account.helper;

import com.google.gson.Gson;

/**
 * Verification codes that confirm an account change; toString gives the JSON the server takes.
 */
public class AuthData {

    private String email_code;
    private String sms_code;
    private String ga_code;

    public void setEmail_code(String email_code) {
        this.email_code = email_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public void setGa_code(String ga_code) {
        this.ga_code = ga_code;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
