/*
 * An OTC ad as the ad list returns it, with Lombok accessors. getViewHandlerName picks the row
 * binder by typeHandler. tradeType is kept as a raw string and parsed on read.
 */
package com.renbetec.otc.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.otc.adapter.MerchantOnlineBinder;
import com.renbetec.otc.adapter.PublicAdBinder;
import com.renbetec.otc.callback.AdsSelectListener;
import com.renbetec.otc.listener.AdsListener;

import java.util.List;

import lombok.Data;

/**
 * An OTC ad; typeHandler 1 shows it as a merchant's online ad, else as a public ad row.
 */
@Data
public class Ads implements ViewHandlerNamed {
    private String id;
    private int coinId;
    private String currency;
    private double price;
    private double minTradeLimit;
    private double maxTradeLimit;
    private String tradeType;
    private List<String> payMethod;
    private int takerLimit;
    /**
     * Starts true for objects built through the constructor, so enablePay stays true unless the
     * data sets it.
     */
    private boolean enablePay = true;
    private double tradeCount;
    private int tradeMonthTimes;
    private String orderCompleteRate;
    private int merchantLevel;
    private List<Integer> merchantTags;
    private long uid;
    private String userName;
    private boolean online;
    /**
     * These transient fields are set on the client, and default Java and Gson serialization skip
     * them.
     */
    private transient int typeHandler;
    private transient AdsListener adsClickListener;
    private transient AdsSelectListener listener;

    public TradeType getTradeType() {
        // The raw string is parsed on each call; the result is not cached.
        return TradeType.parseFromValue(tradeType);
    }

    public boolean hasTakerLimit() {
        // Any positive takerLimit counts as a limit; 0 or less means none.
        return takerLimit > 0;
    }

    public boolean hasEnablePay() {
        return enablePay;
    }

    @Override
    public String getViewHandlerName() {
        return typeHandler == 1 ? MerchantOnlineBinder.class.getName() : PublicAdBinder.class.getName();
    }
}
