package com.renbetec.finance.bean;

import lombok.Data;

/**
 * The in-platform address of a currency (inner transfer between users).
 */
@Data
public class InnerWithdrawAddressBean {
    private String address;
    private String tag;
    private long uid;
    private String exchangeName;
}
