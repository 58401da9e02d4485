/*
 * Describes one withdrawal record through public fields and adds formatters that pair number
 * strings with an upper-cased currency code for display.
 */
package com.renbetec.cloud.kyc.bean;

import android.text.TextUtils;

import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.utils.StringUtils;

import java.io.Serializable;
import java.util.Locale;

public class CloudWithdrawInfo implements Serializable {

    public String bankCode;
    public String bankName;
    public String accountNumber;
    public String accountName;
    public String currency;
    public String amount;
    public String realAmount;
    public String fee;
    public String displayName;
    public String orderCode;
    public int state;
    public long id;
    public long createAt;

    public String getCurrencyUpperCase() {
        // Locale.US keeps the upper-casing independent of the device locale. A null or empty
        // currency yields an empty string, so the descriptions below then end with a trailing
        // space.
        return !TextUtils.isEmpty(currency) ? currency.toUpperCase(Locale.US) : "";
    }

    public String getFeeDesc(int fixed) {
        return NumberUtils.formatFixed(fee, fixed) + " " + getCurrencyUpperCase();
    }

    public String getAmountDesc(int fixed) {
        return NumberUtils.formatFixed(amount, fixed) + " " + getCurrencyUpperCase();
    }

    /**
     * Reading the public field gives the raw value, while this getter returns it formatted.
     */
    public String getAccountNumber() {
        return StringUtils.formatAccountNumber(accountNumber);
    }
}
