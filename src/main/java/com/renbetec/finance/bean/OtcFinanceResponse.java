package com.renbetec.finance.bean;

import lombok.Data;

/**
 * Envelope of the OTC service's answers.
 */
@Data
public class OtcFinanceResponse<T> {
    private boolean success;
    private T data;
    private String errCode;
    private String errMsg;
}
