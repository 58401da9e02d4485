package com.renbetec.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.market.MarketTests;
import com.renbetec.server.StubServer;
import com.renbetec.trade.ui.TradeMarginFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The margin tab shows the margin form; a user who has not agreed gets the agreement first. The form
 * shows the pair's margin balances and risk rate as the server gives them, and the liquidation
 * banner while the server liquidates the account.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeMarginFragmentTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SignedIn.signOut();
        server.stop();
    }

    @Test
    public void marginTab_asksForTheAgreement_andRecordsIt() throws Exception {
        ActivityController<HuobiMainActivity> controller = Robolectric.buildActivity(HuobiMainActivity.class,
                new Intent(TabKeys.homeKey)).setup();
        SignedIn.user(server);
        SignedIn.settle();
        // the home tab loads the margin pairs, and the margin tab shows
        MarketTests.until(() -> controller.get().findViewById(R.id.main_margin_tab).isShown());
        controller.newIntent(new Intent(TabKeys.marginKey));
        SignedIn.settle();
        // as when the login screen that covered it closes
        controller.pause().resume();
        SignedIn.settle();
        Fragment margin = null;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TradeMarginFragment) {
                margin = fragment;
            }
        }
        assertNotNull(margin);
        Dialog agreement = ShadowDialog.getLatestDialog();
        // the button waits for the tick
        assertFalse(agreement.findViewById(R.id.dialog_margin_btn).isEnabled());
        agreement.findViewById(R.id.marin_dialog_checkbox).performClick();
        agreement.findViewById(R.id.dialog_margin_btn).performClick();
        SignedIn.settle();
        assertEquals("1", UserCenterRemoteDataSource.getInstance().requestLicenseState("MARGIN", true).toBlocking().single().getState());
    }

    /**
     * The pair's margin account holds quote (usdt) and owes a loan of it; the app starts on its home
     * tab (which learns that margin is on) and the margin tab opens on the first margin pair.
     */
    private String user;

    private TradeMarginFragment open(String usdt, String loan) throws Exception {
        ActivityController<HuobiMainActivity> controller = Robolectric.buildActivity(HuobiMainActivity.class).setup();
        user = SignedIn.user(server);
        server.ledger.add(user, "btcusdt", "usdt", "trade", new BigDecimal(usdt));
        server.ledger.add(user, "btcusdt", "usdt", "loan", new BigDecimal(loan).negate());
        server.ledger.add(user, "btcusdt", "btc", "trade", new BigDecimal("0.5"));
        Map<String, String> agree = new HashMap<>();
        agree.put("type", "MARGIN");
        UserCenterRemoteDataSource.getInstance().requestLicenseAgree(agree).toBlocking().single();
        SignedIn.settle();
        // the tab shows, and opens on the first margin pair, once the home tab has loaded them
        MarketTests.until(() -> controller.get().findViewById(R.id.main_margin_tab).isShown());
        controller.get().findViewById(R.id.main_margin_tab).performClick();
        controller.newIntent(shadowOf(controller.get()).getNextStartedActivity());
        SignedIn.settle();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TradeMarginFragment) {
                return (TradeMarginFragment) fragment;
            }
        }
        throw new AssertionError("no margin form");
    }

    private static String text(TradeMarginFragment form, int id) {
        return String.valueOf(((TextView) form.getView().findViewById(id)).getText());
    }

    @Test
    public void form_showsTheMarginBalancesAndRiskRate() throws Exception {
        TradeMarginFragment form = open("300", "200");
        MarketTests.until(() -> text(form, R.id.margin_risk_rate_status_tv).contains("%"));
        assertEquals(300, Double.parseDouble(text(form, R.id.quote_balance_tv)), 0);
        assertEquals(0.5, Double.parseDouble(text(form, R.id.base_balance_tv)), 0);
        // (300 usdt + 0.5 btc) over a 200 usdt loan
        double risk = (300 + 0.5 * server.market.symbol("btcusdt").close) / 200 * 100;
        String shown = text(form, R.id.margin_risk_rate_status_tv);
        assertEquals(shown, risk, Double.parseDouble(shown.replaceAll("[^0-9.]", "")), risk * 0.01);
        assertEquals(View.GONE, form.getView().findViewById(R.id.liquidating_instruction_ll).getVisibility());
    }

    @Test
    public void anAccountUnderLiquidation_showsTheBanner() throws Exception {
        TradeMarginFragment form = open("10", "10000");
        MarketTests.until(() -> form.getView().findViewById(R.id.liquidating_instruction_ll).getVisibility() == View.VISIBLE);
        // the liquidation price p: 0.5 btc x p + 10 usdt = 1.1 x 10000 usdt loaned
        assertEquals(21980, Double.parseDouble(text(form, R.id.fl_price_tv)), 0.01);
    }

    @Test
    public void limitBuy_freezesInThePairsMarginAccount() throws Exception {
        TradeMarginFragment form = open("300", "200");
        ((com.renbetec.view.TradePriceEditext) form.getView().findViewById(R.id.limit_input_price)).getEditText().setText("100");
        ((com.renbetec.view.TradeAmountEditext) form.getView().findViewById(R.id.layout_input_amount)).getEditText().setText("2");
        form.getView().findViewById(R.id.btn_trade_confirm).performClick();
        SignedIn.settle();
        assertEquals(0, new BigDecimal("200").compareTo(server.ledger.get(user, "btcusdt", "usdt", "frozen")));
        assertEquals(0, BigDecimal.ZERO.compareTo(server.ledger.get(user, "spot", "usdt", "frozen")));
    }
}
