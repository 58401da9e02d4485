package com.renbetec.index.ui;

import static com.renbetec.market.MarketTests.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.index.bean.RealTimePrice;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.market.MarketInfoActivity;
import com.renbetec.market.MarketTests;
import com.renbetec.server.StubServer;

import java.math.BigDecimal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab: the server's notices and top coins with live prices; a coin opens its k-line. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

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

    @Test
    public void homeTab_showsNoticesAndTopCoins_andACoinOpensItsKline() {
        HuobiMainActivity activity = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.homeKey))
                .setup().get();
        View page = home(activity);
        RecyclerView top = page.findViewById(R.id.rv_list);
        until(() -> top.getChildCount() > 0);
        until(() -> page.findViewById(R.id.index_notice_layout).getVisibility() == View.VISIBLE);
        assertEquals("New listing: LTC/BTC", ((TextView) page.findViewById(R.id.index_notice_tv)).getText().toString());

        top.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketInfoActivity.class.getName(), started.getComponent().getClassName());
    }

    /** A new run's top coins read their price in USD (not $0.00) without the markets tab having run. */
    @Test
    public void topCoins_showTheirUsdPrice() {
        // what a new process has: no prices kept from the markets tab of a test before
        CurrencyPricing.getCachedSymbolPrices().clear();
        View page = home(Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.homeKey)).setup().get());
        RecyclerView top = page.findViewById(R.id.rv_list);
        // rows kept from a run before show at once; their USD figure follows the first prices
        until(() -> top.getChildCount() > 0 && usdShown(text(top.getChildAt(0), R.id.item_chart_price_cny)));
    }

    /** A top coin's change, the figure the top movers are ordered by, is taken against its open price. */
    @Test
    public void topCoins_changeIsTakenAgainstTheOpenPrice() {
        // the prices move off the open
        server.market.tick();
        View page = home(Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.homeKey)).setup().get());
        RecyclerView top = page.findViewById(R.id.rv_list);
        until(() -> top.getChildCount() > 0 && coin(top).getPrice() != coin(top).getoPrice());
        RealTimePrice coin = coin(top);
        BigDecimal open = new BigDecimal(coin.getoPrice());
        assertEquals(new BigDecimal(coin.getPrice()).subtract(open).divide(open, 32, BigDecimal.ROUND_DOWN).toString(), coin.getPercent());
    }

    private static RealTimePrice coin(RecyclerView top) {
        return (RealTimePrice) top.getChildAt(0).getTag(R.id.item_data);
    }

    private static boolean usdShown(String usd) {
        return usd.startsWith("$") && new BigDecimal(usd.substring(1)).signum() > 0;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The "New listings" tab lists the online pairs, prime sales aside, with their prices. */
    @Test
    public void newListingsTab_listsTheOnlinePairs() {
        View page = home(Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.homeKey)).setup().get());
        RecyclerView top = page.findViewById(R.id.rv_list);
        until(() -> top.getChildCount() > 0);
        View tab = titled(page.findViewById(R.id.market_tab_index), page.getResources().getString(R.string.index_time_title));
        tab.performClick();
        ViewPager lists = page.findViewById(R.id.vp_leader_boards);
        RecyclerView listings = lists.getChildAt(1).findViewById(R.id.rv_list);
        assertEquals(1, lists.getCurrentItem());
        until(() -> listings.getChildCount() > 0);
        // the pairs of a prime sale are not listed on the home tab
        assertEquals(server.market.symbols().stream().filter(s -> !s.seed.getBooleanValue("primeCloudTag")).count(),
                listings.getAdapter().getItemCount());
    }

    private static View home(HuobiMainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof IndexFragment) return f.getView();
        }
        return null;
    }

    private static View titled(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = titled(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
