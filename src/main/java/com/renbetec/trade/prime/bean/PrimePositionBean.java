/*
 * Plain serializable holder for a position record, with hand-written accessors and no other logic.
 */
package com.renbetec.trade.prime.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure.
 */
public class PrimePositionBean implements Serializable {
    public static final int SPECIAL_USER = -1;
    /**
     * Held as an int, so the average carries no fractional part.
     */
    private int averagePosition;//平均仓位
    private int days;
    private int level;
    /**
     * Free-form string; the setter does not validate it.
     */
    private String positionCurrency;
    private boolean qualify;//是否具有资格

    /**
     * The is prefix makes bean tools expose this as the property qualify.
     */
    public boolean isQualify() {
        return qualify;
    }

    public void setQualify(boolean qualify) {
        this.qualify = qualify;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPositionCurrency() {
        return positionCurrency;
    }

    public void setPositionCurrency(String positionCurrency) {
        this.positionCurrency = positionCurrency;
    }

    public int getAveragePosition() {
        return averagePosition;
    }

    public void setAveragePosition(int averagePosition) {
        this.averagePosition = averagePosition;
    }
}
