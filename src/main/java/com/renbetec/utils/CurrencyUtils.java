/*
 * Static helpers that turn a symbol string into its base or quote currency through SymbolHelper,
 * returning an empty string for null or empty input, plus two methods that look up fixed localized
 * balance messages from the application resources.
 */
package com.renbetec.utils;

import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.currencyconfig.pricing.SymbolHelper;

public class CurrencyUtils {

    public static String defaultCoin() {
        return "btc";
    }

    public static String formatCurrency(String originCurrency) {
        if (TextUtils.isEmpty(originCurrency)) {
            return "";
        } else {
            return SymbolHelper.getBaseCurrencyAny(originCurrency);
        }
    }

    /**
     * Returns the quote currency part of the given string, not a number; null or empty input gives
     * an empty string before SymbolHelper is reached.
     */
    public static String formatCoinAmount(String originCurrency) {
        if (TextUtils.isEmpty(originCurrency)) {
            return "";
        } else {
            return SymbolHelper.getQuoteCurrencyAny(originCurrency);
        }
    }

    /**
     * Unlike the two methods above, this passes input to SymbolHelper with no empty check; true
     * picks the base currency and false the quote currency.
     */
    public static String formatAmount(String originCurrency, boolean useBaseCurrency) {
        return useBaseCurrency ? SymbolHelper.getBaseCurrencyAny(originCurrency) : SymbolHelper.getQuoteCurrencyAny(originCurrency);
    }

    public static String passThrough(String amount) {
        return amount;
    }

    /**
     * msg only decides whether text is returned: empty gives an empty string, otherwise the
     * resource string is returned through String.format with no arguments, so msg never appears in
     * it.
     */
    public static String notEnoughMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        return String.format(HuobiApplication.getInstance2().getResources().getString(R.string.available_not_enough));
    }

    public static String pullRefreshMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return "";
        }
        return String.format(HuobiApplication.getInstance2().getResources().getString(R.string.available_not_enough_pull_refresh));
    }
}
