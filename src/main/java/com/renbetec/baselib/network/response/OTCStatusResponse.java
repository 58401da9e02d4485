package com.renbetec.baselib.network.response;

/**
 * OTC envelope {"code": int, "message", "data"}; success is code 200, and the error code the
 * callers switch on (401 login, 1003 ...) is the code as text.
 */
public class OTCStatusResponse<T> implements IResponse {

    private int code;
    private String message;
    private T data;

    @Override
    public boolean isSuccess() {
        return code == 200;
    }

    public String getErrCode() {
        return String.valueOf(code);
    }

    public String getErrMsg() {
        return message;
    }

    public T getData() {
        return data;
    }
}
