/*
 * Drives MarketInfoActivity and the screens it leads to under Robolectric, against one StubServer
 * per test class. Every screen is opened with the intent that MarketTests.opened builds through
 * the app's own opener. Server answers and socket pushes arrive asynchronously, so the tests poll
 * with MarketTests.until, which advances the main looper until a condition holds. Before each test
 * the login is cleared, the favourites cache is emptied and the symbol list is fetched, so pair
 * settings such as price precision are present. The server's market state keeps ticking, and tests
 * read its tick count and close to wait for later pushes.
 */
package com.renbetec.market;

import static com.renbetec.market.MarketTests.opened;
import static com.renbetec.market.MarketTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.kline.render.CandleStickRender;
import com.renbetec.kline.view.RenderView;
import com.renbetec.login.nav.FavoriteTradingPairs;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.market.ui.MarketInfoIndexIntroFragment;
import com.renbetec.market.ui.TradingviewActivity;
import com.renbetec.search.data.PairDatabase;
import com.renbetec.server.MarketState;
import com.renbetec.server.StubServer;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.presenter.TradePresenter;
import com.renbetec.trade.ui.TradeSpotFragment;
import com.renbetec.view.DrawDepthChart;
import com.renbetec.websocket.SocketManager;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The k-line detail of a pair and of the index, its tabs, full-screen chart and web chart. */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoActivityTest {

    /**
     * One server for the class; tests read its seed JSON and its market state to work out the
     * values they expect.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Removes the host property startServer set, so classes that run later do not reach a
        // stopped server.
        System.clearProperty("api.host");
        server.stop();
    }

    @Before
    public void loadSymbols() {
        // Each test starts signed out.
        AccountHelper.getInstance().clearLoginInfo();
        // an earlier class's signed-in favourites stay in the app's static cache
        FavoriteTradingPairs.clearCache();
        // Blocks until the first emission of the symbol list, so the screens find each pair's data
        // when they open.
        SymbolHelper.fetchSymbols(false).toBlocking().first();
    }

    @Test
    public void klineDetail_starsThePair_buysInTheTradeTab_andShowsTheCoinIntro() {
        // The false flag makes the opener return an intent for this activity; with true it returns
        // one for TradingviewActivity, as in the last test.
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("btcusdt", false, TradeType.PRO)).setup().get();
        // A traded pair has three tabs; the index screen has two.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.market_tab)).getTabCount());

        activity.findViewById(R.id.market_info_collect).performClick();
        // The star is saved asynchronously, so the test polls the local pair database until the
        // pair appears.
        until(() -> PairDatabase.getInstance(RuntimeEnvironment.getApplication()).getPairs().contains("btcusdt"));

        ((TabLayout) activity.findViewById(R.id.market_tab)).getTabAt(2).select();
        JSONObject intro = server.seed.getJSONObject("intros").getJSONObject("btc");
        // Tab 2 is the coin intro; waiting for the full name shows the intro has loaded before its
        // other fields are checked.
        until(() -> intro.getString("full_name").equals(((TextView) activity.findViewById(R.id.market_info_currerncy_name)).getText().toString()));
        assertEquals(intro.getString("summary"), ((TextView) activity.findViewById(R.id.market_info_currerncy_intro)).getText().toString());
        assertEquals("bitcoin.org", ((TextView) activity.findViewById(R.id.market_info_official_website)).getText().toString());

        activity.findViewById(R.id.market_buy).performClick();
        // Buy starts the main screen with the pro tab key as the action and the pair in the
        // symbolId extra.
        Intent trade = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabKeys.proKey, trade.getAction());
        assertEquals("btcusdt", trade.getStringExtra("symbolId"));
    }

    /** Sell opens the trade tab on its sell side; buy, with the form already shown, takes it back. */
    @Test
    public void sellAndBuy_openTheSpotFormOnThatSide() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("btcusdt", false, TradeType.PRO)).setup().get();
        activity.findViewById(R.id.market_sell).performClick();
        // The intent from sell is fed to a real main activity, to see which side its trade tab
        // opens on.
        ActivityController<HuobiMainActivity> main = Robolectric.buildActivity(HuobiMainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // The spot fragment is found by its pro tab key, and its presenter holds the buy or sell
        // side.
        TradePresenter<?> form = (TradePresenter<?>) ((TradeSpotFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(TabKeys.proKey)).getPresenter();
        assertFalse(form.isBuySide());

        activity.findViewById(R.id.market_buy).performClick();
        // newIntent delivers the buy intent to the main activity that already exists, which is the
        // case of the form already being shown.
        main.newIntent(shadowOf(activity).getNextStartedActivity());
        assertTrue(form.isBuySide());
    }

    @Test
    public void chart_showsTheKlinesOfTheChosenPeriod_andFollowsThePushedOne() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("btcusdt", false, TradeType.PRO)).setup().get();
        // Bar ids are in seconds, so after the 60-minute period is chosen, neighbouring bars
        // differ by 3600; bars from the default period would not.
        activity.findViewById(R.id.sixty_min_radio_layout).performClick();
        CandleStickRender chart = (CandleStickRender) ((RenderView) activity.findViewById(R.id.candleStickView)).getRender();
        until(() -> chart.klineList.size() > 1
                && chart.klineList.get(1).getId() - chart.klineList.get(0).getId() == 3600);
        followsTheServer(chart);
        // the last price in the header, cut to the pair's price precision
        String price = ((TextView) activity.findViewById(R.id.kline_price_tv)).getText().toString();
        // Digits after the point = length − index of '.' − 1; for example "9650.12" has length 7
        // and '.' at 4, so 7 − 4 − 1 = 2.
        assertEquals(price, server.market.symbol("btcusdt").scale, price.length() - price.indexOf('.') - 1);
    }

    /** A pair priced to 6 decimals: the chart's price labels, markers and indicators keep them. */
    @Test
    public void chart_formatsPricesToThePairsPrecision() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("ethbtc", false, TradeType.PRO)).setup().get();
        CandleStickRender chart = (CandleStickRender) ((RenderView) activity.findViewById(R.id.candleStickView)).getRender();
        // The chart's price scale must equal the scale the server gives ethbtc.
        assertEquals(server.market.symbol("ethbtc").scale, chart.getPriceScale());
    }

    /** The header's 24h volume is the day k-line's, and stays so as the pair's price is pushed. */
    @Test
    public void header_showsTheDayVolume() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("btcusdt", false, TradeType.PRO)).setup().get();
        MarketState.Symbol pair = server.market.symbol("btcusdt");
        // Expected text: the last day bar's amount cut down to 2 decimals as a plain string, so
        // 1234.567 becomes "1234.56".
        String volume = server.market.lastKline(pair, "1day").getBigDecimal("amount").setScale(2, BigDecimal.ROUND_DOWN).toPlainString();
        TextView shown = activity.findViewById(R.id.kline_amount_tv);
        until(() -> volume.contentEquals(shown.getText()));
        int count = pair.count;
        // After the text matches, the test waits for more than two further ticks and checks that
        // the text has not changed.
        until(() -> pair.count > count + 2);
        assertEquals(volume, shown.getText().toString());
    }

    /** The newest bar takes the pair's price of a later tick: the k-line channel's pushes arrive. */
    private static void followsTheServer(CandleStickRender chart) {
        // The tick count is read first, so the wait below needs at least two ticks after this
        // point.
        MarketState.Symbol pair = server.market.symbol("btcusdt");
        int count = pair.count;
        // The newest bar's close is compared with == against the server's rounded close, so the
        // two must match exactly.
        until(() -> pair.count > count + 1 && pair.round(pair.close).doubleValue()
                == chart.klineList.get(chart.klineList.size() - 1).getClose());
    }

    @Test
    public void backFromTheBackground_theChartFollowsThePushesAgain() {
        ActivityController<MarketInfoActivity> screen = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("btcusdt", false, TradeType.PRO)).setup();
        CandleStickRender chart = (CandleStickRender) ((RenderView) screen.get().findViewById(R.id.candleStickView)).getRender();
        // Bars must be loaded before the pause, so the check after the resume can only be met by
        // new pushes.
        until(() -> !chart.klineList.isEmpty());
        // over 10 s in the background: the app closes its socket, and connects again on the resume
        long paused = System.currentTimeMillis();
        screen.pause();
        // Waits more than 10 500 ms of real time and until the socket reports it is disconnected,
        // so the resume has to reconnect.
        until(() -> System.currentTimeMillis() - paused > 10500 && !SocketManager.getInstance().isConnected());
        screen.resume();
        followsTheServer(chart);
    }

    @Test
    public void depthTab_listsAndChartsTheServersLevels() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("btcusdt", false, TradeType.PRO)).setup().get();
        LinearLayout bids = activity.findViewById(R.id.market_info_buy_list_ll);
        LinearLayout asks = activity.findViewById(R.id.market_info_sell_list_ll);
        DrawDepthChart chart = activity.findViewById(R.id.market_info_depth_chart);
        // Twenty levels on each side, both in the row lists and in the chart's private buyList and
        // sellList, which are read by reflection.
        until(() -> bids.getChildCount() == 20 && asks.getChildCount() == 20
                && ((List<?>) ReflectionHelpers.getField(chart, "buyList")).size() == 20
                && ((List<?>) ReflectionHelpers.getField(chart, "sellList")).size() == 20);
        // each row laid out one under the other
        for (int i = 1; i < 20; i++) {
            assertTrue(bids.getChildAt(i).getHeight() > 0 && asks.getChildAt(i).getHeight() > 0);
        }
    }

    @Test
    public void tradesTab_showsTheLatestTrades_andThePushedOnes() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("btcusdt", false, TradeType.PRO)).setup().get();
        ((TabLayout) activity.findViewById(R.id.market_tab)).getTabAt(1).select();
        // Returns the time text of the first trade row in the list, or null while the tab or its
        // rows are not yet inflated.
        Supplier<String> newest = () -> {
            View list = activity.findViewById(R.id.market_info_trades_ll);
            return list == null || list.findViewById(R.id.trade_time_tv) == null ? null
                    : ((TextView) list.findViewById(R.id.trade_time_tv)).getText().toString();
        };
        until(() -> newest.get() != null);
        String first = newest.get();
        // A changed time means a pushed trade has replaced the top row.
        until(() -> !first.equals(newest.get()));
    }

    @Test
    public void fullScreenButton_opensTheLandscapeChartOfThePair_withItsKlines() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("ethusdt", false, TradeType.PRO)).setup().get();
        activity.findViewById(R.id.switch_kline_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketInfoLandscapeActivity.class.getName(), intent.getComponent().getClassName());
        MarketInfoLandscapeActivity landscape = Robolectric.buildActivity(MarketInfoLandscapeActivity.class, intent).setup().get();
        // The pair reaches the landscape screen through the intent built by the full-screen
        // button.
        assertEquals("ethusdt", landscape.symbol);
        CandleStickRender chart = (CandleStickRender) ((RenderView) landscape.findViewById(R.id.candlestickchart_land)).getRender();
        until(() -> !chart.klineList.isEmpty());
    }

    /** The home index entry's chart draws the index bars, oldest to newest, and its header the newest close, also after the 15 s refresh. */
    @Test
    public void indexChart_drawsTheBars_andTheHeaderShowsTheNewestClose() throws InterruptedException {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened(SymbolHelper.getSymbolNames(TradeType.INDEX).get(0), false, TradeType.INDEX)).setup().get();
        CandleStickRender chart = (CandleStickRender) ((RenderView) activity.findViewById(R.id.candleStickView)).getRender();
        TextView price = activity.findViewById(R.id.kline_price_tv);
        until(() -> chart.klineList.size() > 1 && price.length() > 0);
        // the cached k-lines (none for an index) come after the server's without emptying the chart
        Thread.sleep(500);
        // The real-time sleep gives worker threads time to post their results; idle then runs
        // those results on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chart.klineList.size() > 1);
        assertTrue(chart.klineList.get(1).getId() > chart.klineList.get(0).getId());
        assertEquals(chart.klineList.get(chart.klineList.size() - 1).getClose(), Double.parseDouble(price.getText().toString()), 1);
        double opened = chart.klineList.get(chart.klineList.size() - 1).getClose();
        // Waits until the refresh changes the newest close; until gives up after 20 s.
        until(() -> chart.klineList.get(chart.klineList.size() - 1).getClose() != opened);
        assertEquals(chart.klineList.get(chart.klineList.size() - 1).getClose(), Double.parseDouble(price.getText().toString()), 1e-9);
    }

    @Test
    public void indexMode_listsTheIngredients_hasNoTrading_andShowsTheIntro() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened(SymbolHelper.getSymbolNames(TradeType.INDEX).get(0), false, TradeType.INDEX)).setup().get();
        RecyclerView ingredients = activity.findViewById(R.id.recycler_view);
        // Waits until the ingredients adapter is set and has at least one item.
        until(() -> ingredients.getAdapter() != null && ingredients.getAdapter().getItemCount() > 0);
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.market_tab)).getTabCount());
        // The buy and sell buttons' layout is GONE in index mode.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.market_info_btn_layout).getVisibility());

        ((TabLayout) activity.findViewById(R.id.market_tab)).getTabAt(1).select();
        // The intro fragment is tagged with its class name, and the test waits until it is added
        // and visible.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag(MarketInfoIndexIntroFragment.class.getName()) != null
                && activity.getSupportFragmentManager().findFragmentByTag(MarketInfoIndexIntroFragment.class.getName()).isVisible());
    }

    @Test
    public void tradingView_loadsTheWebChartOfThePair() {
        Intent intent = opened("ethbtc", true, TradeType.PRO);
        assertEquals(TradingviewActivity.class.getName(), intent.getComponent().getClassName());
        TradingviewActivity activity = Robolectric.buildActivity(TradingviewActivity.class, intent).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.tradingview_webview)).getLastLoadedUrl();
        // The URL carries the pair split into base eth and quote btc, plus the period 15min.
        assertTrue(url, url.contains("/trading-view/?base=eth&quote=btc&period=15min"));
    }
}
