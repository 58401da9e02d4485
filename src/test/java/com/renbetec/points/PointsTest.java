/*
 * Robolectric tests for the points screens against a StubServer that the class starts and points
 * api.host at. Each test signs in a new user with SignIn.user, opens the screens in sequence from
 * the intents they start, and waits on their text with SignIn.await, because the data arrives from
 * other threads. A transfer is checked in the server's order list, where the newest order is last.
 * The @After hook clears the login, and the server, with its users and orders, lives for the whole
 * class.
 */
package com.renbetec.points;

import static com.renbetec.login.SignIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.SignIn;
import com.renbetec.points.activity.MyPointsActivity;
import com.renbetec.points.activity.MyTransferActivity;
import com.renbetec.points.activity.PointsTransferActivity;
import com.renbetec.points.activity.TransferToMeActivity;
import com.renbetec.server.StubServer;
import com.renbetec.server.UserArea;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My points with the points held and those waiting in a transfer, and a transfer from the points
 * screen: checked before it is sent, placed on the server, and seen by its receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Opens my points, waits for its available figure, and taps transfer. It checks that the
     * started intent targets the transfer screen and builds that screen from the same intent. It
     * requires the signed-in user to hold 1000 points, since it waits for the balance to read
     * exactly that.
     */
    private static PointsTransferActivity openTransfer() {
        MyPointsActivity points = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        TextView available = points.findViewById(R.id.my_points_avaliable_tv);
        await(() -> available.getText().length() > 0);
        points.findViewById(R.id.my_points_transfer_btn).performClick();
        Intent transfer = shadowOf(points).getNextStartedActivity();
        assertEquals(PointsTransferActivity.class.getName(), transfer.getComponent().getClassName());
        PointsTransferActivity activity = Robolectric.buildActivity(PointsTransferActivity.class, transfer).setup().get();
        TextView balance = activity.findViewById(R.id.points_transfer_balance);
        await(() -> "1000".equals(balance.getText().toString()));
        return activity;
    }

    /**
     * Fills all three fields and submits, without waiting for any answer.
     */
    private static void fill(PointsTransferActivity transfer, String account, String points, String price) {
        ((EditText) transfer.findViewById(R.id.points_transfer_account)).setText(account);
        ((EditText) transfer.findViewById(R.id.points_transfer_points)).setText(points);
        ((EditText) transfer.findViewById(R.id.points_transfer_price)).setText(price);
        transfer.findViewById(R.id.points_transfer_submit).performClick();
    }

    /** No login is left to the tests that follow in this process. */
    @After
    public void logOut() {
        AccountHelper.getInstance().clearLoginInfo();
    }

    @Test
    public void transfer_fromMyPoints_isPlacedForTheReceiver() {
        // The receiver only exists on the server. The sender is signed in through SignIn.user, so
        // the transfer goes out under the sender's session.
        UserArea.User receiver = server.user.addUser("receiver@example.com", Md5Utils.md5WithMotoSalt("x"), 0);
        UserArea.User sender = SignIn.user(server, "sender@example.com");
        PointsTransferActivity transfer = openTransfer();

        fill(transfer, "receiver@example.com", "300", "0.05");
        // The transfer screen finishing is the sign that the server accepted the transfer.
        await(transfer::isFinishing);

        Intent mine = shadowOf(transfer).getNextStartedActivity();
        assertEquals(MyTransferActivity.class.getName(), mine.getComponent().getClassName());
        // The newest order is the last one in the server's list.
        UserArea.Order order = server.user.orders.get(server.user.orders.size() - 1);
        assertEquals(sender, order.from);
        assertEquals(receiver, order.to);
        assertEquals(300, order.points);
    }

    @Test
    public void myPoints_showsThePointsHeldAndWaiting_andTheReceiverSeesTheSender() {
        SignIn.user(server, "to@example.com");
        // The receiver's token is saved before the holder signs in, so that the receiver's session
        // can be restored later.
        String receiverSession = AccountHelper.getInstance().getUcToken();
        SignIn.user(server, "holder@example.com");
        PointsTransferActivity transfer = openTransfer();
        fill(transfer, "to@example.com", "300", "0.05");
        await(transfer::isFinishing);

        MyPointsActivity points = Robolectric.buildActivity(MyPointsActivity.class).setup().get();
        TextView available = points.findViewById(R.id.my_points_avaliable_tv);
        // 1000 − 300 = 700 are still available, and the 300 sent wait as frozen.
        await(() -> available.getText().toString().contains("700"));
        assertTrue(((TextView) points.findViewById(R.id.my_points_frozen_tv)).getText().toString().contains("300"));

        // Switches to the receiver by clearing the login and setting only the saved user-center
        // token.
        AccountHelper.getInstance().clearLoginInfo();
        AccountHelper.getInstance().setUcToken(receiverSession);
        // The order id is passed in the intent extra named extra, and the screen loads that order.
        TransferToMeActivity toMe = Robolectric.buildActivity(TransferToMeActivity.class,
                new Intent().putExtra("extra", server.user.orders.get(server.user.orders.size() - 1).id)).setup().get();
        TextView sender = toMe.findViewById(R.id.transfer_to_me_account);
        // The receiver's screen names the holder as the sender.
        await(() -> "holder@example.com".equals(sender.getText().toString()));
    }

    @Test
    public void transfer_beyondTheBalance_orWithoutAPrice_isNotSent() {
        SignIn.user(server, "checked@example.com");
        PointsTransferActivity transfer = openTransfer();
        int before = server.user.orders.size();

        // Three bad forms are submitted: 1001 is over the 1000 balance, a price of 0, and an empty
        // account. None of them adds an order.
        fill(transfer, "someone@example.com", "1001", "0.05");
        fill(transfer, "someone@example.com", "10", "0");
        fill(transfer, "", "10", "0.05");

        assertEquals(before, server.user.orders.size());
        // validate returns the message of the check that fails; each example below breaks exactly
        // one rule against a balance of 1000.
        assertEquals(R.string.points_transfer_error_account,
                PointsTransferActivity.validate("", "10", "0.05", 1000));
        assertEquals(R.string.points_transfer_error_balance,
                PointsTransferActivity.validate("a", "1001", "0.05", 1000));
        assertEquals(R.string.points_transfer_error_price,
                PointsTransferActivity.validate("a", "10", "0", 1000));
    }
}
