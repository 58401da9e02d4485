/*
 * Drives symbol search against a stub server. Opening the search screen from the markets tab and
 * typing a term lists matching symbols. The row's star stores the pair in the signed-in user's
 * server-side pairs, and tapping the row opens the market screen for that pair. A later search
 * screen then shows the history. The server lives for the whole class, and the login is cleared in
 * a finally block so later tests start signed out.
 */
package com.renbetec.search.ui;

import static com.renbetec.market.MarketTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.search.index.SymbolSearchIndex;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.market.MarketInfoActivity;
import com.renbetec.market.MarketTests;
import com.renbetec.server.StubServer;
import com.renbetec.server.UserArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Symbol search from the markets tab: matches, the favourite star, opening a market, history. */
@RunWith(RobolectricTestRunner.class)
public class SearchSymbolActivityTest {

    /**
     * Started before the first test and stopped after the last, so both class hooks use it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Clearing api.host keeps later test classes from pointing at this server once it stops.
        System.clearProperty("api.host");
        server.stop();
    }

    /** The markets tab once the symbol list is loaded (as the start path leaves it), then its search. */
    private static SearchSymbolActivity openSearch() {
        // Blocks until the first symbol fetch emits, so the symbols exist before the markets tab
        // is built.
        SymbolHelper.fetchSymbols(false).toBlocking().first();
        HuobiMainActivity main = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.marketsKey))
                .setup().get();
        // Polls until the search index answers for eth, because searching earlier would give an
        // empty list.
        until(() -> !SymbolSearchIndex.filterSymbols("eth").isEmpty());
        main.findViewById(R.id.market_markets_search).performClick();
        // The search button only requests a start, which Robolectric records. Building from that
        // recorded intent gives the screen with the same extras the app sent.
        return Robolectric.buildActivity(SearchSymbolActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void search_starsAFavourite_opensTheMarket_andKeepsTheHistory() {
        UserArea.User user = MarketTests.signIn(server, "search@example.com");
        try {
            SearchSymbolActivity search = openSearch();
            ((EditText) search.findViewById(R.id.search_symbol_input)).setText("eth");
            RecyclerView list = search.findViewById(R.id.search_symbol_search_result);
            // Results are filled in asynchronously, so the first row is awaited before it is read.
            until(() -> list.getChildCount() > 0);
            String first = ((TextView) list.getChildAt(0).findViewById(R.id.item_search_symbol_result)).getText().toString();
            assertTrue(first, first.toLowerCase().contains("eth"));

            list.getChildAt(0).findViewById(R.id.item_search_symbol_collect).performClick();
            // The star's request reaches the stub server, which adds the pair to the user's set;
            // polling waits for that request to land.
            until(() -> user.pairs.size() == 1);
            String symbol = user.pairs.iterator().next();
            assertTrue(symbol.startsWith("eth"));

            list.getChildAt(0).findViewById(R.id.item_search_symbol_layout).performClick();
            Intent market = shadowOf(search).getNextStartedActivity();
            assertEquals(MarketInfoActivity.class.getName(), market.getComponent().getClassName());
            // The market screen gets the starred pair in its symbol extra, which shows that the
            // star and the open acted on the same row.
            assertEquals(symbol, market.getStringExtra("symbol"));

            // the next search screen lists the history: its title row, then the pair searched
            RecyclerView history = openSearch().findViewById(R.id.search_symbol_search_result);
            // A count of 2 means the history title row plus the single term searched above.
            until(() -> history.getChildCount() > 1);
            assertEquals(2, history.getAdapter().getItemCount());
        } finally {
            // Runs even when an assertion fails, so the signed-in state never leaks into other
            // tests.
            AccountHelper.getInstance().clearLoginInfo();
        }
    }
}
