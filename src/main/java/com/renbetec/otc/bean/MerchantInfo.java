/*
 * A merchant's profile and trade statistics, with Lombok accessors.
 */
package com.renbetec.otc.bean;

import lombok.Data;

@Data
public class MerchantInfo {
    private String userName;
    private int merchantLevel;
    private String gmtCreate;
    private int tradeCount;
    private int tradeMonthCount;
    private String orderCompleteRate;
    private int appealTimes;
    private int appealWinTimes;
    private long releaseTime;
    private int realBind;
    private boolean mailBind;
    private boolean phoneBind;
}
