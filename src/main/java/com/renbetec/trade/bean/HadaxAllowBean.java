/*
 * Carries entry-permission data that Gson reads from hyphenated JSON keys: required and actual
 * BTC-converted assets and trade days, the match rule, two check flags, and the allow and entered
 * states. The constants give the 0/1 meanings of the int flags and the two matchRule strings. The
 * class itself holds no matching logic.
 */
package com.renbetec.trade.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson fills the private fields by their SerializedName keys. A key absent from the JSON leaves
 * its field at the Java default, so a missing allow-entry-hadax reads as 0, the same as
 * ALLOW_ENTRY_HADAX_NO. A missing match-rule leaves matchRule null, which equals neither
 * MATCH_RULE_ALL nor MATCH_RULE_NO.
 */
public class HadaxAllowBean implements Serializable {

    private static final long serialVersionUID = 1923160951912208874L;

    // 计算规则：all 全部符合
    public static final String MATCH_RULE_ALL = "all";
    // 计算规则：任意符合条件
    public static final String MATCH_RULE_NO = "any";

    // 不需要检查资产折算 BTC 数量
    public static final int CHECK_ASSETS_IN_BTC_NO = 0;
    // 需要检查资产折算 BTC 数量
    public static final int CHECK_ASSETS_IN_BTC_OK = 1;

    // 不需要检查交易天数
    public static final int CHECK_TRADE_DAYS_NO = 0;
    // 需要检查交易天数
    public static final int CHECK_TRADE_DAYS_OK = 1;

    // 不允许使用 HADAX
    public static final int ALLOW_ENTRY_HADAX_NO = 0;
    // 可以使用 HADAX
    public static final int ALLOW_ENTRY_HADAX_OK = 1;

    // 未开通 HADAX
    public static final int NOT_OPEN_HADAX = 0;
    // 开通 HADAX
    public static final int OPEN_HADAX = 1;

    /**
     * 要求的资产折算比特币数量
     */
    @SerializedName("expected-assets-in-btc")
    private double expectedAssetsInBtc;

    /**
     * 我的资产折算比特币数量
     */
    @SerializedName("actual-assets-in-btc")
    private double actualAssetsInBtc;

    /**
     * 要求的币币交易天数
     */
    @SerializedName("expected-trade-days")
    private int expectedTradeDays;

    /**
     * 我的币币交易天数
     */
    @SerializedName("actual-trade-days")
    private int actualTradeDays;

    /**
     * 条件匹配规则（all / any）
     */
    @SerializedName("match-rule")
    private String matchRule;

    /**
     * 是否需要检查我的资产折算比特币数量
     */
    @SerializedName("check-assets-in-btc")
    private int checkAssetsInBtc;

    /**
     * 是否需要检查交易天数
     */
    @SerializedName("check-trade-days")
    private int checkTradeDays;

    /**
     * 进入 HADAX 的时间
     */
    @SerializedName("entry-hadax-at")
    private long entryHadaxAt;

    /**
     * 是否允许进入 HADAX
     */
    @SerializedName("allow-entry-hadax")
    private int allowEntryHadax;

    /**
     * 是否已进入 HADAX
     */
    @SerializedName("has-entry-hadax")
    private int hasEntryHadax;

    /**
     * Accessors pass values through unchecked, so the int flags can hold any number the JSON
     * sends, not only 0 or 1.
     */
    public double getActualAssetsInBtc() {
        return actualAssetsInBtc;
    }

    public void setActualAssetsInBtc(double actualAssetsInBtc) {
        this.actualAssetsInBtc = actualAssetsInBtc;
    }

    public int getActualTradeDays() {
        return actualTradeDays;
    }

    public void setActualTradeDays(int actualTradeDays) {
        this.actualTradeDays = actualTradeDays;
    }

    public int getAllowEntryHadax() {
        return allowEntryHadax;
    }

    public void setAllowEntryHadax(int allowEntryHadax) {
        this.allowEntryHadax = allowEntryHadax;
    }

    public int getCheckAssetsInBtc() {
        return checkAssetsInBtc;
    }

    public void setCheckAssetsInBtc(int checkAssetsInBtc) {
        this.checkAssetsInBtc = checkAssetsInBtc;
    }

    public int getCheckTradeDays() {
        return checkTradeDays;
    }

    public void setCheckTradeDays(int checkTradeDays) {
        this.checkTradeDays = checkTradeDays;
    }

    /**
     * Returned as parsed with no unit conversion; it stays 0 when entry-hadax-at is absent.
     */
    public long getEntryHadaxAt() {
        return entryHadaxAt;
    }

    public void setEntryHadaxAt(long entryHadaxAt) {
        this.entryHadaxAt = entryHadaxAt;
    }

    /**
     * Expected and actual values sit in separate fields. Nothing here compares them or applies
     * matchRule; that is up to the code that reads this bean.
     */
    public double getExpectedAssetsInBtc() {
        return expectedAssetsInBtc;
    }

    public void setExpectedAssetsInBtc(double expectedAssetsInBtc) {
        this.expectedAssetsInBtc = expectedAssetsInBtc;
    }

    public int getExpectedTradeDays() {
        return expectedTradeDays;
    }

    public void setExpectedTradeDays(int expectedTradeDays) {
        this.expectedTradeDays = expectedTradeDays;
    }

    public String getMatchRule() {
        return matchRule;
    }

    public void setMatchRule(String matchRule) {
        this.matchRule = matchRule;
    }

    public int getHasEntryHadax() {
        return hasEntryHadax;
    }

    public void setHasEntryHadax(int hasEntryHadax) {
        this.hasEntryHadax = hasEntryHadax;
    }
}
