package com.renbetec.finance;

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

    @Test
    public void withdrawal_freezesAmountAndFee() throws Exception {
        FinanceServer.signIn("withdraw-screen");
        ActivityController<WithdrawActivity> screen = Robolectric.buildActivity(WithdrawActivity.class, new Intent()
                .putExtra("CURRENCY", "btc").putExtra("TradeType", TradeType.PRO)).setup();
        WithdrawActivity activity = screen.get();
        View root = activity.getWindow().getDecorView();
        TextView available = activity.findViewById(R.id.tv_available);
        assertTrue(FinanceJobsTest.texts(root), FinanceServer.await(() -> available.getText().toString().contains("2")));
        ((TextView) activity.findViewById(R.id.withdraw_address_edit_amount)).setText("1WithdrawTo");
        ((TextView) activity.findViewById(R.id.withdraw_edit_amount)).setText("0.5");
        ((TextView) activity.findViewById(R.id.withdraw_fee_edit)).setText("0.001");
        activity.findViewById(R.id.btn_action).performClick();
        assertTrue(FinanceJobsTest.texts(root), FinanceServer.await(() -> activity.getFragmentManager().findFragmentByTag("BottomMenuFragment") != null));
        DialogFragment sheet = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BottomMenuFragment");
        sheet.getView().findViewById(R.id.tv_sms_send).performClick();
        assertTrue(FinanceServer.await(() -> FinanceServer.server.user.codeFor("VERIFY_SETTING_POLICY", "withdraw-screen") != null));
        ((TextView) sheet.getView().findViewById(R.id.et_sms_input)).setText(
                FinanceServer.server.user.codeFor("VERIFY_SETTING_POLICY", "withdraw-screen"));
        sheet.getView().findViewById(R.id.btn_action).performClick();
        // the ledger is read under the app's pro token (the app may have fetched a new one for the same user)
        assertTrue(FinanceJobsTest.texts(root), FinanceServer.await(() -> new BigDecimal("0.5").compareTo(
                FinanceServer.server.ledger.get(AccountHelper.getInstance().getProToken(), "spot", "btc", "frozen")) == 0));
        screen.pause().stop().destroy();
    }
}
