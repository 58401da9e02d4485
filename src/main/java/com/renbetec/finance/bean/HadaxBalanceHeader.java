/*
 * Serializable header item that carries the converted net balance text and a show flag;
 * getViewHandlerName names HadaxBalanceViewHandler as the handler for this item.
 */
package com.renbetec.finance.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.finance.viewhandler.HadaxBalanceViewHandler;

import java.io.Serializable;

public class HadaxBalanceHeader implements ViewHandlerNamed, Serializable {
    private static final long serialVersionUID = -314739252017743840L;
    /**
     * 净资产折合
     */
    private String netBalance;
    private boolean isShow;

    public String getNetBalance() {
        return netBalance;
    }

    public void setNetBalance(String netBalance) {
        this.netBalance = netBalance;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    @Override
    public String getViewHandlerName() {
        // Uses the fully qualified class name, so moving or renaming HadaxBalanceViewHandler
        // changes the returned string.
        return HadaxBalanceViewHandler.class.getName();
    }
}
