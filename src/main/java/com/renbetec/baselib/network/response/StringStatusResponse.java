package com.renbetec.baselib.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope {"status": "ok" | "error", "err-code", "err-msg", "data"}. Success is status "ok" in
 * any case, or "0" (the php backend), as in ErrorCheckInterceptor.
 */
public class StringStatusResponse<T> implements IResponse {

    private String status;

    @SerializedName("err-code")
    private String errCode;

    @SerializedName("err-msg")
    private String errMsg;

    private T data;

    @Override
    public boolean isSuccess() {
        return status != null && (status.equalsIgnoreCase("ok") || status.equals("0"));
    }

    public String getStatus() {
        return status;
    }

    /** fastjson (the socket replies) fills fields through setters. */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
