package com.renbetec.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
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

    @Test
    public void eachTabShowsItsOwnPage() throws Exception {
        FinanceServer.signIn("tabs-user");
        // the margin switch as the home tab loads it (IndexPresenter); OTC is on
        AppConfigUtil.setLegalEnabled(AppConfigUtil.fetchExchangeInfo(false).toBlocking().single().isMarginEnable());
        ActivityController<TotalBalanceActivity> screen = Robolectric.buildActivity(TotalBalanceActivity.class).setup();
        TotalBalanceActivity activity = screen.get();
        ViewPager pages = activity.findViewById(R.id.total_balance_viewpager);
        // scrolled up, the toolbar shows the tabs
        ((AppBarLayout) activity.findViewById(R.id.total_balance_appbar_layout)).setExpanded(false, false);
        assertTrue(FinanceServer.await(() -> activity.findViewById(R.id.total_balance_toolbar_margin).getWidth() > 0));
        assertEquals(View.GONE, activity.findViewById(R.id.total_balance_toolbar_hadax).getVisibility());

        // pages: margin, exchange, OTC; with margin and OTC on, a page's position is the type of account it loads
        int[] tabs = {R.id.total_balance_toolbar_margin, R.id.total_balance_toolbar_legal, R.id.total_balance_toolbar_exchange};
        int[] page = {0, 2, 1};
        String[] titles = {"Margin", "OTC", "Exchange"};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = activity.findViewById(tabs[i]);
            assertTrue(titles[i], tab.isShown() && tab.getText().toString().equals(titles[i]));
            tab.performClick();
            assertEquals(titles[i], page[i], pages.getCurrentItem());
            assertEquals(titles[i], page[i], activity.getCurrentTab());
        }
        screen.pause().stop().destroy();
    }
}
