package com.renbetec.homemarket.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.homemarket.items.KlineItemBinder;
import com.renbetec.trade.adapter.TradeMarketItemBinder;
import com.renbetec.trade.bean.TradeType;

import java.math.BigDecimal;

import lombok.Data;

/**
 * One row of a market list: a pair's ticker with how the row shows it. Rows made with view type 1
 * are the trade screen's drawer rows; the others are the markets tab's k-line rows.
 */
@Data
public class MarketItem implements ViewHandlerNamed {
    private int viewType;
    private SymbolPrice symbolPrice;
    /** The name the row shows: the markets tab sets it as the display name, the trade drawer as the base currency. */
    private String displayName;
    private String state;
    private Integer weight = 0;
    private TradeType tradeType;
    /** 1 up, 2 down, 3 unchanged since the last price. */
    private int trend;
    private int priceTrend;
    private boolean collection;
    private boolean favorite;
    private boolean selected;
    private boolean tradeAreaMode;

    public MarketItem() {
    }

    public MarketItem(int viewType) {
        this.viewType = viewType;
    }

    public String getSymbol() {
        return symbolPrice == null ? null : symbolPrice.getSymbol();
    }

    public SymbolPrice getTicker() {
        return symbolPrice;
    }

    public Double getClose() {
        return symbolPrice == null ? null : symbolPrice.getClose();
    }

    /** The last price as plain text, "" while the pair has none. */
    public String getPrice() {
        Double close = getClose();
        return close == null ? "" : BigDecimal.valueOf(close).toPlainString();
    }

    public String getBaseCurrency() {
        return displayName;
    }

    public void setBaseCurrency(String baseCurrency) {
        this.displayName = baseCurrency;
    }

    public boolean isFocused() {
        return selected;
    }

    /** A drawer row names its quote: the favourites and the partitions list pairs of several quote currencies. */
    public boolean isShowQuoteCurrency() {
        return true;
    }

    @Override
    public String getViewHandlerName() {
        return viewType == 1 ? TradeMarketItemBinder.class.getName() : KlineItemBinder.class.getName();
    }
}
