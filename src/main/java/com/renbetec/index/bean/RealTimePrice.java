/*
 * Holds one symbol's quote for list rendering and names the binder class that draws it. Type 1
 * selects IndexPriceItem and every other value selects RealTimePriceBinder. IndexPriceItem reads
 * price, lastPrice and oPrice for the displayed price, colour and change.
 */
package com.renbetec.index.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.homemarket.items.RealTimePriceBinder;
import com.renbetec.index.adapter.IndexPriceItem;

import java.io.Serializable;

public class RealTimePrice implements ViewHandlerNamed, Serializable {

    private String percent;
    private String baseCurrencyName;    //交易币种名称
    private String quoteCurrencyName;   //报价币种名称
    private String name;                //对应交易币种名称
    private double lastPrice;
    private double price;
    private double oPrice;
    /**
     * amount is a boxed Double and can be null, while the primitive price fields default to 0.
     */
    private Double amount;
    private String symbolId;
    private int index;
    /**
     * The no-argument constructor leaves type at 0, which routes the item to RealTimePriceBinder.
     */
    private int type;

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public RealTimePrice() {

    }

    public RealTimePrice(int type) {
        this.type = type;
    }

    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setoPrice(double oPrice) {
        this.oPrice = oPrice;
    }

    public String getSymbolId() {
        return symbolId;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public double getPrice() {
        return price;
    }

    public double getoPrice() {
        return oPrice;
    }

    /**
     * The handler is identified by its class name string, so moving or renaming either binder
     * class changes the value returned.
     */
    @Override
    public String getViewHandlerName() {
        if (type == 1) {
            return IndexPriceItem.class.getName();
        } else {
            return RealTimePriceBinder.class.getName();
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getAmount() {
        return amount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBaseCurrencyName(String baseCurrencyName) {
        this.baseCurrencyName = baseCurrencyName;
    }

    public String getBaseCurrencyName() {
        return baseCurrencyName;
    }

    public void setQuoteCurrencyName(String quoteCurrencyName) {
        this.quoteCurrencyName = quoteCurrencyName;
    }

    public String getQuoteCurrencyName() {
        return quoteCurrencyName;
    }

    /**
     * Builds a new plain RealTimePrice with type, amount, index, the three prices, name, percent
     * and symbol id. The base and quote currency names are never set, so they stay null. A
     * ChildRealTimePrice source also comes back as a plain RealTimePrice.
     */
    public RealTimePrice copy() {
        RealTimePrice realTimePrice = new RealTimePrice();
        realTimePrice.setType(type);
        realTimePrice.setAmount(amount);
        realTimePrice.setIndex(index);
        realTimePrice.setLastPrice(lastPrice);
        realTimePrice.setName(name);
        realTimePrice.setoPrice(oPrice);
        realTimePrice.setPercent(percent);
        realTimePrice.setSymbolId(symbolId);
        realTimePrice.setPrice(price);
        return realTimePrice;
    }
}
