package com.renbetec.market;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.server.StubServer;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.presenter.TradePresenter;
import com.renbetec.trade.ui.TradeSpotFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The k-line detail's buy and sell open the trade tab on that side (its own class: the screens
 * that MarketInfoActivityTest leaves behind keep the main thread busy with their pushes).
 */
@RunWith(RobolectricTestRunner.class)
public class KlineTradeSideTest {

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

    /** Sell opens the trade tab on its sell side; buy, with the form already shown, takes it back. */
    @Test
    public void sellAndBuy_openTheSpotFormOnThatSide() {
        AccountHelper.getInstance().clearLoginInfo();
        SymbolHelper.fetchSymbols(false).toBlocking().first();
        MarketInfoActivity activity = Robolectric.buildActivity(MarketInfoActivity.class,
                MarketTests.opened("btcusdt", false, TradeType.PRO)).setup().get();

        activity.findViewById(R.id.market_sell).performClick();
        ActivityController<HuobiMainActivity> main = Robolectric.buildActivity(HuobiMainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        TradePresenter<?> form = (TradePresenter<?>) ((TradeSpotFragment) main.get().getSupportFragmentManager()
                .findFragmentByTag(TabKeys.proKey)).getPresenter();
        assertFalse(form.isBuySide());

        activity.findViewById(R.id.market_buy).performClick();
        main.newIntent(shadowOf(activity).getNextStartedActivity());
        assertTrue(form.isBuySide());
    }
}
