/*
 * Robolectric tests that open the spot trade form inside the main activity, drive it through its
 * views and presenter, and check the outcome on the server's ledger, its order query or the form's
 * own views. Each test reaches the form through open(String), which builds the main activity on
 * the markets tab, signs a user in, clicks the trade tab and hands the started intent, with the
 * pair added, back to the same activity. The no-argument open() also waits for a numeric current
 * price, so depth and price data have arrived before a test types anything. One server is started
 * for the whole class and its address reaches the app through the "api.host" system property, so
 * it must be running before any activity is built. The server, its ledger and its market seed are
 * shared, so a test that changes the seed restores it itself.
 */
package com.renbetec.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.etf.ui.EtfPurchaseActivity;
import com.renbetec.etf.ui.EtfRedemptionActivity;
import com.renbetec.lock.data.CloudLockRepository;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.server.StubServer;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.presenter.TradePresenter;
import com.renbetec.trade.prime.ui.PrimeLayout;
import com.renbetec.trade.ui.PrimeAvailableDetailActivity;
import com.renbetec.trade.ui.TradeSpotFragment;
import com.renbetec.view.TradeAmountEditext;
import com.renbetec.view.TradePriceEditext;
import com.renbetec.view.keyboard.CustomBoardView;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.Map;

/** The spot form of the main screen's trade tab places orders against the server's ledger. */
@RunWith(RobolectricTestRunner.class)
public class TradeSpotFragmentTest {

    /**
     * Shared by every test; ledger balances and seed edits made by one test are visible to the
     * next.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // start() returns the base address; setting the property here, in @BeforeClass, puts it in
        // place before any test builds an activity that reads it.
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // later classes find the default pair chosen again
        com.renbetec.trade.asset.SelectedSymbolStore.getInstance().setSelectedSymbol(com.renbetec.trade.bean.TradeType.PRO, "btcusdt");
        SignedIn.signOut();
        server.stop();
    }

    /**
     * Set on each open(String) call from SignedIn.user; ledger assertions key on it, so they only
     * see the account of the form the test opened.
     */
    private String user;

    private TradeSpotFragment open() throws Exception {
        TradeSpotFragment form = open("btcusdt");
        // the pair's depth and current price have come from the socket
        TextView current = form.getView().findViewById(R.id.current_price_tv);
        // Polls until the text is digits and dots only; empty or any non-numeric text keeps it
        // waiting.
        com.renbetec.market.MarketTests.until(() -> String.valueOf(current.getText()).matches("[0-9.]+"));
        return form;
    }

    /** symbol: the pair the market screens ask for ("symbolId"). */
    private TradeSpotFragment open(String symbol) throws Exception {
        // the markets tab loads the symbols; its trade tab then opens the form
        ActivityController<HuobiMainActivity> controller = Robolectric.buildActivity(HuobiMainActivity.class,
                new Intent(TabKeys.marketsKey)).setup();
        // The controller is kept so the trade tab's intent can later be delivered back to this
        // same activity.
        HuobiMainActivity activity = controller.get();
        user = SignedIn.user(server);
        SignedIn.settle();
        // Waits until the tab is on screen, since the click below needs the tab laid out and
        // shown.
        com.renbetec.market.MarketTests.until(() -> activity.findViewById(R.id.main_cc_tab).isShown());
        activity.findViewById(R.id.main_cc_tab).performClick();
        // Robolectric records the activity the tab click would start instead of launching it; the
        // test adds "symbolId" to that intent and feeds it to the main activity through newIntent,
        // so the form is hosted there.
        controller.newIntent(shadowOf(activity).getNextStartedActivity().putExtra("symbolId", symbol));
        SignedIn.settle();
        // Only the activity's own fragment list is scanned; a form nested in another fragment
        // would not be found and the AssertionError below fires.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TradeSpotFragment) {
                return (TradeSpotFragment) fragment;
            }
        }
        throw new AssertionError("no spot form");
    }

    /**
     * The price row is a composite widget; text is typed into the EditText it wraps.
     */
    private static EditText price(TradeSpotFragment form) {
        return ((TradePriceEditext) form.getView().findViewById(R.id.limit_input_price)).getEditText();
    }

    private static EditText amount(TradeSpotFragment form) {
        return ((TradeAmountEditext) form.getView().findViewById(R.id.layout_input_amount)).getEditText();
    }

    @Test
    public void limitBuy_freezesTheQuoteTotal() throws Exception {
        TradeSpotFragment form = open();
        price(form).setText("100");
        amount(form).setText("2");
        form.getView().findViewById(R.id.btn_trade_confirm).performClick();
        SignedIn.settle();
        // compareTo rather than equals, so a ledger value such as 200.00 still matches; 100 x 2 =
        // 200 usdt must be frozen for the open order.
        assertEquals(0, new BigDecimal("200").compareTo(server.ledger.get(user, "spot", "usdt", "frozen")));
        // the open order's price reads to the pair's two price decimals, not its four amount decimals
        android.support.v7.widget.RecyclerView orders = form.getView().findViewById(R.id.spotRv);
        // The order list fills after the order request returns, so the row is awaited before
        // reading it.
        com.renbetec.market.MarketTests.until(() -> orders.findViewById(R.id.tv_order_price) != null);
        assertEquals("100.00", ((TextView) orders.findViewById(R.id.tv_order_price)).getText().toString());
    }

    @Test
    public void marketBuy_isEnteredAsATotal_andFillsAtOnce() throws Exception {
        TradeSpotFragment form = open();
        ((TradePresenter) form.getPresenter()).selectOrderType(1, false);
        amount(form).setText("100");
        form.getView().findViewById(R.id.btn_trade_confirm).performClick();
        SignedIn.settle();
        // A market buy of 100 usdt takes the usdt trade balance from 10000 down to 9900.
        assertEquals(0, new BigDecimal("9900").compareTo(server.ledger.get(user, "spot", "usdt", "trade")));
        // The btc balance must exceed 2 afterwards, so the fill has already been credited when the
        // ledger is read.
        assertTrue(server.ledger.get(user, "spot", "btc", "trade").compareTo(new BigDecimal("2")) > 0);
    }

    @Test
    public void aLoneDot_beyondTheBalance_orAStopOutOfItsBand_placesNothing() throws Exception {
        TradeSpotFragment form = open();
        price(form).setText("100");
        // a lone "." is no amount: the form asks for one
        amount(form).setText(".");
        form.getView().findViewById(R.id.btn_trade_confirm).performClick();
        assertEquals(form.getString(R.string.prime_input_amount_hint), ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        // 1000 at price 100 would cost 100000 usdt, beyond the 10000 balance, so this click must
        // place nothing either.
        amount(form).setText("1000");
        form.getView().findViewById(R.id.btn_trade_confirm).performClick();

        ((TradePresenter) form.getPresenter()).selectOrderType(2, false);
        ((TradePriceEditext) form.getView().findViewById(R.id.stop_input_price_et)).getEditText().setText("100");
        price(form).setText("120");
        amount(form).setText("1");
        form.getView().findViewById(R.id.btn_trade_confirm).performClick();
        SignedIn.settle();
        // One check covers all three attempts: none of them froze any usdt.
        assertEquals(0, BigDecimal.ZERO.compareTo(server.ledger.get(user, "spot", "usdt", "frozen")));
    }

    @Test
    public void percentButtons_fillTheAmountFromTheAvailableBalance() throws Exception {
        TradeSpotFragment form = open();
        price(form).setText("100");
        form.getView().findViewById(R.id.trade_amount_quarter).performClick();
        // A quarter of 10000 usdt at price 100 is 25 btc, shown with the pair's four amount
        // decimals.
        assertEquals("25.0000", amount(form).getText().toString());
        ((TradePresenter) form.getPresenter()).selectOrderType(1, false);
        form.getView().findViewById(R.id.trade_amount_all).performClick();
        // In market mode "all" fills the quote total, the whole 10000 usdt, compared by value so
        // its scale does not matter.
        assertEquals(0, new BigDecimal("10000").compareTo(new BigDecimal(amount(form).getText().toString())));
    }

    @Test
    public void depthAndCurrentPrice_comeFromTheSocket() throws Exception {
        TradeSpotFragment form = open();
        double close = server.market.symbol("btcusdt").close;
        String current = String.valueOf(((TextView) form.getView().findViewById(R.id.current_price_tv)).getText());
        // A tolerance of 1 % of the close, since a socket tick can move the shown price away from
        // the seeded close.
        assertEquals(close, Double.parseDouble(current), close * 0.01);
        LinearLayout asks = form.getView().findViewById(R.id.market_sell_list_ll);
        // The sell side of the depth shows exactly five rows.
        assertEquals(5, asks.getChildCount());
        String ask = String.valueOf(((TextView) asks.getChildAt(0).findViewById(R.id.market_price_tv)).getText());
        assertTrue(ask, Double.parseDouble(ask) > close * 0.99);
    }

    @Test
    public void primeQuotaDetail_showsTheQuotaOfTheUsersLevel() throws Exception {
        // The returned user is not needed; signing in is enough for the quota request to be
        // answered.
        SignedIn.user(server);
        // the intent of the prime panel's quota link
        PrimeAvailableDetailActivity detail = Robolectric.buildActivity(PrimeAvailableDetailActivity.class,
                new Intent().setClassName("com.renbetec", PrimeAvailableDetailActivity.class.getName()).putExtra("symbol", "ltcusdt")).setup().get();
        SignedIn.settle();
        String available = String.valueOf(((TextView) detail.findViewById(R.id.trade_prime_available)).getText());
        // The shown quota must contain 1000 for the signed-in user's level.
        assertTrue(available, available.contains("1000"));
    }

    @Test
    public void priceRow_opensTheCustomKeyboard_andBackClosesIt() throws Exception {
        TradeSpotFragment form = open();
        // Emptied first so the keys below build the price from nothing.
        price(form).setText("");
        form.getView().findViewById(R.id.limit_input_price).performClick();
        // the keyboard is laid out before a key is pressed
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup content = form.getActivity().findViewById(android.R.id.content);
        // The keyboard is added as the last child of the activity's content view, so it is taken
        // from there.
        CustomBoardView keyboard = (CustomBoardView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(keyboard.keyboardVisible());
        for (String key : new String[]{"1", "2", ".", "5"}) {
            press(keyboard, key);
        }
        // Keys 1, 2, '.', 5 pressed in order give the text 12.5.
        assertEquals("12.5", price(form).getText().toString());
        form.getActivity().onBackPressed();
        assertEquals(false, keyboard.keyboardVisible());
    }

    /**
     * Searches row by row for a key whose label equals the text and clicks the first match; when
     * nothing matches it returns quietly and the later assertion fails.
     */
    private static void press(android.view.ViewGroup keyboard, String key) {
        for (int row = 0; row < keyboard.getChildCount(); row++) {
            android.view.ViewGroup line = (android.view.ViewGroup) keyboard.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                // Every child of a row is cast to TextView, so each key must be a TextView.
                if (key.equals(((TextView) line.getChildAt(i)).getText().toString())) {
                    line.getChildAt(i).performClick();
                    return;
                }
            }
        }
    }

    /** The line under a btc pair's price: its value in the pricing currency, rounded as the estimates are. */
    @Test
    public void aBtcPairsCurrentPrice_readsInThePricingCurrency() throws Exception {
        TextView convert = open("ltcbtc").getView().findViewById(R.id.current_price_convert_tv);
        // the estimates the balances tab loads
        com.renbetec.currencyconfig.pricing.CurrencyPricing.getEstimateInfos().toBlocking().first();
        com.renbetec.market.MarketTests.until(() -> convert.getVisibility() == View.VISIBLE);
        // Expects, for example, "≈ 1234.56USD": a whole part, exactly two decimals and no space
        // before the currency.
        assertTrue(convert.getText().toString(), convert.getText().toString().matches("≈ [0-9]+\\.[0-9]{2}USD"));
    }

    @Test
    public void aSuspendedPair_showsItsMask() throws Exception {
        // Marks the pair as suspended in the shared seed before the form loads it.
        server.market.symbol("ethbtc").seed.put("state", "suspend");
        try {
            TradeSpotFragment form = open("ethbtc");
            assertEquals(View.VISIBLE, form.getView().findViewById(R.id.stop_trade_ll).getVisibility());
            assertEquals(form.getString(R.string.trade_suspend),
                    ((TextView) form.getView().findViewById(R.id.trade_mask_title_tv)).getText().toString());
        } finally {
            // Removed in finally so later tests that open this pair see it trading even if an
            // assertion above failed.
            server.market.symbol("ethbtc").seed.remove("state");
        }
    }

    @Test
    public void aPairInItsPrimeSale_showsTheTopBar_whichOpensThePanel() throws Exception {
        // the pair of the seeded prime sale carries the prime tag
        TradeSpotFragment form = open("ltcusdt");
        View topBar = form.getView().findViewById(R.id.prime_trade_top_view);
        assertEquals(View.VISIBLE, topBar.getVisibility());
        // The presenter reports trade mode 3 for a pair in its prime sale.
        assertEquals(3, ((TradePresenter) form.getPresenter()).getTradeMode());
        topBar.performClick();
        SignedIn.settle();
        // The panel is recognised by searching the whole view tree for a PrimeLayout.
        assertTrue(find(form.getView(), PrimeLayout.class));
    }

    /** In a prime sale the sell side is prefilled with the sell limit (75), the buy side with the issue price (50). */
    @Test
    public void aPrimePair_prefillsEachSidesPrice() throws Exception {
        TradeSpotFragment form = open("ltcusdt");
        MagicIndicator sides = form.getView().findViewById(R.id.buy_shell_indicator);
        ((View) ((CommonNavigator) sides.getNavigator()).getPagerTitleView(1)).performClick();
        assertEquals(0, new BigDecimal("75").compareTo(new BigDecimal(price(form).getText().toString())));
        ((View) ((CommonNavigator) sides.getNavigator()).getPagerTitleView(0)).performClick();
        assertEquals(0, new BigDecimal("50").compareTo(new BigDecimal(price(form).getText().toString())));
    }

    @Test
    public void aPrimeOrderAndALock_moveTheSpotBalance() throws Exception {
        TradeSpotFragment form = open("ltcusdt");
        // No price is typed: the buy side's prefilled issue price of 50 is used.
        amount(form).setText("10");
        form.getView().findViewById(R.id.btn_trade_confirm).performClick();
        SignedIn.settle();
        CloudLockRepository.getInstance().lockFunds("usdt", 101, new BigDecimal("100")).toBlocking().single();
        // the exchange balance the spot form and the balances tab read: less 10 x 50 frozen and 100 locked
        Map<String, String> trade = AccountBalanceRepository.getInstance().getTradeBalancesNetOfCredit(TradeType.PRO, false, null)
                .toBlocking().single();
        // Compared by value against the returned string, so 9400.00 would also pass.
        assertEquals(0, new BigDecimal("9400").compareTo(new BigDecimal(trade.get("usdt"))));
    }

    @Test
    public void anEtfPair_linksToItsPurchase_andOnTheSellSideToItsRedemption() throws Exception {
        TradeSpotFragment form = open("hb10usdt");
        TextView link = form.getView().findViewById(R.id.etf_purchase_redemption_tv);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        SignedIn.settle();
        assertEquals(EtfPurchaseActivity.class.getName(),
                shadowOf(form.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // the sell tab of the form
        MagicIndicator sides = form.getView().findViewById(R.id.buy_shell_indicator);
        ((View) ((CommonNavigator) sides.getNavigator()).getPagerTitleView(1)).performClick();
        // After switching to the sell tab, the same link starts the redemption screen instead of
        // the purchase screen.
        link.performClick();
        SignedIn.settle();
        assertEquals(EtfRedemptionActivity.class.getName(),
                shadowOf(form.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search that counts the view itself and stops at the first match.
     */
    private static boolean find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (find(((android.view.ViewGroup) view).getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Absolute price difference between the first two ask rows, so the ask list needs at least two
     * rows.
     */
    private static double askGap(TradeSpotFragment form) {
        LinearLayout asks = form.getView().findViewById(R.id.market_sell_list_ll);
        return Math.abs(Double.parseDouble(String.valueOf(((TextView) asks.getChildAt(0).findViewById(R.id.market_price_tv)).getText()))
                - Double.parseDouble(String.valueOf(((TextView) asks.getChildAt(1).findViewById(R.id.market_price_tv)).getText())));
    }

    @Test
    public void limitPriceBand_stopDirection_priceStep_andDepthStep() throws Exception {
        TradeSpotFragment form = open();
        BigDecimal close = BigDecimal.valueOf(server.market.symbol("btcusdt").close);
        // a limit buy over 110 % or a sell under 90 % of the current price is refused
        price(form).setText(close.multiply(new BigDecimal("1.2")).setScale(2, java.math.RoundingMode.DOWN).toPlainString());
        amount(form).setText("0.01");
        form.getView().findViewById(R.id.btn_trade_confirm).performClick();
        ((TradePresenter) form.getPresenter()).switchTab(true, false);
        // 80 % of the close, below the 90 % band for the sell placed next.
        price(form).setText(close.multiply(new BigDecimal("0.8")).setScale(2, java.math.RoundingMode.DOWN).toPlainString());
        amount(form).setText("0.01");
        form.getView().findViewById(R.id.btn_trade_confirm).performClick();
        SignedIn.settle();
        assertEquals(0, BigDecimal.ZERO.compareTo(server.ledger.get(user, "spot", "usdt", "frozen")));
        // Neither refused order froze anything, on either side of the pair.
        assertEquals(0, BigDecimal.ZERO.compareTo(server.ledger.get(user, "spot", "btc", "frozen")));

        // a stop above the current price triggers when the price rises to it (gte), one below when it falls (lte)
        ((TradePresenter) form.getPresenter()).switchTab(true, true);
        ((TradePresenter) form.getPresenter()).selectOrderType(2, false);
        // Factor 1.02 gives a stop above the close and 0.98 one below; each limit is set 1 % above
        // its stop.
        for (String factor : new String[]{"1.02", "0.98"}) {
            BigDecimal stop = close.multiply(new BigDecimal(factor)).setScale(2, java.math.RoundingMode.DOWN);
            ((TradePriceEditext) form.getView().findViewById(R.id.stop_input_price_et)).getEditText().setText(stop.toPlainString());
            price(form).setText(stop.multiply(new BigDecimal("1.01")).setScale(2, java.math.RoundingMode.DOWN).toPlainString());
            amount(form).setText("0.01");
            form.getView().findViewById(R.id.btn_trade_confirm).performClick();
            SignedIn.settle();
        }
        java.util.Map<String, Object> query = new java.util.HashMap<>();
        query.put("symbol", "btcusdt");
        query.put("states", "created");
        java.util.List<String> operators = new java.util.ArrayList<>();
        for (com.renbetec.order.bean.OrderBean order : com.renbetec.network.request.ApiRequestFactory.createPro(com.renbetec.order.service.OrderService.class)
                .getOrders(query).compose(com.renbetec.network.request.ApiRequestFactory.stringStatusTransformer()).toBlocking().single()) {
            operators.add(order.getOperator());
        }
        // The list must hold the 0.98 stop (lte) before the 1.02 stop (gte), so it lists the later
        // order first.
        assertEquals("[lte, gte]", operators.toString());

        // "+" on the price moves it by the pair's price precision; the depth "+" merges the rows to a wider step
        ((TradePresenter) form.getPresenter()).selectOrderType(0, false);
        price(form).setText("100");
        form.getView().findViewById(R.id.limit_input_price).findViewById(R.id.trade_input_add).performClick();
        int decimals = com.renbetec.utils.PrecisionUtils.getPricePrecision("btcusdt");
        // With two price decimals, "+" turns 100 into 100.01.
        assertEquals(new BigDecimal("100").add(BigDecimal.ONE.movePointLeft(decimals)).toPlainString(), price(form).getText().toString());
        double gap = askGap(form);
        // Two clicks widen the depth step; the rows are merged so the gap between the first two
        // asks grows by more than five times.
        form.getView().findViewById(R.id.depth_add_iv).performClick();
        form.getView().findViewById(R.id.depth_add_iv).performClick();
        SignedIn.settle();
        assertTrue(askGap(form) + " vs " + gap, askGap(form) > gap * 5);
    }
}
