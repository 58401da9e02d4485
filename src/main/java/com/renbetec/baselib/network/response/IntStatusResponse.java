/*
 * Envelope whose int status decides success.
 */
package com.renbetec.baselib.network.response;

/**
 * Envelope {"status": int, "message", "data"}; success is status 200.
 */
public class IntStatusResponse<T> implements IResponse {

    private int status;
    private String message;
    private T data;

    @Override
    public boolean isSuccess() {
        // Only exactly 200 passes, so an envelope whose status was never set keeps the int default
        // 0 and fails.
        return status == 200;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
