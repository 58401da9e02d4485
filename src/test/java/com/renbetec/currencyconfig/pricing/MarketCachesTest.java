/*
 * Fills the symbol, currency and rate caches from the stub server that MarketTests starts, then
 * checks the lookups that read those caches. These are precision and base currency by pair,
 * currency precision and codes, conversion of a pair's price into a fiat value, and decimal
 * formatting per pricing method. The symbol list is fetched before every test, and each test that
 * depends on a pricing method saves one before its checks.
 */
package com.renbetec.currencyconfig.pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.market.MarketTests;
import com.renbetec.server.StubServer;
import com.renbetec.trade.bean.TradeType;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The symbol, currency and rate caches other parts read, filled from the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MarketCachesTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Clears the host property that points the app's services at the stub server, then stops
        // the server.
        System.clearProperty("api.host");
        server.stop();
    }

    private List<SymbolBean> symbols;

    @Before
    public void loadSymbols() {
        // Runs before every test, so the symbol cache the lookups read is filled even in tests
        // that never touch this list.
        symbols = SymbolHelper.fetchSymbols(false).toBlocking().first();
    }

    @Test
    public void symbolsAndCurrencies_fillTheLookups() {
        List<CurrencyBean> currencies = CurrencyConfigHelper.fetchCurrencies(false, "en-US").toBlocking().first();

        // the server weighs the seed order, highest first
        assertEquals("btcusdt", symbols.get(0).getSymbol());
        assertEquals("eth", SymbolHelper.getBaseCurrencyOf("ethbtc", TradeType.PRO));
        assertEquals(6, SymbolHelper.getPricePrecision("ethbtc", TradeType.PRO));
        assertEquals(4, SymbolHelper.getAmountPrecision("ethbtc", TradeType.PRO));
        assertEquals("thb", currencies.get(currencies.size() - 1).getName());
    }

    /** A HADAX lookup reads the fetched list as well: usdt's precision is the server's 6, not 0. */
    @Test
    public void currencyLookups_forAHadaxPair_readTheFetchedList() {
        // The returned list is discarded; the fetch only fills the cache that getPrecision and
        // getCurrencyCodes read.
        CurrencyConfigHelper.fetchCurrencies(false, "en-US").toBlocking().first();
        assertEquals(6, CurrencyConfigHelper.getPrecision("usdt", TradeType.HADAX));
        assertTrue(CurrencyConfigHelper.getCurrencyCodes(TradeType.HADAX).contains("thb"));
    }

    @Test
    public void convertSymbolPrice_goesThroughTheQuoteUsdtPairAndTheRate() {
        CurrencyPricing.getCurrencyRates(false).toBlocking().first();
        // convertSymbolPrice reads the saved pricing method, so it is set before the prices are
        // cached and converted; the expected value assumes type 1.
        CurrencyPricing.savePricingMethodType(1);
        Map<String, SymbolPrice> prices = new HashMap<>();
        prices.put("ethbtc", price("ethbtc", 0.05));
        prices.put("btcusdt", price("btcusdt", 40000));
        // ethbtc has no usdt price of its own, so its btc price (0.05) is carried through the
        // btcusdt close (40000), giving 2000 usdt before the rate is applied.
        CurrencyPricing.cacheSymbolPrices(prices);

        // 0.05 btc x 40000 usdt x 7.1 cny
        assertEquals("14200.00", CurrencyPricing.convertSymbolPrice("ethbtc", TradeType.PRO));
    }

    @Test
    public void formatDecimal_wholeUnitsForWonTwoDecimalsForDollars() {
        // With type 0, 1234.567 becomes 1234.57 and zero is shown as 0.00; with type 2, amounts
        // round to whole units, and 1234.5 goes up to 1235.
        CurrencyPricing.savePricingMethodType(0);
        assertEquals("1234.57", CurrencyPricing.formatDecimal(new BigDecimal("1234.567")));
        assertEquals("0.00", CurrencyPricing.formatDecimal(BigDecimal.ZERO));
        CurrencyPricing.savePricingMethodType(2);
        assertEquals("1235", CurrencyPricing.formatDecimal(new BigDecimal("1234.5")));
    }

    private static SymbolPrice price(String symbol, double close) {
        SymbolPrice p = new SymbolPrice();
        p.setSymbol(symbol);
        p.setClose(close);
        return p;
    }
}
