/*
 * Holds one unfinished order's fields as a plain Lombok data holder, with generated accessors,
 * equals, hashCode and toString over every field.
 */
package com.renbetec.otc.bean;

import lombok.Data;

@Data
public class OtcUnfinishedOrderList {

    /**
     * Amount and quantity are kept as strings, not numeric types.
     */
    private String amount;
    private int buyUserId;
    private int country;
    private int createTime;
    private int currency;
    private int orderId;
    private String orderNo;
    private String otherNick;
    private int otherUid;
    private int payTerm;
    private String quantity;
    private int sellUserId;
    private int serverTimestamp;
    private String shotName;
    private int status;
    private String statusStr;
    private int tradeType;
    private int uid;
    private String uids;
}
