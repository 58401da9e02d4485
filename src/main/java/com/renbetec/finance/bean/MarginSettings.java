/*
 * Holds one margin pair's settings as Gson parses them: the base and quote currency, each side's
 * loan limits and interest rate, and the leverage ratio. @SerializedName maps the hyphenated JSON
 * keys onto the underscore fields. Every value stays a String, so callers must parse any number
 * themselves.
 */
package com.renbetec.finance.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MarginSettings implements Serializable {

    /**
     * Fixed so Java serialization can still read instances written before compatible field
     * changes; Gson skips static fields by default, so this never appears in JSON.
     */
    private static final long serialVersionUID = -7801343776576863893L;
    /**
     * Gson matches the key in the annotation, not the field name, so a field can be renamed
     * freely, but the annotation text must match the incoming key exactly.
     */
    @SerializedName("base-currency")
    private String base_currency;//基币币种
    @SerializedName("base-currency-loan-max-amount")
    private String base_currency_loan_max_amount;//基币允许的最大借币数额
    @SerializedName("base-currency-loan-min-amount")
    private String base_currency_loan_min_amount;//基币允许的最小借币数额
    @SerializedName("base-currency-interest-rate")
    private String base_currency_interest_rate;//基币利率
    @SerializedName("leverage-ratio")
    private String leverage_ratio;//当前杠杆最高允许倍数
    @SerializedName("quote-currency")
    private String quote_currency;//报价币币种

    /**
     * The three quote-side fields mirror the base-side loan and rate fields under quote-currency
     * keys.
     */
    @SerializedName("quote-currency-loan-max-amount")
    private String quote_currency_loan_max_amount;//报价币允许的最大借币数额
    @SerializedName("quote-currency-loan-min-amount")
    private String quote_currency_loan_min_amount;//报价币允许的最小借币数额
    @SerializedName("quote-currency-interest-rate")
    private String quote_currency_interest_rate;//报价币利率

    /**
     * Being static, this is not a bean property, so bean-style introspection does not list it.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getBase_currency() {
        return base_currency;
    }

    public void setBase_currency(String base_currency) {
        this.base_currency = base_currency;
    }

    public String getQuote_currency() {
        return quote_currency;
    }

    public void setQuote_currency(String quote_currency) {
        this.quote_currency = quote_currency;
    }

    public String getBase_currency_loan_max_amount() {
        return base_currency_loan_max_amount;
    }

    public void setBase_currency_loan_max_amount(String base_currency_loan_max_amount) {
        this.base_currency_loan_max_amount = base_currency_loan_max_amount;
    }

    public String getQuote_currency_loan_max_amount() {
        return quote_currency_loan_max_amount;
    }

    public void setQuote_currency_loan_max_amount(String quote_currency_loan_max_amount) {
        this.quote_currency_loan_max_amount = quote_currency_loan_max_amount;
    }

    public String getBase_currency_loan_min_amount() {
        return base_currency_loan_min_amount;
    }

    public void setBase_currency_loan_min_amount(String base_currency_loan_min_amount) {
        this.base_currency_loan_min_amount = base_currency_loan_min_amount;
    }

    public String getBase_currency_interest_rate() {
        return base_currency_interest_rate;
    }

    public void setBase_currency_interest_rate(String base_currency_interest_rate) {
        this.base_currency_interest_rate = base_currency_interest_rate;
    }

    public String getQuote_currency_interest_rate() {
        return quote_currency_interest_rate;
    }

    public void setQuote_currency_interest_rate(String quote_currency_interest_rate) {
        this.quote_currency_interest_rate = quote_currency_interest_rate;
    }

    /**
     * Returned as a String like every other value here, so convert it before comparing it with a
     * chosen multiple.
     */
    public String getLeverage_ratio() {
        return leverage_ratio;
    }

    public void setLeverage_ratio(String leverage_ratio) {
        this.leverage_ratio = leverage_ratio;
    }

    public String getQuote_currency_loan_min_amount() {
        return quote_currency_loan_min_amount;
    }

    public void setQuote_currency_loan_min_amount(String quote_currency_loan_min_amount) {
        this.quote_currency_loan_min_amount = quote_currency_loan_min_amount;
    }
}
