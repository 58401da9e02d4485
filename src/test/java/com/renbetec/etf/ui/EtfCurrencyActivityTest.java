/*
 * Exercises the ETF asset screen and the screens it leads to, against the stub server from
 * MarketTests, with a newly named user signed in before each test and signed out after it. tap
 * writes an etf_status into the server's seed, opens the asset screen from a fixed intent, clicks
 * a layout and polls for a started activity, returning null when none starts. The status test uses
 * tap to show which statuses block purchase or redemption. Other tests check the balance moves of
 * a purchase, the refusal of an oversized redemption, the records list with its detail and paging,
 * and the path from the balances tab to the trade form.
 */
package com.renbetec.etf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static com.renbetec.market.MarketTests.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.entity.BalanceQueryData;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.etf.api.EtfApi;
import com.renbetec.network.RequestParams;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.market.MarketTests;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.server.StubServer;
import com.renbetec.trade.bean.TradeType;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.time.Duration;

/** The ETF asset page opens purchase only while the server's ETF status allows it. */
@RunWith(RobolectricTestRunner.class)
public class EtfCurrencyActivityTest {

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
    public void signIn() {
        // System.nanoTime makes the address differ per test, so no two tests sign in the same
        // user.
        MarketTests.signIn(server, "etf" + System.nanoTime() + "@example.com");
    }

    @After
    public void signOut() {
        AccountHelper.getInstance().clearLoginInfo();
    }

    @Test
    public void purchaseAndRedemptionTaps_openTheirScreens_unlessTheStatusStopsThem() throws Exception {
        // Status 1 lets purchase open. The result is the started intent, or null when nothing
        // started within tap's polling window.
        assertEquals(EtfPurchaseActivity.class.getName(), tapPurchase(1).getComponent().getClassName());
        assertNull(tapPurchase(4));
        // 4 stops purchases only, 5 redemptions only
        assertEquals(EtfRedemptionActivity.class.getName(), tap(R.id.currency_detail_redemption_layout, 4).getComponent().getClassName());
        assertNull(tap(R.id.currency_detail_redemption_layout, 5));
    }

    @Test
    public void purchase_movesTheBasketIntoTheEtf_andShowsInTheRecordsWithItsDetail() throws Exception {
        // Balances are read before and after through the same repository call, so their difference
        // isolates this purchase.
        BalanceQueryData before = balances();
        EtfPurchaseActivity purchase = Robolectric.buildActivity(EtfPurchaseActivity.class, tapPurchase(1)).setup().get();
        // Submitting waits until the limit text shows, which signals that the form's data has
        // loaded.
        until(() -> ((TextView) purchase.findViewById(R.id.etf_limit_tv)).length() > 0);
        ((EditText) purchase.findViewById(R.id.input_amount_et)).setText("100");
        purchase.findViewById(R.id.etf_submit_btn).performClick();
        // The form finishing is the signal that the server accepted the purchase.
        until(purchase::isFinishing);
        // 100 units: the coins of one unit times 100 leave, 100 less the 0.1 % fee arrive
        BalanceQueryData after = balances();
        // Each pair is a currency and its expected change. The basket figures work out to 0.0001
        // btc, 0.002 eth and 0.5 usdt per unit (0.01 / 100 and so on), and hb10 gains 100 - 0.1 =
        // 99.9.
        for (String[] moved : new String[][]{{"btc", "-0.01"}, {"eth", "-0.2"}, {"usdt", "-50"}, {"hb10", "99.9"}}) {
            // stripTrailingZeros and toPlainString make the difference compare as text whatever
            // scale the server returns, so -0.0100 matches -0.01.
            assertEquals(moved[0], moved[1], new BigDecimal(after.getAvailableBalance(moved[0]))
                    .subtract(new BigDecimal(before.getAvailableBalance(moved[0]))).stripTrailingZeros().toPlainString());
        }

        EtfCurrencyActivity asset = Robolectric.buildActivity(EtfCurrencyActivity.class, assetIntent()).setup().get();
        asset.findViewById(R.id.currency_detail_detail).performClick();
        // The records screen is reached the app's way: the intent queued by the detail tap is
        // handed to a new Robolectric activity.
        EtfCurrencyFinanceRecordActivity records = Robolectric.buildActivity(EtfCurrencyFinanceRecordActivity.class,
                shadowOf(asset).getNextStartedActivity()).setup().get();
        RecyclerView list = records.findViewById(R.id.currency_history_list);
        until(() -> list.getChildCount() > 0);
        // The first row is taken as this purchase, the only ETF movement this test's user has
        // made.
        list.getChildAt(0).performClick();
        EtfCurrencyHistoryDetailsActivity detail = Robolectric.buildActivity(EtfCurrencyHistoryDetailsActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        // Amount and fee match the purchase above: 100 units, and 0.1 % of 100, which is 0.1.
        assertEquals("100", ((TextView) detail.findViewById(R.id.etf_details_amount_tv)).getText().toString());
        assertEquals("0.1", ((TextView) detail.findViewById(R.id.etf_details_fee_tv)).getText().toString());
    }

    @Test
    public void redemption_beyondTheEtfBalance_isRefused_andMovesNothing() {
        BalanceQueryData before = balances();
        try {
            // The redemption goes straight through the API, bypassing the screen, and must be
            // refused; fail covers the case where the call returns normally.
            EtfApi.saveRedemption(RequestParams.create().put("etf_name", "hb10").put("amount", "100").getParams()).toBlocking().first();
            fail("redeemed without the units");
        } catch (APIStatusErrorException e) {
            // Only the status exception is caught, so any other error still fails the test.
            assertEquals("13403", e.getErrCode());
        }
        // Checking the basket coins as well as hb10 shows that the refused request moved nothing
        // in either direction.
        for (String currency : new String[]{"hb10", "btc", "eth", "usdt"}) {
            assertEquals(currency, before.getAvailableBalance(currency), balances().getAvailableBalance(currency));
        }
    }

    /** The ETF's row on the balances tab opens its asset screen, whose trade button opens the form on its pair. */
    @Test
    public void balanceRow_opensTheAssetScreen_whoseTradeButtonOpensTheFormOnThePair() throws Exception {
        // the pairs that the home tab, shown first in the app, has loaded by then
        SymbolHelper.fetchSymbols(false).toBlocking().single();
        HuobiMainActivity main = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.balanceKey)).setup().get();
        RecyclerView list = main.findViewById(R.id.asset_detail);
        until(() -> list.getChildCount() > 0);
        // the rows below the screen's end come up as the user scrolls down
        for (int i = 0; row(list, "HB10") == null && i < list.getAdapter().getItemCount(); i++) {
            // Each round scrolls one position and idles the main looper so the adapter binds newly
            // shown rows before row looks again. The loop stops once HB10 appears or every
            // position has been tried.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        row(list, "HB10").performClick();
        EtfCurrencyActivity asset = Robolectric.buildActivity(EtfCurrencyActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        asset.findViewById(R.id.currency_detail_trade).performClick();
        Intent trade = shadowOf(asset).getNextStartedActivity();
        assertEquals(TabKeys.proKey, trade.getAction());
        assertEquals("hb10usdt", trade.getStringExtra("symbolId"));
    }

    /**
     * Matches only rows currently attached to the list, by exact name text, and returns null when
     * none match; rows not yet bound are not seen.
     */
    private static View row(RecyclerView list, String currency) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.item_balance_currency_name);
            if (currency.contentEquals(name.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static BalanceQueryData balances() {
        return AccountBalanceRepository.getInstance().getBalance(TradeType.PRO, false).toBlocking().first();
    }

    private static Intent assetIntent() {
        // The asset screen gets fixed info: hb10 on the PRO side with 1.5 available and 0.25 on
        // orders.
        BalanceDetailInfo info = new BalanceDetailInfo();
        info.setCurrency("hb10");
        info.setTradeType(TradeType.PRO);
        info.setAvailableAble("1.5");
        info.setOnOrders("0.25");
        return new Intent(RuntimeEnvironment.getApplication(), EtfCurrencyActivity.class)
                .putExtra("currency_detail_info", info);
    }

    private Intent tapPurchase(int status) throws Exception {
        return tap(R.id.currency_detail_purchase_layout, status);
    }

    private Intent tap(int layout, int status) throws Exception {
        // The status goes into the server's seed before the screen opens, so the screen's status
        // request sees it.
        server.seed.getJSONObject("etf").put("etf_status", status);
        EtfCurrencyActivity activity = Robolectric.buildActivity(EtfCurrencyActivity.class, assetIntent()).setup().get();
        activity.findViewById(layout).performClick();
        Intent next = null;
        // Polls up to 50 times, each round sleeping 100 ms of real time and idling the main looper
        // 100 ms, so a blocked tap returns null after about five seconds.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** The records screen brings each further page of twenty as the user pulls for more. */
    @Test
    public void records_pullingForMore_bringsEveryFurtherPage() throws Exception {
        // 45 purchases fill three pages of twenty: 20, then 40, then the last 5 for 45.
        for (int i = 0; i < 45; i++) {
            EtfApi.savePurchase(RequestParams.create().put("etf_name", "hb10").put("amount", "100").getParams()).toBlocking().first();
        }
        EtfCurrencyActivity asset = Robolectric.buildActivity(EtfCurrencyActivity.class, assetIntent()).setup().get();
        asset.findViewById(R.id.currency_detail_detail).performClick();
        EtfCurrencyFinanceRecordActivity records = Robolectric.buildActivity(EtfCurrencyFinanceRecordActivity.class,
                shadowOf(asset).getNextStartedActivity()).setup().get();
        RecyclerView list = records.findViewById(R.id.currency_history_list);
        until(() -> list.getAdapter().getItemCount() == 20);
        // autoLoadMore triggers the refresh layout's load-more as a user pull would; each call
        // must add one page.
        records.getRefreshLayout().autoLoadMore();
        until(() -> list.getAdapter().getItemCount() == 40);
        records.getRefreshLayout().autoLoadMore();
        until(() -> list.getAdapter().getItemCount() == 45);
    }
}
