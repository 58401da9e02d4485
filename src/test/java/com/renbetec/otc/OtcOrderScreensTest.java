/*
 * Places four orders on ads 11, 12 and 13, then builds the order list, buyer detail, seller
 * detail, chat and appeal screens for them. placeOrders runs before every test but places the
 * orders only while buyOrder is null, so all tests share the same orders, and a test that pays or
 * releases one changes it for any test that runs later. myOrders reaches the list through the
 * home's orders entry. The detail tests build screens straight from an order-id intent and read
 * the status back from the server.
 */
package com.renbetec.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.bean.OtcOrderBean;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.service.OTCService;
import com.renbetec.otc.ui.OrderListActivity;
import com.renbetec.otc.ui.OtcChatActivity;
import com.renbetec.otc.ui.OtcOrderBuyDetailActivity;
import com.renbetec.otc.ui.OtcOrderComplainActivity;
import com.renbetec.otc.ui.OtcOrderDetailSellerActivity;
import com.renbetec.otc.ui.PublicAdsActivity;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The order screens on buy orders (ads 11, 12) and a sell order (ad 13), opened as the place-order
 * dialog and the order list open them.
 */
@RunWith(RobolectricTestRunner.class)
public class OtcOrderScreensTest {
    private static StubServer server;
    /**
     * buyOrder is a buy on ad 11 that one test marks paid, and the chat test also opens it.
     */
    private static String buyOrder;
    /**
     * A sell on ad 13, placed with fund password 123456, that the seller test releases.
     */
    private static String sellOrder;
    /**
     * A buy on ad 12, paid during setup, so its appeal wait has started.
     */
    private static String paidOrder;
    /**
     * A buy on ad 11 that no test pays. It is placed last, so it is the newest order.
     */
    private static String unpaidOrder;

    @BeforeClass
    public static void startServer() throws Exception {
        server = OtcServer.start();
    }

    /** The user signed in, and its orders, placed once the app has started (its clients are set up with it). */
    @Before
    public void placeOrders() {
        OtcServer.signIn(server);
        // Every test after the first only signs in again and keeps the orders already placed.
        if (buyOrder != null) {
            return;
        }
        buyOrder = OtcRemoteApi.placeOrder("11", "705", OtcRemoteApi.loadOrderTicket("11").toBlocking().single().getTicket())
                .toBlocking().single();
        sellOrder = OtcRemoteApi.placeOrder("13", "698", OtcRemoteApi.loadOrderTicket("13").toBlocking().single().getTicket(),
                Md5Utils.md5WithNonoSalt("123456")).toBlocking().single();
        paidOrder = OtcRemoteApi.placeOrder("12", "710", OtcRemoteApi.loadOrderTicket("12").toBlocking().single().getTicket())
                .toBlocking().single();
        OtcRemoteApi.payOrder(paidOrder).toBlocking().single();
        unpaidOrder = OtcRemoteApi.placeOrder("11", "800", OtcRemoteApi.loadOrderTicket("11").toBlocking().single().getTicket())
                .toBlocking().single();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        OtcServer.stop(server);
    }

    /**
     * Reads the status from the server, not from the screen, so the check does not depend on what
     * the screen redraws.
     */
    private static int status(String orderId) {
        return OtcRemoteApi.loadOrderDetail(orderId).toBlocking().single().getOtcOrder().getStatus();
    }

    private static RecyclerView myOrders() {
        // The home is built with no intent extras. The started OrderListActivity is then built
        // from the intent the orders entry sends.
        PublicAdsActivity home = Robolectric.buildActivity(PublicAdsActivity.class).setup().get();
        // the orders entry shows once the filter has loaded
        OtcServer.idle();
        com.renbetec.activity.Screens.tap(home.findViewById(R.id.order_menu));
        Intent intent = shadowOf(home).getNextStartedActivity();
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
        OtcServer.idle();
        return orders.findViewById(R.id.otc_hisory_order_rv);
    }

    @Test
    public void myOrdersListsTheUsersOrders() {
        // The four orders placed in setup make four rows.
        assertEquals(4, myOrders().getAdapter().getItemCount());
    }

    @Test
    public void myOrdersLoadAfterAnOtcOnlySignIn() {
        // signed in from OTC: the user-center login only, no pro screen has fetched a pro token yet
        AccountHelper.getInstance().setProToken("");
        // With the pro token emptied, the list must still load all four orders.
        assertEquals(4, myOrders().getAdapter().getItemCount());
    }

    @Test
    public void myOrdersOpenedFirstNameTheOrdersCurrency() {
        // a first open of the OTC screens: no filter configuration is kept yet
        OtcDynamicModel.getInstance().clearCache();
        RecyclerView list = myOrders();
        TextView total = list.getChildAt(0).findViewById(R.id.otc_order_total_title);
        // The first row's total title must be showing and name CNY even with no filter
        // configuration kept.
        assertTrue(total.isShown());
        assertEquals("Total (CNY)", total.getText().toString());
    }

    @Test
    public void myOrdersMarkTheOrdersWithUnreadChat() {
        // Fetching unpaidOrder's chat history marks its chat read, so only the paid order's row
        // keeps the unread indicator.
        ApiRequestFactory.createOtc(OTCService.class).getChatHistory(unpaidOrder, 0)
                .compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single();
        RecyclerView list = myOrders();
        // newest first: the unpaid order (its chat read), then the paid one
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.otc_order_indicator).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.otc_order_indicator).getVisibility());
    }

    @Test
    public void buyerDetailCountsDownThePayTerm() {
        OtcOrderBuyDetailActivity detail = Robolectric.buildActivity(OtcOrderBuyDetailActivity.class,
                new Intent().putExtra("orderId", unpaidOrder)).setup().get();
        OtcServer.idle();
        // The countdown text is cut down to its digit runs. For example, 14:32 gives 14 minutes
        // and 32 seconds, which is 872 seconds in all.
        String[] left = ((TextView) detail.findViewById(R.id.pay_count_down)).getText().toString().replaceAll("\\D+", " ").trim().split(" ");
        int seconds = Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1]);
        OtcOrderBean order = OtcRemoteApi.loadOrderDetail(unpaidOrder).toBlocking().single().getOtcOrder();
        // The pay term is in minutes, and the server's times are in milliseconds. For a 15-minute
        // term with 30000 ms since creation, this gives 900 − 30 = 870 seconds left.
        long expected = order.getPayTerm() * 60 - (order.getNow() - order.getGmtCreate()) / 1000;
        // Five seconds of slack cover the time that passes between the screen's reading and this
        // one.
        assertTrue(Math.abs(seconds - expected) <= 5);
    }

    @Test
    public void buyerMarksTheOrderPaid() {
        OtcOrderBuyDetailActivity detail = Robolectric.buildActivity(OtcOrderBuyDetailActivity.class,
                new Intent().putExtra("orderId", buyOrder)).setup().get();
        OtcServer.idle();
        // The paid button opens a confirm dialog, which the looper idle brings up before its
        // confirm button is clicked. Status 1 then means paid.
        detail.findViewById(R.id.otc_order_payed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        OtcServer.idle();
        assertEquals(1, status(buyOrder));
    }

    @Test
    public void sellerReleasesWithTheFundPassword() {
        OtcOrderDetailSellerActivity detail = Robolectric.buildActivity(OtcOrderDetailSellerActivity.class,
                new Intent().putExtra("orderId", sellOrder)).setup().get();
        OtcServer.idle();
        // Release goes through two dialogs, each shown after idling the looper: a confirm whose
        // checkbox must be ticked, then the fund password dialog.
        detail.findViewById(R.id.release_coin_real_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel_order_cb).performClick();
        confirm.findViewById(R.id.dialog_confirm_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.pwd_edit_text)).setText("123456");
        password.findViewById(R.id.pwd_btn_ok).performClick();
        OtcServer.idle();
        // Status 3 is the released state, the same one OtcOrderFlowTest reaches through
        // releaseOrderCoin.
        assertEquals(3, status(sellOrder));
    }

    @Test
    public void chatSendsATextMessage() {
        OtcOrderBuyDetailActivity detail = Robolectric.buildActivity(OtcOrderBuyDetailActivity.class,
                new Intent().putExtra("orderId", buyOrder)).setup().get();
        OtcServer.idle();
        detail.findViewById(R.id.otc_order_msg_rl).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        OtcChatActivity chat = Robolectric.buildActivity(OtcChatActivity.class, intent).setup().get();
        OtcServer.idle();
        RecyclerView messages = chat.findViewById(R.id.otc_chat_content_rv);
        int before = messages.getAdapter().getItemCount();
        EditText input = chat.findViewById(R.id.otc_chat_input);
        // The message is sent through the IME_ACTION_SEND editor action, as the keyboard does, and
        // must add exactly one message.
        input.setText("hello");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        OtcServer.idle();
        assertEquals(before + 1, messages.getAdapter().getItemCount());
    }

    @Test
    public void appealWaitsFiveMinutesAfterPayment() {
        OtcOrderBuyDetailActivity detail = Robolectric.buildActivity(OtcOrderBuyDetailActivity.class,
                new Intent().putExtra("orderId", paidOrder)).setup().get();
        OtcServer.idle();
        detail.findViewById(R.id.otc_order_payed_appeal_tv).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The appeal screen receives the seconds left of the five-minute wait after payment. The
        // order was paid only moments ago, so the value must lie between 1 and 300.
        int countDown = intent.getIntExtra("countDown", 0);
        assertTrue(countDown > 0 && countDown <= 300);

        OtcOrderComplainActivity appeal = Robolectric.buildActivity(OtcOrderComplainActivity.class, intent).setup().get();
        OtcServer.idle();
        // While the wait runs, the appeal screen shows the fake button and hides the real one.
        assertEquals(View.VISIBLE, appeal.findViewById(R.id.complain_fake_btn).getVisibility());
        assertEquals(View.GONE, appeal.findViewById(R.id.complain_real_btn).getVisibility());
    }
}
