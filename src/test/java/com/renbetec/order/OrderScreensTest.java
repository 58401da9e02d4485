/*
 * Exercises the order screens against a StubServer with a user signed in through SignedIn before
 * each test. Orders are placed and cancelled directly through OrderService, and the screens are
 * opened with the intent the trade form's order button builds. After each screen action,
 * SignedIn.settle is called before lists are read. list() idles the main looper first, so the
 * adapter and layout are current. The checks cover row counts, row text, filter results and the
 * frozen balance in the server's ledger.
 */
package com.renbetec.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.order.service.OrderService;
import com.renbetec.order.ui.CurrentOrderActivity;
import com.renbetec.order.ui.HistoryOrderActivity;
import com.renbetec.order.ui.TradeOrderHistoryDetailActivity;
import com.renbetec.server.StubServer;
import com.renbetec.trade.SignedIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/** Open orders with cancel, finished orders, and one order's fills, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {

    private static StubServer server;
    /**
     * The signed-in user's key for ledger lookups.
     */
    private String user;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // Sets api.host to the started server's address, the same way MarketTests.startServer
        // does.
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Signs out before the server stops.
        SignedIn.signOut();
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        // A fresh sign-in before each test; the returned value keys the ledger checks.
        user = SignedIn.user(server);
        com.renbetec.currencyconfig.pricing.SymbolHelper.fetchSymbols(true).toBlocking().single();
    }

    private static String place(String type, String amount, String price) {
        // Places the order on btcusdt.
        return place("btcusdt", type, amount, price);
    }

    private static String place(String symbol, String type, String amount, String price) {
        Map<String, Object> body = new HashMap<>();
        body.put("symbol", symbol);
        body.put("source", "spot-app");
        body.put("type", type);
        body.put("amount", amount);
        body.put("price", price);
        // Places the order synchronously and returns the order id as a string, which later tests
        // parse as a long; market orders pass a null price.
        return ApiRequestFactory.createPro(OrderService.class).proOrdersPlace(new HashMap<>(), body)
                .compose(ApiRequestFactory.stringStatusTransformer()).toBlocking().single();
    }

    /** The intent of the trade form's order button. */
    private static Intent orders(Class<? extends Activity> screen) {
        // Opens the screen for btcusdt with trade type "PRO" as a string extra.
        return new Intent().setClassName("com.renbetec", screen.getName()).putExtra("symbol", "btcusdt").putExtra("extra_trade_type", "PRO");
    }

    /** The list as the screen lays it out. */
    private static RecyclerView list(Activity activity, int id) {
        // Idling runs pending adapter updates and layout, so the returned list shows the current
        // data.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(id);
    }

    /** The filter drops down under the title bar once its button is tapped and laid out. */
    private static View openFilter(Activity screen) {
        screen.findViewById(R.id.order_select_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter's view is taken from the latest popup window the application's shadow
        // recorded.
        return shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void openOrder_isListed_andCancelReleasesItsFreeze() throws Exception {
        place("buy-limit", "1", "100");
        // A buy-limit of 1 at 100 freezes 1 × 100 = 100 usdt; compareTo ignores scale, so 100.00
        // also passes.
        assertEquals(0, new BigDecimal("100").compareTo(server.ledger.get(user, "spot", "usdt", "frozen")));
        CurrentOrderActivity screen = Robolectric.buildActivity(CurrentOrderActivity.class, orders(CurrentOrderActivity.class)).setup().get();
        SignedIn.settle();
        RecyclerView list = list(screen, R.id.current_order_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // placed now: the row's date is of this year
        String placed = ((TextView) row.findViewById(R.id.tv_order_time)).getText().toString();
        assertTrue(placed, placed.endsWith("/" + Calendar.getInstance().get(Calendar.YEAR)));
        // The row's operate button cancels the order; after settling, the frozen usdt must return
        // to zero.
        row.findViewById(R.id.tv_order_operate).performClick();
        SignedIn.settle();
        assertEquals(0, BigDecimal.ZERO.compareTo(server.ledger.get(user, "spot", "usdt", "frozen")));
    }

    @Test
    public void filledOrder_opensItsDetailWithTheFill() throws Exception {
        place("buy-market", "100", null);
        HistoryOrderActivity history = Robolectric.buildActivity(HistoryOrderActivity.class, orders(HistoryOrderActivity.class)).setup().get();
        SignedIn.settle();
        RecyclerView list = list(history, R.id.hisory_order_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        // Tapping the row starts the detail screen, and the test checks that intent before
        // building the screen from it.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(TradeOrderHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        TradeOrderHistoryDetailActivity screen = Robolectric.buildActivity(TradeOrderHistoryDetailActivity.class, detail).setup().get();
        SignedIn.settle();
        // The filled market order shows exactly one fill.
        assertEquals(1, list(screen, R.id.trade_history_details_rv).getAdapter().getItemCount());
    }

    @Test
    public void historyTabs_showAllFilledOrCanceled() throws Exception {
        place("buy-market", "100", null);
        // One filled market order, plus a limit order that is placed and then cancelled by the id
        // its placement returned.
        ApiRequestFactory.createPro(OrderService.class).submitCancel(Long.parseLong(place("buy-limit", "1", "100"))).toBlocking().single();
        HistoryOrderActivity history = Robolectric.buildActivity(HistoryOrderActivity.class, orders(HistoryOrderActivity.class)).setup().get();
        int[] shown = new int[3];
        // Tab 0 ticks no box and shows all orders, tab 1 ticks completed and tab 2 ticks canceled,
        // giving 2, 1 and 1 rows.
        for (int tab = 0; tab < 3; tab++) {
            View filter = openFilter(history);
            if (tab > 0) {
                filter.findViewById(tab == 1 ? R.id.state_completed_cb : R.id.state_canceled_cb).performClick();
            }
            filter.findViewById(R.id.order_filter_sure_tv).performClick();
            SignedIn.settle();
            shown[tab] = list(history, R.id.hisory_order_rv).getAdapter().getItemCount();
        }
        assertEquals("[2, 1, 1]", java.util.Arrays.toString(shown));
    }

    @Test
    public void canceledOrder_rowShowsItsStatePriceAndAmount() throws Exception {
        // A limit buy of 1.5 at 100 is cancelled at once, so the only history row is a canceled
        // one.
        ApiRequestFactory.createPro(OrderService.class).submitCancel(Long.parseLong(place("buy-limit", "1.5", "100"))).toBlocking().single();
        HistoryOrderActivity history = Robolectric.buildActivity(HistoryOrderActivity.class, orders(HistoryOrderActivity.class)).setup().get();
        SignedIn.settle();
        View row = list(history, R.id.hisory_order_rv).findViewHolderForAdapterPosition(0).itemView;
        String[] shown = new String[3];
        int[] ids = {R.id.tv_order_state, R.id.tv_order_entrust_price, R.id.tv_order_entrust_amount};
        for (int i = 0; i < ids.length; i++) {
            TextView view = row.findViewById(ids[i]);
            // Each field must be shown and laid out with a width above zero, not merely hold text.
            assertTrue(view.isShown() && view.getWidth() > 0);
            shown[i] = view.getText().toString();
        }
        assertEquals("Canceled", shown[0]);
        // compareTo allows trailing zeros in the shown price and amount.
        assertEquals(0, new BigDecimal("100").compareTo(new BigDecimal(shown[1])));
        assertEquals(0, new BigDecimal("1.5").compareTo(new BigDecimal(shown[2])));
    }

    @Test
    public void currentOrderFilter_narrowsByPairAndSide() throws Exception {
        place("buy-limit", "1", "100");
        place("sell-limit", "0.1", "20000");
        place("ethusdt", "buy-limit", "1", "100");
        CurrentOrderActivity screen = Robolectric.buildActivity(CurrentOrderActivity.class, orders(CurrentOrderActivity.class)).setup().get();
        SignedIn.settle();
        // All three open orders: two on btcusdt and one on ethusdt.
        int all = list(screen, R.id.current_order_rv).getAdapter().getItemCount();
        View filter = openFilter(screen);
        ((android.widget.EditText) filter.findViewById(R.id.base_currency_et)).setText("btc");
        ((android.widget.EditText) filter.findViewById(R.id.quote_currency_et)).setText("usdt");
        filter.findViewById(R.id.order_filter_sure_tv).performClick();
        SignedIn.settle();
        // The btc/usdt filter leaves the two btcusdt orders.
        int pair = list(screen, R.id.current_order_rv).getAdapter().getItemCount();
        // OK closed the filter: it opens again with the pair still in it
        filter = openFilter(screen);
        // Ticking sell keeps the pair already entered and leaves only the sell-limit order.
        filter.findViewById(R.id.state_sell_cb).performClick();
        filter.findViewById(R.id.order_filter_sure_tv).performClick();
        SignedIn.settle();
        int sells = list(screen, R.id.current_order_rv).getAdapter().getItemCount();
        assertEquals("[3, 2, 1]", java.util.Arrays.toString(new int[]{all, pair, sells}));
    }
}
