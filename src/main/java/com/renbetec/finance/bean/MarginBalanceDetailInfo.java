/*
 * The margin account of one pair as a row of the asset list, drawn by MarginBalanceItemDelegate;
 * it is searched by pair symbol and counts as zero only when every available, on-order and loaned
 * amount of both currencies is zero. LoanPresenter reads the loaned amounts of the matching pair
 * to work out what may still be borrowed.
 */
package com.renbetec.finance.bean;

import com.renbetec.finance.viewhandler.MarginBalanceItemDelegate;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The margin account of one pair: both currencies' available, on-order, loaned, interest and
 * credit amounts, its risk rate and burst price.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class MarginBalanceDetailInfo extends BaseAssetInfo {
    private String symbol;
    private String state;
    private String baseCurrency;
    private String quoteCurrency;
    private String flPrice;
    private String riskRate;
    private String estimateAmount;
    private String estimateToBtc;
    private String baseCurrencyAvaiable;
    private String baseCurrencyOnorders;
    private String baseCurrencyLoaned;
    private String baseCurrencyInterest;
    private String baseCurrencyCredit;
    private String quoteCurrencyAvaiable;
    private String quoteCurrencyOnorders;
    private String quoteCurrencyLoaned;
    private String quoteCurrencyInterest;
    private String quoteCurrencyCredit;

    /** Whether either currency has a loan outstanding. */
    public boolean isLoan() {
        // isZero treats null, empty and unparsable strings as zero, so a missing loan field counts
        // as no loan.
        return !isZero(baseCurrencyLoaned) || !isZero(quoteCurrencyLoaned);
    }

    @Override
    public String getDelagateKey() {
        // The search key is the pair symbol, not a currency, so searching by one currency name
        // matches only when it is part of the symbol string.
        return symbol == null ? "" : symbol.toLowerCase();
    }

    @Override
    public boolean isZeroAsset() {
        // Interest and credit are left out of the zero test; only available, on-order and loaned
        // amounts of both currencies are checked.
        return isZero(baseCurrencyAvaiable) && isZero(baseCurrencyOnorders) && isZero(baseCurrencyLoaned)
                && isZero(quoteCurrencyAvaiable) && isZero(quoteCurrencyOnorders) && isZero(quoteCurrencyLoaned);
    }

    @Override
    public String getViewHandlerName() {
        return MarginBalanceItemDelegate.class.getName();
    }
}
