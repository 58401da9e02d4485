/*
 * Models one level of the quota configuration that getQuotaConf returns as a list. Each level
 * holds the average position required, the base quota granted, the quote and position currencies,
 * whether the user qualifies and the remaining gap. Instances are plain mutable state.
 * getViewHandlerName ties each row to PrimeLevelItemDelegate for rendering in an adapter.
 */
package com.renbetec.trade.prime.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.adapter.PrimeLevelItemDelegate;

import java.io.Serializable;
import java.math.BigDecimal;

public class PrimeBaseSetInfoBean implements ViewHandlerNamed, Serializable {

    private BigDecimal avgPosition;//均持仓
    private BigDecimal baseQuota;//基础额度
    private int level;//等级

    private String quoteCurrency;//报价币种
    private String positionCurrency;//持仓币种
    private boolean qualify;//是否有资格
    /**
     * Kept as an int, so unlike avgPosition it holds no fractional part.
     */
    private int diffPosition;//差值

    /**
     * The only constructor takes every field, and its firstCurrency argument is what ends up in
     * positionCurrency.
     */
    public PrimeBaseSetInfoBean(BigDecimal avgPosition, BigDecimal baseQuota, int level, String quoteCurrency, String firstCurrency, boolean qualify, int diffPosition) {
        this.avgPosition = avgPosition;
        this.baseQuota = baseQuota;
        this.level = level;
        this.quoteCurrency = quoteCurrency;
        this.positionCurrency = firstCurrency;
        this.qualify = qualify;
        this.diffPosition = diffPosition;
    }

    public int getDiffPosition() {
        return diffPosition;
    }

    public void setDiffPosition(int diffPosition) {
        this.diffPosition = diffPosition;
    }

    public String getQuoteCurrency() {
        return quoteCurrency;
    }

    public void setQuoteCurrency(String quoteCurrency) {
        this.quoteCurrency = quoteCurrency;
    }

    public String getPositionCurrency() {
        return positionCurrency;
    }

    public void setPositionCurrency(String positionCurrency) {
        this.positionCurrency = positionCurrency;
    }

    public boolean isQualify() {
        return qualify;
    }

    public void setQualify(boolean qualify) {
        this.qualify = qualify;
    }

    public BigDecimal getAvgPosition() {
        return avgPosition;
    }

    public void setAvgPosition(BigDecimal avgPosition) {
        this.avgPosition = avgPosition;
    }

    public BigDecimal getBaseQuota() {
        return baseQuota;
    }

    public void setBaseQuota(BigDecimal baseQuota) {
        this.baseQuota = baseQuota;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Returns the delegate's fully qualified class name, so moving or renaming
     * PrimeLevelItemDelegate changes this value.
     */
    @Override
    public String getViewHandlerName() {
        return PrimeLevelItemDelegate.class.getName();
    }
}
