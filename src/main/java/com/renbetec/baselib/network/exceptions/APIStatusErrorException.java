package com.renbetec.baselib.network.exceptions;

/**
 * An envelope that came back with a failure status; carries the server's error code and message.
 */
public class APIStatusErrorException extends RuntimeException {

    private final String errCode;
    private final String errMsg;

    public APIStatusErrorException(String errCode, String errMsg) {
        super(errCode + ": " + errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
