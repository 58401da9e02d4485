package com.renbetec.etf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renbetec.R;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.server.StubServer;
import com.renbetec.trade.bean.TradeType;

import org.junit.AfterClass;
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
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("api.host");
        server.stop();
    }

    @Test
    public void purchaseTap_opensPurchase_unlessTheStatusStopsIt() throws Exception {
        assertEquals(EtfPurchaseActivity.class.getName(), tapPurchase(1).getComponent().getClassName());
        assertNull(tapPurchase(4));
    }

    private Intent tapPurchase(int status) throws Exception {
        server.seed.getJSONObject("etf").put("etf_status", status);
        BalanceDetailInfo info = new BalanceDetailInfo();
        info.setCurrency("hb10");
        info.setTradeType(TradeType.PRO);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EtfCurrencyActivity.class)
                .putExtra("currency_detail_info", info);
        EtfCurrencyActivity activity = Robolectric.buildActivity(EtfCurrencyActivity.class, intent).setup().get();
        activity.findViewById(R.id.currency_detail_purchase_layout).performClick();
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }
}
