/*
 * Checks MarketListHelper.sort, which reorders a MarketItem list in place by a sort type, a
 * direction and a trade type. Each item is built with open 1.0, so its close alone sets its
 * change: 1.05 is a 5% rise and 1.01 is a 1% rise. An item built with a null close gets no
 * SymbolPrice at all.
 */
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
        // ltcusdt comes first here but has no ticker, so its move to the end comes from the sort
        // and not from the input order.
        List<MarketItem> items = new ArrayList<>(Arrays.asList(
                item("ltcusdt", null), item("btcusdt", 1.01), item("ethusdt", 1.05)));

        MarketListHelper.sort(items, MarketListHelper.TYPE_CHANGE, MarketListHelper.SORT_DOWN, TradeType.PRO);

        assertEquals("ethusdt", items.get(0).getDisplayName());
        assertEquals("btcusdt", items.get(1).getDisplayName());
        assertEquals("ltcusdt", items.get(2).getDisplayName());
    }

    @Test
    public void nameAndAmountSortUp_normalKeepsTheOrder() {
        MarketItem btc = item("btcusdt", 1.0), eth = item("ethusdt", 1.0), ltc = item("ltcusdt", 1.0);
        btc.getSymbolPrice().setAmount(30.0);
        eth.getSymbolPrice().setAmount(10.0);
        ltc.getSymbolPrice().setAmount(20.0);
        List<MarketItem> items = new ArrayList<>(Arrays.asList(ltc, btc, eth));

        // SORT_NORMAL leaves the input order ltc, btc, eth as it was.
        MarketListHelper.sort(items, MarketListHelper.TYPE_NAME, MarketListHelper.SORT_NORMAL, TradeType.PRO);
        assertEquals(Arrays.asList(ltc, btc, eth), items);
        MarketListHelper.sort(items, MarketListHelper.TYPE_NAME, MarketListHelper.SORT_UP, TradeType.PRO);
        // Names rising sort alphabetically: btcusdt, ethusdt, ltcusdt.
        assertEquals(Arrays.asList(btc, eth, ltc), items);
        MarketListHelper.sort(items, MarketListHelper.TYPE_AMOUNT, MarketListHelper.SORT_UP, TradeType.PRO);
        // Amounts rising: eth 10, ltc 20, btc 30.
        assertEquals(Arrays.asList(eth, ltc, btc), items);
    }

    /**
     * A null close leaves the item's SymbolPrice unset, which is the case the change sort must put
     * last.
     */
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
