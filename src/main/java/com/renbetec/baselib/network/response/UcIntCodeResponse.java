package com.renbetec.baselib.network.response;

/**
 * User center envelope {"code": int, "message", "data"}; success is code 200.
 */
public class UcIntCodeResponse<T> implements IResponse {

    private int code;
    private String message;
    private T data;

    @Override
    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
