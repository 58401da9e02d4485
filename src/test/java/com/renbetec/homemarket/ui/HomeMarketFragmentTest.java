/*
 * marketsTab and shownList are also used by EditCollectionActivityTest. marketsTab loads the
 * symbols, then builds the main screen on the markets tab and waits until the pager holds more
 * than one page. It then selects the page whose title matches and waits until that page's list has
 * rows. shownList finds that list among the child fragments of HomeMarketFragment. Expected counts
 * and orders come from the StubServer's market data.
 */
package com.renbetec.homemarket.ui;

import static com.renbetec.market.MarketTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.market.MarketInfoActivity;
import com.renbetec.market.MarketTests;
import com.renbetec.server.StubServer;
import com.renbetec.trade.bean.TradeType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The markets tab: a tab per quote currency with the server's pairs; a row opens its k-line. */
@RunWith(RobolectricTestRunner.class)
public class HomeMarketFragmentTest {

    /**
     * One server shared by every test in the class.
     */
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

    /** The main screen on the markets tab, showing the rows of the tab titled as given. */
    public static HuobiMainActivity marketsTab(String title) {
        // the pairs that the home tab, shown first in the app, has loaded by then
        SymbolHelper.fetchSymbols(false).toBlocking().single();
        // The intent's action is the tab key, which puts the main screen on the markets tab at
        // start.
        HuobiMainActivity activity = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.marketsKey))
                .setup().get();
        ViewPager pager = activity.findViewById(R.id.market_vp);
        // Waits for more than one page, so the selection loop below runs over the quote-currency
        // pages and not over an empty or single-page adapter.
        until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 1);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Every title is compared, ignoring case. If none matches, the page already shown
            // stays selected.
            if (title.equalsIgnoreCase(String.valueOf(pager.getAdapter().getPageTitle(i)))) pager.setCurrentItem(i);
        }
        // shownList can be null while the selected page has not yet created its view, so the null
        // check comes first.
        until(() -> shownList(activity) != null && shownList(activity).getChildCount() > 0);
        return activity;
    }

    /**
     * The shown page is the child fragment whose user-visible hint is true and whose view exists.
     * The result is null when no HomeMarketFragment has such a page.
     */
    public static RecyclerView shownList(HuobiMainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof HomeMarketFragment)) continue;
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page.getUserVisibleHint() && page.getView() != null) return page.getView().findViewById(R.id.coin_market_rv);
            }
        }
        return null;
    }

    @Test
    public void usdtTab_listsTheUsdtPairs_andARowOpensItsKline() {
        HuobiMainActivity activity = marketsTab("usdt");
        RecyclerView list = shownList(activity);
        // The expected row count is taken from the server's seeds whose quote is "usdt", so it
        // follows the seeded data.
        assertEquals(server.market.symbols().stream().filter(s -> "usdt".equals(s.seed.getString("quote"))).count(),
                list.getAdapter().getItemCount());

        list.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketInfoActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("symbol").endsWith("usdt"));
    }

    /** The header's price column sorts the rows high to low, then low to high; the name column by name. */
    @Test
    public void sortHeader_sortsTheRowsByPriceAndByName_eachWay() {
        HuobiMainActivity activity = marketsTab("usdt");
        activity.findViewById(R.id.market_sort_price).performClick();
        // The first price click sorts high to low.
        until(() -> shows(activity, Arrays.asList("btcusdt", "ethusdt", "ltcusdt", "hb10usdt")));
        activity.findViewById(R.id.market_sort_price).performClick();
        // The second price click reverses the order to low to high.
        until(() -> shows(activity, Arrays.asList("hb10usdt", "ltcusdt", "ethusdt", "btcusdt")));
        activity.findViewById(R.id.market_sort_name).performClick();
        // The first name click sorts descending: 'l' > 'h' > 'e' > 'b' gives ltcusdt, hb10usdt,
        // ethusdt, btcusdt.
        until(() -> shows(activity, Arrays.asList("ltcusdt", "hb10usdt", "ethusdt", "btcusdt")));
        activity.findViewById(R.id.market_sort_name).performClick();
        // The second name click sorts ascending.
        until(() -> shows(activity, Arrays.asList("btcusdt", "ethusdt", "hb10usdt", "ltcusdt")));
    }

    /** The HX tab builds its own pages, titled, in place of the Pro ones. */
    @Test
    public void hadaxTab_buildsItsOwnPages() {
        HuobiMainActivity activity = marketsTab("usdt");
        ViewPager pager = activity.findViewById(R.id.market_vp);
        activity.findViewById(R.id.market_hadax_tv).performClick();
        // The wait reads page 0's market_tradetype argument, so it passes only once the adapter
        // has been rebuilt with HADAX pages.
        until(() -> pager.getAdapter().getCount() > 0 && TradeType.HADAX == ((FragmentStatePagerAdapter) pager.getAdapter())
                .getItem(0).getArguments().getSerializable("market_tradetype"));
        // The rebuilt pages start with the favourites page, titled from the same string resource.
        assertEquals(activity.getString(R.string.market_markets_collection), pager.getAdapter().getPageTitle(0));
    }

    /** The rows on the screen (as many as fit) are the first of these. */
    private static boolean shows(HuobiMainActivity activity, List<String> order) {
        RecyclerView list = shownList(activity);
        List<String> symbols = new ArrayList<>();
        // Each row's symbol is read from its item_data1 tag, in on-screen order.
        for (int i = 0; i < list.getChildCount(); i++) symbols.add((String) list.getChildAt(i).getTag(R.id.item_data1));
        // At least two rows must show, so a single row cannot match any order by itself. The order
        // list must be at least as long as the rows shown, or subList throws.
        return symbols.size() > 1 && symbols.equals(order.subList(0, symbols.size()));
    }
}
