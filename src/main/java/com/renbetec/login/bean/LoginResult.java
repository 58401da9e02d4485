package com.renbetec.login.bean;

/**
 * Answer of a login step: the ticket once the user is in; otherwise verify_type names the second
 * factor still due (1 GA, 2 SMS, 3 email), token the session that carries it and account the
 * phone or email the code goes to.
 */
public class LoginResult {
    private String ticket;
    private String token;
    private int verify_type;
    private String account;

    public String getTicket() {
        return ticket;
    }

    public String getToken() {
        return token;
    }

    public int getVerify_type() {
        return verify_type;
    }

    public String getAccount() {
        return account;
    }
}
