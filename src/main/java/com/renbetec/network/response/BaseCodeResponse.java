/*
 * Read-only response envelope with an int code and a message; it declares no setters.
 */
package com.renbetec.network.response;

import java.io.Serializable;

public class BaseCodeResponse implements Serializable {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
