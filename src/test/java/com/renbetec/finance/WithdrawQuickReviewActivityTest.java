/*
 * Creates a quick withdrawal straight through the app's FinanceService, sending the SMS AuthData
 * that FinanceServer.smsCodes gets, and opens the review screen with the returned id. A typed id
 * containing a hyphen leaves the screen open and the withdrawal "submitted" at the server; " ab12C
 * ", spaces included, passes, finishes the screen and moves the withdrawal to "reviewed". Both
 * states are read back with queryAllFinances.
 */
package com.renbetec.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renbetec.R;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.ui.WithdrawQuickReviewActivity;
import com.renbetec.network.RequestParams;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The review screen a quick withdrawal opens: the id must be 5 to 20 letters or digits, and a
 * valid one moves the withdrawal on at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawQuickReviewActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FinanceServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        FinanceServer.stop();
    }

    @Test
    public void reviewId_isChecked_andAValidOneIsSubmitted() throws Exception {
        FinanceServer.signIn("review-user");
        FinanceService service = FinanceServer.finance();
        Map<String, Object> body = RequestParams.create().put("currency", "eth").put("amount", "1")
                .put("fee", "0.01").put("address", "eth-address").put("fast-type", "1").getParams();
        // The SMS codes and the body go through FinanceServer.call, which blocks until the status
        // transformer yields the data, here the new withdrawal's id.
        String id = FinanceServer.call(service.createWithdraw(FinanceServer.smsCodes("review-user"), body));

        WithdrawQuickReviewActivity activity = Robolectric.buildActivity(WithdrawQuickReviewActivity.class,
                new Intent().putExtra("WITHDRAW_ADDRESS_ID", id)).setup().get();
        EditText idEdit = activity.findViewById(R.id.et_quick_id);
        idEdit.setText("ab-12");
        activity.findViewById(R.id.btn_action).performClick();
        // One idle runs the click's posted main-looper work, so a refusal has already happened
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // get(0) is this withdrawal, since the newly added user has made no other eth withdrawal.
        assertEquals("submitted", FinanceServer.call(service.queryAllFinances(
                RequestParams.create().put("currency", "eth").getParams())).get(0).getState());

        idEdit.setText(" ab12C ");
        activity.findViewById(R.id.btn_action).performClick();
        // Sleeps 50 ms then idles, up to 100 rounds or about 5 s, for the server's reply to finish
        // the screen.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals("reviewed", FinanceServer.call(service.queryAllFinances(
                RequestParams.create().put("currency", "eth").getParams())).get(0).getState());
    }
}
