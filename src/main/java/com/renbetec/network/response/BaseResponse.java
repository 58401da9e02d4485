/*
 * Response envelope whose status is a string, unlike BaseCodeResponse's int code. Both the status
 * and the message have getters and setters.
 */
package com.renbetec.network.response;

import java.io.Serializable;

public class BaseResponse implements Serializable {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
