package com.renbetec.etf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.renbetec.market.MarketTests.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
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
        MarketTests.signIn(server, "etf" + System.nanoTime() + "@example.com");
    }

    @After
    public void signOut() {
        AccountHelper.getInstance().clearLoginInfo();
    }

    @Test
    public void purchaseAndRedemptionTaps_openTheirScreens_unlessTheStatusStopsThem() throws Exception {
        assertEquals(EtfPurchaseActivity.class.getName(), tapPurchase(1).getComponent().getClassName());
        assertNull(tapPurchase(4));
        // 4 stops purchases only, 5 redemptions only
        assertEquals(EtfRedemptionActivity.class.getName(), tap(R.id.currency_detail_redemption_layout, 4).getComponent().getClassName());
        assertNull(tap(R.id.currency_detail_redemption_layout, 5));
    }

    @Test
    public void purchase_isSaved_andShowsInTheRecordsWithItsDetail() throws Exception {
        EtfPurchaseActivity purchase = Robolectric.buildActivity(EtfPurchaseActivity.class, tapPurchase(1)).setup().get();
        until(() -> ((TextView) purchase.findViewById(R.id.etf_limit_tv)).length() > 0);
        ((EditText) purchase.findViewById(R.id.input_amount_et)).setText("100");
        purchase.findViewById(R.id.etf_submit_btn).performClick();
        until(purchase::isFinishing);

        EtfCurrencyActivity asset = Robolectric.buildActivity(EtfCurrencyActivity.class, assetIntent()).setup().get();
        asset.findViewById(R.id.currency_detail_detail).performClick();
        EtfCurrencyFinanceRecordActivity records = Robolectric.buildActivity(EtfCurrencyFinanceRecordActivity.class,
                shadowOf(asset).getNextStartedActivity()).setup().get();
        RecyclerView list = records.findViewById(R.id.currency_history_list);
        until(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        EtfCurrencyHistoryDetailsActivity detail = Robolectric.buildActivity(EtfCurrencyHistoryDetailsActivity.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals("100", ((TextView) detail.findViewById(R.id.etf_details_amount_tv)).getText().toString());
    }

    private static Intent assetIntent() {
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
        server.seed.getJSONObject("etf").put("etf_status", status);
        EtfCurrencyActivity activity = Robolectric.buildActivity(EtfCurrencyActivity.class, assetIntent()).setup().get();
        activity.findViewById(layout).performClick();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
