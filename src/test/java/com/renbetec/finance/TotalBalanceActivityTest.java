package com.renbetec.finance;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renbetec.finance.ui.TotalBalanceActivity;
import com.renbetec.trade.asset.AccountBalanceRepository;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;

/** The total balance screen (/account/balance) against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class TotalBalanceActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FinanceServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        FinanceServer.stop();
    }

    @Test
    public void exchangeTab_listsTheSeededCoin() throws Exception {
        FinanceServer.signIn("balance-user");
        FinanceServer.server.ledger.add("balance-user", "spot", "ltc", "trade", new BigDecimal("3.25"));
        // nothing in the app empties its balance cache between users; an earlier class's user may have filled it
        AccountBalanceRepository.getInstance().clearCache();
        ActivityController<TotalBalanceActivity> screen = Robolectric.buildActivity(TotalBalanceActivity.class).setup();
        View root = screen.get().getWindow().getDecorView();
        assertTrue(FinanceJobsTest.texts(root), FinanceServer.await(() -> FinanceJobsTest.texts(root).contains("LTC")));
        screen.pause().stop().destroy();
    }
}
