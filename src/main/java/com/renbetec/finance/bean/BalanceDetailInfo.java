package com.renbetec.finance.bean;

import com.renbetec.trade.bean.TradeType;
import com.renbetec.finance.viewhandler.BalanceItemDelegate;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One currency of an exchange account. status is a bit set: 1 invisible, 2 deposit off,
 * 4 withdraw off, 8 disabled in the user's country, 16 white-listed, 32 not tradable on OTC.
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class BalanceDetailInfo extends BaseAssetInfo {
    private String currency;
    private String availableAble;
    private String onOrders;
    private String estimateAmount;
    private String estimateAmountToBtc;
    private String descCanNotDeposit;
    private String descCanNotWithDraw;
    private String descInvisible;
    private int status;
    private TradeType tradeType;

    @Override
    public String getDelagateKey() {
        return currency == null ? "" : currency.toLowerCase();
    }

    @Override
    public boolean isZeroAsset() {
        return isZero(availableAble) && isZero(onOrders);
    }

    @Override
    public String getViewHandlerName() {
        return BalanceItemDelegate.class.getName();
    }
}
