/*
 * One coin row of the OTC account's asset list, drawn by LegalBalanceItemDelegate; the search key
 * and the zero test come from the inherited BaseAssetInfo contract.
 */
package com.renbetec.finance.bean;

import com.renbetec.finance.viewhandler.LegalBalanceItemDelegate;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One coin of the OTC account. status is a bit set: 1 trade off, 2 transfer off, 4 recharge off.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class LegalDetailInfo extends BaseAssetInfo {
    private int coinId;
    private String currency;
    private String availableAble;
    private String onOrders;
    private String borrow;
    private String estimateAmount;
    private String estimateAmountToBtc;
    private int status;

    @Override
    public String getDelagateKey() {
        // A null currency gives an empty key rather than failing the search match.
        return currency == null ? "" : currency.toLowerCase();
    }

    @Override
    public boolean isZeroAsset() {
        // Only the available and on-order amounts count; borrow is not part of the zero test, so a
        // coin with only a borrow shows as zero.
        return isZero(availableAble) && isZero(onOrders);
    }

    @Override
    public String getViewHandlerName() {
        return LegalBalanceItemDelegate.class.getName();
    }
}
