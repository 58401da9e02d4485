package com.renbetec.cloud.kyc.bean;

import java.io.Serializable;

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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrencyDepositPrecision() {
        return currencyDepositPrecision;
    }

    public void setCurrencyDepositPrecision(String currencyDepositPrecision) {
        this.currencyDepositPrecision = currencyDepositPrecision;
    }

    public String getCurrencyDisplayName() {
        return currencyDisplayName;
    }

    public void setCurrencyDisplayName(String currencyDisplayName) {
        this.currencyDisplayName = currencyDisplayName;
    }

    public String getCurrencyShowPrecision() {
        return currencyShowPrecision;
    }

    public void setCurrencyShowPrecision(String currencyShowPrecision) {
        this.currencyShowPrecision = currencyShowPrecision;
    }

    public String getDefaultFee() {
        return defaultFee;
    }

    public void setDefaultFee(String defaultFee) {
        this.defaultFee = defaultFee;
    }

    public boolean isDepositEnabled() {
        return depositEnabled;
    }

    public void setDepositEnabled(boolean depositEnabled) {
        this.depositEnabled = depositEnabled;
    }

    public String getDepositMinAmount() {
        return depositMinAmount;
    }

    public void setDepositMinAmount(String depositMinAmount) {
        this.depositMinAmount = depositMinAmount;
    }

    public String getFeeType() {
        return feeType;
    }

    public void setFeeType(String feeType) {
        this.feeType = feeType;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getMaxFee() {
        return maxFee;
    }

    public void setMaxFee(String maxFee) {
        this.maxFee = maxFee;
    }

    public String getMinFee() {
        return minFee;
    }

    public void setMinFee(String minFee) {
        this.minFee = minFee;
    }

    public boolean isWithdrawEnabled() {
        return withdrawEnabled;
    }

    public void setWithdrawEnabled(boolean withdrawEnabled) {
        this.withdrawEnabled = withdrawEnabled;
    }

    public String getWithdrawMinAmount() {
        return withdrawMinAmount;
    }

    public void setWithdrawMinAmount(String withdrawMinAmount) {
        this.withdrawMinAmount = withdrawMinAmount;
    }

    public String getWithdrawPrecision() {
        return withdrawPrecision;
    }

    public void setWithdrawPrecision(String withdrawPrecision) {
        this.withdrawPrecision = withdrawPrecision;
    }

    public String getSingleLeft() {
        return singleLeft;
    }

    public void setSingleLeft(String singleLeft) {
        this.singleLeft = singleLeft;
    }

    public String getDailyTotal() {
        return dailyTotal;
    }

    public void setDailyTotal(String dailyTotal) {
        this.dailyTotal = dailyTotal;
    }

    public String getYearlyTotal() {
        return yearlyTotal;
    }

    public void setYearlyTotal(String yearlyTotal) {
        this.yearlyTotal = yearlyTotal;
    }
}
