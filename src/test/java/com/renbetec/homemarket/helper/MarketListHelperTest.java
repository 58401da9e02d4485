package com.renbetec.homemarket.helper;

import static org.junit.Assert.assertEquals;

import com.renbetec.homemarket.bean.MarketItem;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.trade.bean.TradeType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketListHelperTest {

    @Test
    public void changeDown_biggestRiseFirst_rowsWithoutTickerLast() {
        List<MarketItem> items = new ArrayList<>(Arrays.asList(
                item("ltcusdt", null), item("btcusdt", 1.01), item("ethusdt", 1.05)));

        MarketListHelper.sort(items, MarketListHelper.TYPE_CHANGE, MarketListHelper.SORT_DOWN, TradeType.PRO);

        assertEquals("ethusdt", items.get(0).getDisplayName());
        assertEquals("btcusdt", items.get(1).getDisplayName());
        assertEquals("ltcusdt", items.get(2).getDisplayName());
    }

    private static MarketItem item(String symbol, Double close) {
        MarketItem item = new MarketItem();
        item.setDisplayName(symbol);
        if (close != null) {
            SymbolPrice price = new SymbolPrice();
            price.setSymbol(symbol);
            price.setOpen(1.0);
            price.setClose(close);
            item.setSymbolPrice(price);
        }
        return item;
    }
}
