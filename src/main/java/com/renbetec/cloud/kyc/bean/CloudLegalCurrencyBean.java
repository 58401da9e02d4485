/*
 * Carries one legal-currency channel's settings: currency naming, deposit, display and withdrawal
 * precision, the deposit and withdrawal switches and minimums, fee type and bounds, and single,
 * daily and yearly limit values. Every amount, precision and fee is held as a String, so callers
 * must parse them; only the two enable switches are booleans.
 */
package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field; the boolean
 * fields get isDepositEnabled and isWithdrawEnabled getters rather than get-prefixed ones.
 */
@Data
public class CloudLegalCurrencyBean implements Serializable {

    /**
     * 渠道
     */
    private String channel;

    /**
     * 渠道名称
     */
    private String channelName;

    /**
     * 币种
     */
    private String currency;

    /**
     * 充值精度
     */
    private String currencyDepositPrecision;

    /**
     * 币种显示名称
     */
    private String currencyDisplayName;

    /**
     * 币种精度
     */
    private String currencyShowPrecision;

    /**
     * 手续费
     */
    private String defaultFee;

    /**
     * 充值开关
     */
    private boolean depositEnabled;

    /**
     * 最小充值数量
     */
    private String depositMinAmount;

    /**
     * 费用类型
     */

    private String feeType;

    /**
     * 上限
     */
    private String limit;

    /**
     * 最大手续费
     */
    private String maxFee;

    /**
     * 最小手续费
     */
    private String minFee;


    /**
     * 提现状态
     */
    private boolean withdrawEnabled;


    /**
     * 最小提现额度
     */
    private String withdrawMinAmount;

    /**
     * 提现精度
     */
    private String withdrawPrecision;

    /**
     * 单笔剩余额度
     */
    private String singleLeft;

    /**
     * 每日总额度
     */
    private String dailyTotal;


    /**
     * 每年总额度
     */
    private String yearlyTotal;

}
