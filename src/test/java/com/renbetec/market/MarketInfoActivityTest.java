package com.renbetec.market;

import static com.renbetec.market.MarketTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.market.ui.TradingviewActivity;
import com.renbetec.search.data.PairDatabase;
import com.renbetec.server.StubServer;
import com.renbetec.trade.bean.TradeType;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The k-line detail of a pair and of the index, its tabs, full-screen chart and web chart. */
@RunWith(RobolectricTestRunner.class)
public class MarketInfoActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("api.host");
        server.stop();
    }

    @Before
    public void loadSymbols() {
        AccountHelper.getInstance().clearLoginInfo();
        SymbolHelper.fetchSymbols(false).toBlocking().first();
    }

    /** The intent the app's own opener builds for a pair. */
    private static Intent opened(String symbol, boolean tradingView, TradeType type) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LoginNavigator.openMarket(from, symbol, tradingView, type);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void klineDetail_starsThePair_buysInTheTradeTab_andShowsTheCoinIntro() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("btcusdt", false, TradeType.PRO)).setup().get();
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.market_tab)).getTabCount());

        activity.findViewById(R.id.market_info_collect).performClick();
        until(() -> PairDatabase.getInstance(RuntimeEnvironment.getApplication()).getPairs().contains("btcusdt"));

        ((TabLayout) activity.findViewById(R.id.market_tab)).getTabAt(2).select();
        until(() -> "BTC".equals(((TextView) activity.findViewById(R.id.market_info_currerncy_name)).getText().toString()));

        activity.findViewById(R.id.market_buy).performClick();
        Intent trade = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabKeys.proKey, trade.getAction());
        assertEquals("btcusdt", trade.getStringExtra("symbolId"));
    }

    @Test
    public void fullScreenButton_opensTheLandscapeChartOfThePair() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("ethusdt", false, TradeType.PRO)).setup().get();
        activity.findViewById(R.id.switch_kline_btn).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketInfoLandscapeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ethusdt", Robolectric.buildActivity(MarketInfoLandscapeActivity.class, intent).setup().get().symbol);
    }

    @Test
    public void indexMode_listsTheIngredients_andHasNoTrading() {
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                opened("huobi10", false, TradeType.INDEX)).setup().get();
        RecyclerView ingredients = activity.findViewById(R.id.recycler_view);
        until(() -> ingredients.getAdapter() != null && ingredients.getAdapter().getItemCount() > 0);
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.market_tab)).getTabCount());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.market_info_btn_layout).getVisibility());
    }

    @Test
    public void tradingView_loadsTheWebChartOfThePair() {
        Intent intent = opened("ethbtc", true, TradeType.PRO);
        assertEquals(TradingviewActivity.class.getName(), intent.getComponent().getClassName());
        TradingviewActivity activity = Robolectric.buildActivity(TradingviewActivity.class, intent).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.tradingview_webview)).getLastLoadedUrl();
        assertTrue(url, url.contains("/trading-view/?base=eth&quote=btc&period=15min"));
    }
}
