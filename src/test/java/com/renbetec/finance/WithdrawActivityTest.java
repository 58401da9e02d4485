/*
 * Drives the withdraw screen under Robolectric against the stub server that FinanceServer starts
 * once for the class and stops after it. Each test signs in its own user, opens the screen through
 * open(), which waits until the available balance shows the expected figure, fills the address,
 * amount and fee fields, and calls submit(), which taps the withdraw button, waits for the
 * security sheet, asks for an SMS code and types the code the server recorded. Results are read
 * from the server's ledger (frozen or trade amounts) or from the latest toast, polled with
 * FinanceServer.await, which idles the main looper between checks for about 5 s at most.
 */
package com.renbetec.finance;

import static com.renbetec.activity.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.finance.ui.WithdrawActivity;
import com.renbetec.trade.bean.TradeType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The withdraw screen, opened as the coin detail opens it, sends a withdrawal through the security sheet. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FinanceServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        FinanceServer.stop();
    }


    /** The withdraw screen of the currency once the balance (available) has loaded. */
    private static ActivityController<WithdrawActivity> open(String currency, String available) throws InterruptedException {
        // The intent carries the currency code and TradeType.PRO under the keys the screen reads;
        // setup() takes the activity through create, start and resume before the balance has
        // arrived.
        ActivityController<WithdrawActivity> screen = Robolectric.buildActivity(WithdrawActivity.class, new Intent()
                .putExtra("CURRENCY", currency).putExtra("TradeType", TradeType.PRO)).setup();
        View root = screen.get().getWindow().getDecorView();
        TextView shown = screen.get().findViewById(R.id.tv_available);
        // The check is a substring match, so "2" passes on any text containing it, such as
        // "2.00000000"; on failure the message lists the window's texts from
        // FinanceJobsTest.texts.
        assertTrue(FinanceJobsTest.texts(root), FinanceServer.await(() -> shown.getText().toString().contains(available)));
        return screen;
    }

    /** The withdraw button, then the security sheet with the SMS code sent to the user. */
    private static void submit(WithdrawActivity activity, String user) throws InterruptedException {
        // The sheet is a DialogFragment added under the tag "BottomMenuFragment", so it is looked
        // up in the activity's fragment manager once it exists.
        tap(activity.findViewById(R.id.btn_action));
        assertTrue(FinanceJobsTest.texts(activity.getWindow().getDecorView()),
                FinanceServer.await(() -> activity.getFragmentManager().findFragmentByTag("BottomMenuFragment") != null));
        DialogFragment sheet = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        // The send button is tapped only once laid out; this wait is not asserted, so a sheet that
        // never lays out fails at the code check below instead.
        FinanceServer.await(() -> sheet.getView().findViewById(R.id.tv_sms_send).getWidth() > 0);
        tap(sheet.getView().findViewById(R.id.tv_sms_send));
        // A code exists only after the server has handled the send request; the same lookup then
        // supplies the text typed into the input.
        assertTrue(FinanceServer.await(() -> FinanceServer.server.user.codeFor("VERIFY_SETTING_POLICY", user) != null));
        ((TextView) sheet.getView().findViewById(R.id.et_sms_input)).setText(FinanceServer.server.user.codeFor("VERIFY_SETTING_POLICY", user));
        // The sheet's own action button submits the withdrawal with the typed code.
        tap(sheet.getView().findViewById(R.id.btn_action));
    }

    @Test
    public void withdrawal_freezesAmountAndFee() throws Exception {
        // Each test signs in a different user, so the ledger rows it checks are not touched by the
        // class's other tests.
        FinanceServer.signIn("withdraw-screen");
        // Nothing is added to the ledger here, so the awaited "2" is the btc the server holds for
        // this newly added user.
        ActivityController<WithdrawActivity> screen = open("btc", "2");
        WithdrawActivity activity = screen.get();
        View root = activity.getWindow().getDecorView();
        ((TextView) activity.findViewById(R.id.withdraw_address_edit_amount)).setText("1WithdrawTo");
        ((TextView) activity.findViewById(R.id.withdraw_edit_amount)).setText("0.5");
        ((TextView) activity.findViewById(R.id.withdraw_fee_edit)).setText("0.001");
        submit(activity, "withdraw-screen");
        // the ledger is read under the app's pro token (the app may have fetched a new one for the same user)
        assertTrue(FinanceJobsTest.texts(root), FinanceServer.await(() -> new BigDecimal("0.5").compareTo(
                FinanceServer.server.ledger.get(AccountHelper.getInstance().getProToken(), "spot", "btc", "frozen")) == 0));
        screen.pause().stop().destroy();
    }

    @Test
    public void amountBelowTheChainsMinimum_isRefusedWithItsMessage_theMinimumItselfIsTaken() throws Exception {
        FinanceServer.signIn("withdraw-min");
        ActivityController<WithdrawActivity> screen = open("usdt", "10000");
        WithdrawActivity activity = screen.get();
        ((TextView) activity.findViewById(R.id.withdraw_address_edit_amount)).setText("1WithdrawTo");
        ((TextView) activity.findViewById(R.id.withdraw_edit_amount)).setText("0.005");
        ((TextView) activity.findViewById(R.id.withdraw_fee_edit)).setText("0.001");
        // 0.005 is under the chain's minimum of 0.01, so the server refuses it and the toast
        // carries that minimum.
        submit(activity, "withdraw-min");
        assertTrue(FinanceServer.await(() -> ShadowToast.getLatestToast() != null && FinanceJobsTest.texts(ShadowToast.getLatestToast()
                .getView()).contains("The amount is below the minimum withdrawal of 0.01")));
        // A refused withdrawal moves nothing: the 10000 usdt stays in "trade".
        assertEquals(0, new BigDecimal("10000").compareTo(FinanceServer.server.ledger.get("withdraw-min", "spot", "usdt", "trade")));
        // the form's "Minimum 0.01" typed: the server is sent 0.009 and the fee
        ((TextView) activity.findViewById(R.id.withdraw_edit_amount)).setText("0.01");
        ((TextView) activity.findViewById(R.id.withdraw_fee_edit)).setText("0.001");
        submit(activity, "withdraw-min");
        // Frozen covers what is sent: 0.009 plus the 0.001 fee makes 0.01.
        assertTrue(FinanceServer.await(() -> new BigDecimal("0.01").compareTo(
                FinanceServer.server.ledger.get("withdraw-min", "spot", "usdt", "frozen")) == 0));
        screen.pause().stop().destroy();
    }

    @Test
    public void eosChainChip_showsTheChainsWithdrawInfo() throws Exception {
        FinanceServer.signIn("withdraw-eos");
        // The 10 added usdt is in the ledger before the screen opens, so the balance it loads
        // includes it.
        FinanceServer.server.ledger.add("withdraw-eos", "spot", "usdt", "trade", BigDecimal.TEN);
        ActivityController<WithdrawActivity> screen = open("usdt", "10");
        WithdrawActivity activity = screen.get();
        // The chip row labelled "EOS" is found inside deposit_chain_list by FinanceJobsTest.row
        // and tapped to choose that chain.
        tap(FinanceJobsTest.row(activity.findViewById(R.id.deposit_chain_list), "EOS"));
        TextView desc = activity.findViewById(R.id.tv_withdraw_desc);
        assertTrue(FinanceJobsTest.texts(activity.getWindow().getDecorView()),
                FinanceServer.await(() -> desc.getText().toString().contains("EOS chain")));
        assertTrue(desc.isShown());
        screen.pause().stop().destroy();
    }

    @Test
    public void proportionFeeCappedByItsMaximum_isAcceptedAtTheMaximum() throws Exception {
        FinanceServer.signIn("withdraw-capped");
        FinanceServer.server.ledger.add("withdraw-capped", "spot", "eth", "trade", BigDecimal.TEN);
        // The awaited "30" is the user's eth after the 10 added above.
        ActivityController<WithdrawActivity> screen = open("eth", "30");
        WithdrawActivity activity = screen.get();
        ((TextView) activity.findViewById(R.id.withdraw_address_edit_amount)).setText("0xWithdrawTo");
        // 28 x 0.002 is 0.056, over the maximum of 0.05
        ((TextView) activity.findViewById(R.id.withdraw_edit_amount)).setText("28");
        // The fee field was not typed; the screen filled it from the amount, and compareTo accepts
        // 0.05 at any scale.
        assertEquals(0, new BigDecimal("0.05").compareTo(new BigDecimal(((TextView) activity.findViewById(R.id.withdraw_fee_edit)).getText().toString())));
        submit(activity, "withdraw-capped");
        // The frozen eth is checked against the 28 typed as the amount.
        assertTrue(FinanceJobsTest.texts(activity.getWindow().getDecorView()), FinanceServer.await(() -> new BigDecimal("28").compareTo(
                FinanceServer.server.ledger.get("withdraw-capped", "spot", "eth", "frozen")) == 0));
        screen.pause().stop().destroy();
    }
}
