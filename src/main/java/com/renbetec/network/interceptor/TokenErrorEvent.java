package com.renbetec.network.interceptor;

/**
 * Posted on the EventBus when a response says the login token is no longer valid.
 */
public class TokenErrorEvent {

    private final String errCode;
    private final String errMsg;

    public TokenErrorEvent(String errCode, String errMsg) {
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
