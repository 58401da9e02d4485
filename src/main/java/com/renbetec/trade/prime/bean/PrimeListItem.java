package com.renbetec.trade.prime.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.prime.list.PrimeListItemBinder;

import lombok.Data;

/**
 * One row of a prime description list: an optional title above its text.
 */
@Data
public class PrimeListItem implements ViewHandlerNamed {
    private String title;
    private String desc;
    private boolean showTitle;

    @Override
    public String getViewHandlerName() {
        return PrimeListItemBinder.class.getName();
    }
}
