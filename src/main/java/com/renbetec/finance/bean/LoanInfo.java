/*
 * Holds loan figures as raw strings and formats them on read: the getters pass values through
 * NumberUtils.truncateDownOrEmpty at scale 8 or 3, getDisplayLimit shows the smaller of the
 * available and maximum amounts, and getRatePercent turns a fraction into a percentage string.
 */
package com.renbetec.finance.bean;

import com.renbetec.baselib.util.NumberUtils;

import java.math.BigDecimal;

public class LoanInfo {
    private String loaned;
    private String availableLoaned;
    private String rate;
    private String maxLoan;
    private String minLoan;
    private String currency;

    public String getLoaned() {
        // Drops the first minus sign, so a loaned value of -12.5 reads as 12.5.
        return NumberUtils.truncateDownOrEmpty(loaned, 8).replaceFirst("-", "");
    }

    public void setLoaned(String loaned) {
        this.loaned = loaned;
    }

    public String getAvailableLoaned() {
        return NumberUtils.truncateDownOrEmpty(availableLoaned,3);
    }

    public void setAvailableLoaned(String availableLoaned) {
        this.availableLoaned = availableLoaned;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getMaxLoan() {
        return NumberUtils.truncateDownOrEmpty(maxLoan, 8);
    }

    public void setMaxLoan(String maxLoan) {
        this.maxLoan = maxLoan;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMinLoan() {
        return NumberUtils.truncateDownOrEmpty(minLoan, 3);
    }

    public void setMinLoan(String minLoan) {
        this.minLoan = minLoan;
    }

    public String getDisplayLimit(){
        // Parses the raw strings, so both must be set and numeric; for example, available 500 and
        // max 300 returns getMaxLoan(), while equal values return getAvailableLoaned().
        return new BigDecimal(availableLoaned).compareTo(new BigDecimal(maxLoan))>0
                ?getMaxLoan():getAvailableLoaned();
    }

    public String getRatePercent(){
        // For example, rate 0.0005 times 100 gives 0.05, which is rounded half up to six places,
        // formatted as 0.050000 and suffixed with %.
        return  "" + String.format("%.6f", new BigDecimal(rate).multiply(new BigDecimal("100")).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue())
                + "%";
    }

    @Override
    public String toString() {
        return "LoanInfo{" +
                "loaned='" + loaned + '\'' +
                ", availableLoaned='" + availableLoaned + '\'' +
                ", rate='" + rate + '\'' +
                ", maxLoan='" + maxLoan + '\'' +
                ", minxLoan='" + minLoan + '\'' +
                ", currency='" + currency + '\'' +
                '}';
    }
}
