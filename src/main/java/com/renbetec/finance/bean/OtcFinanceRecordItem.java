/*
 * One entry of the OTC account flow, listed through OtcFinanceRecordItemDelegate and paged by
 * OtcCurrencyFinanceRecordPresenter.
 */
package com.renbetec.finance.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.finance.viewhandler.OtcFinanceRecordItemDelegate;

import java.io.Serializable;

import lombok.Data;

/**
 * One entry of the OTC account's flow: type 3, 5, 7 add, 2, 6, 43, 45, 46 take away.
 */
@Data
public class OtcFinanceRecordItem implements ViewHandlerNamed, Serializable {
    /**
     * The id is the distinct key the pager uses to drop repeated records.
     */
    private long id;
    private int coinId;
    private int type;
    private String cashFreeFlow;
    private long gmtCreate;

    @Override
    public String getViewHandlerName() {
        return OtcFinanceRecordItemDelegate.class.getName();
    }
}
