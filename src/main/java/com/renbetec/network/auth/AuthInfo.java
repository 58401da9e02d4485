/*
 * Holds a token that this class exposes read-only and never assigns.
 */
package com.renbetec.network.auth;

public class AuthInfo {

    private String token;

    public String getToken() {
        return token;
    }

}
