/*
 * Carries a copied RealTimePrice so that a type-1 entry renders with IndexPriceChildItem instead
 * of IndexPriceItem.
 */
package com.renbetec.index.bean;

import com.renbetec.homemarket.items.RealTimePriceBinder;
import com.renbetec.index.adapter.IndexPriceChildItem;

/**
 * 用于区分使用的是不同版本的样式
 */
public class ChildRealTimePrice extends RealTimePrice {

    public ChildRealTimePrice(RealTimePrice data) {
        // A null source keeps every default, so type stays 0 and RealTimePriceBinder handles the
        // row.
        if (data != null) {
            setType(data.getType());
            setAmount(data.getAmount());
            setIndex(data.getIndex());
            setLastPrice(data.getLastPrice());
            setName(data.getName());
            setoPrice(data.getoPrice());
            setPercent(data.getPercent());
            setSymbolId(data.getSymbolId());
            setPrice(data.getPrice());
            setBaseCurrencyName(data.getBaseCurrencyName());
            setQuoteCurrencyName(data.getQuoteCurrencyName());
        }
    }

    /**
     * Both currency names are copied here, which copy() does not do.
     */
    @Override
    public String getViewHandlerName() {
        if (getType() == 1) {
            return IndexPriceChildItem.class.getName();
        } else {
            return RealTimePriceBinder.class.getName();
        }
    }
}
