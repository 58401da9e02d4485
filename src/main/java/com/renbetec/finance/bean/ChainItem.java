/*
 * Lombok-generated bean that pairs one ChainInfo with a selection flag and a ChainCallback, routed
 * to ChainWithdrawItemDelegate through getViewHandlerName.
 */
package com.renbetec.finance.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.finance.viewhandler.ChainWithdrawItemDelegate;

import lombok.Data;

@Data
public class ChainItem implements ViewHandlerNamed {
    private ChainInfo chainInfo;
    private ChainCallback callback;
    /**
     * For this boolean field Lombok names the accessors isSelected() and setSelected(boolean).
     */
    private boolean isSelected;

    public interface ChainCallback {
        boolean canSelect(int position, ChainInfo chainInfo);
        void onSelect(int position, ChainInfo chainInfo);
    }

    @Override
    public String getViewHandlerName() {
        return ChainWithdrawItemDelegate.class.getName();
    }
}
