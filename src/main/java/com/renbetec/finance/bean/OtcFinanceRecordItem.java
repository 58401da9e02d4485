package com.renbetec.finance.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;

import java.io.Serializable;

import lombok.Data;

/**
 * One record of the OTC wallet (type 2 sell, 3 deposit ...; cashFreeFlow the amount moved).
 */
@Data
public class OtcFinanceRecordItem implements ViewHandlerNamed, Serializable {
    private long id;
    private int coinId;
    private int type;
    private String cashFreeFlow;
    private long gmtCreate;

    @Override
    public String getViewHandlerName() {
        return null;
    }
}
