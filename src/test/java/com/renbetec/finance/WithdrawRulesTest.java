/*
 * Drives WithdrawActivity under Robolectric against a local FinanceServer that is started once for
 * the whole class and stopped after it. Each test signs a server-side user in, opens the activity
 * for one currency with the PRO trade type, and waits until the fee field has been filled. It then
 * types into the amount, address and fee fields. Finally it reads back the fee, the receive
 * amount, the submit button's enabled state and what a click opens.
 */
package com.renbetec.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.finance.ui.WithdrawActivity;
import com.renbetec.trade.bean.TradeType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;

/**
 * The withdraw form's rules with the fees the server names per currency: a proportional fee is
 * clamped to its bounds and the receive amount is what is left; a range fee is editable from its
 * default; submitting needs amount, address and fee, and an amount over the day's limit opens the
 * limits dialog instead of the security sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawRulesTest {

    /**
     * One server is shared by both tests, so any state it keeps for a signed-in user lasts until
     * stopServer.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        FinanceServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        FinanceServer.stop();
    }

    /**
     * Signs in before the activity is built, so the activity's first requests go out as that user.
     * The two tests differ only in the user and the currency they pass here.
     */
    private static WithdrawActivity open(String user, String currency) throws InterruptedException {
        FinanceServer.signIn(user);
        WithdrawActivity activity = Robolectric.buildActivity(WithdrawActivity.class, new Intent()
                .putExtra("CURRENCY", currency).putExtra("TradeType", TradeType.PRO)).setup().get();
        TextView fee = activity.findViewById(R.id.withdraw_fee_edit);
        // The wait's result is asserted, so a fee that never arrives fails here and not in a later
        // parse of empty text.
        assertTrue(FinanceServer.await(() -> fee.getText().length() > 0));
        return activity;
    }

    /**
     * Parses the field's text as a BigDecimal, so empty or non-numeric text throws
     * NumberFormatException.
     */
    private static BigDecimal number(WithdrawActivity activity, int id) {
        return new BigDecimal(((TextView) activity.findViewById(id)).getText().toString());
    }

    private static void assertFee(WithdrawActivity activity, String amount, String fee, String receive) {
        ((TextView) activity.findViewById(R.id.withdraw_edit_amount)).setText(amount);
        // compareTo is used instead of equals, so a shown "0.010" still matches an expected "0.01"
        // despite the different scale.
        assertEquals(0, new BigDecimal(fee).compareTo(number(activity, R.id.withdraw_fee_edit)));
        assertEquals(0, new BigDecimal(receive).compareTo(number(activity, R.id.tv_receive_amount)));
    }

    @Test
    public void proportionalFee_isClampedToItsBounds_andTheRestIsReceived() throws Exception {
        WithdrawActivity activity = open("proportion-user", "eth");
        // The proportional fee is computed, not typed, so its field stays disabled.
        assertFalse(activity.findViewById(R.id.withdraw_fee_edit).isEnabled());
        assertFee(activity, "1", "0.01", "0.99");
        assertFee(activity, "10", "0.02", "9.98");
        assertFee(activity, "100", "0.05", "99.95");
        // Amount 0.005 is below the 0.01 fee it is charged, and the receive amount shows 0 rather
        // than -0.005.
        assertFee(activity, "0.005", "0.01", "0");
    }

    @Test
    public void rangeFee_isEditable_submitNeedsItsFields_andTheDayLimitStopsIt() throws Exception {
        WithdrawActivity activity = open("range-user", "ltc");
        TextView fee = activity.findViewById(R.id.withdraw_fee_edit);
        assertTrue(fee.isEnabled());
        // The range fee starts at its default, 0.005, in an enabled field.
        assertEquals(0, new BigDecimal("0.005").compareTo(new BigDecimal(fee.getText().toString())));
        // With no amount and no address yet, submitting is not allowed.
        assertFalse(activity.findViewById(R.id.btn_action).isEnabled());
        ((TextView) activity.findViewById(R.id.withdraw_edit_amount)).setText("150");
        ((TextView) activity.findViewById(R.id.withdraw_address_edit_amount)).setText("LtcAddress");
        assertTrue(activity.findViewById(R.id.btn_action).isEnabled());
        // Clearing the fee disables submit again, so the fee is required like the other two
        // fields.
        fee.setText("");
        assertFalse(activity.findViewById(R.id.btn_action).isEnabled());
        fee.setText("0.002");
        // The receive amount follows the edited fee: 150 - 0.002 = 149.998.
        assertEquals(0, new BigDecimal("149.998").compareTo(number(activity, R.id.tv_receive_amount)));

        activity.findViewById(R.id.btn_action).performClick();
        // An amount of 150 exceeds the day's limit here, so the click shows the limits dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof WithdrawActivity.WithdrawLimitDialog);
        // The security sheet, the fragment tagged "BottomMenuFragment", is not added.
        assertTrue(activity.getFragmentManager().findFragmentByTag("BottomMenuFragment") == null);
    }
}
