/*
 * Places a buy order through the remote API, opens its detail screen and follows two routes to an
 * image screen. One route switches the pay type from the bottom menu and clicks the pay QR code.
 * The other sends a camera photo in the order's chat and clicks it in the message list. Each route
 * captures the started intent, builds the image activity from it and checks that its ImageView
 * holds a drawable.
 */
package com.renbetec.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbetec.R;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.ui.OtcChatActivity;
import com.renbetec.otc.ui.OtcImageActivity;
import com.renbetec.otc.ui.OtcOrderBuyDetailActivity;
import com.renbetec.otc.ui.OtcScaleImageActivity;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The image screens as a buy order's detail and chat open them: the seller's pay QR code and a
 * photo sent in the chat (decoding pictures takes the native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtcImageScreensTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = OtcServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        OtcServer.stop(server);
    }

    /**
     * Runs before every test, so each order is placed after a fresh sign-in.
     */
    @Before
    public void signIn() {
        OtcServer.signIn(server);
    }

    /** A buy order's detail, with the pay types the OTC home has loaded. */
    private static OtcOrderBuyDetailActivity buyOrderDetail() {
        // The filter configuration goes into the shared model before the detail screen is built,
        // so its pay types are present when the screen loads.
        OtcDynamicModel.getInstance().setAdsFilterCollection(OtcRemoteApi.loadFilterConfig().toBlocking().single());
        // Ad 11 is ordered for 705 with a fresh ticket from loadOrderTicket, and the returned
        // order id goes into the detail's intent.
        String orderId = OtcRemoteApi.placeOrder("11", "705", OtcRemoteApi.loadOrderTicket("11").toBlocking().single().getTicket())
                .toBlocking().single();
        OtcOrderBuyDetailActivity detail = Robolectric.buildActivity(OtcOrderBuyDetailActivity.class,
                new Intent().putExtra("orderId", orderId)).setup().get();
        OtcServer.idle();
        return detail;
    }

    @Test
    public void payQrCodeOpensInTheImageScreen() {
        OtcOrderBuyDetailActivity detail = buyOrderDetail();
        // Opening the pay-type menu and picking its second entry must change the shown pay type to
        // one whose QR code view can be clicked.
        detail.findViewById(R.id.otc_paying_changetype).performClick();
        OtcServer.idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ViewGroup) menu.findViewById(R.id.bottom_menu_list)).getChildAt(1).performClick();
        OtcServer.idle();
        detail.findViewById(R.id.otc_order_detail_qrcode_iv).performClick();
        // Clicking the QR code must start OtcImageActivity. The captured intent carries what that
        // screen loads, and it is awaited through OtcServer.idle.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(OtcImageActivity.class.getName(), intent.getComponent().getClassName());

        OtcImageActivity image = Robolectric.buildActivity(OtcImageActivity.class, intent).setup().get();
        OtcServer.idle();
        assertNotNull(((ImageView) image.findViewById(R.id.otc_imageshow_iv)).getDrawable());
    }

    @Test
    public void chatPhotoOpensInTheScaleImageScreen() throws Exception {
        OtcOrderBuyDetailActivity detail = buyOrderDetail();
        // The message row starts the chat, whose intent is taken from the detail's shadow.
        detail.findViewById(R.id.otc_order_msg_rl).performClick();
        OtcChatActivity chat = Robolectric.buildActivity(OtcChatActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        OtcServer.idle();
        // the photo button opens the panel with the camera and album choices
        chat.findViewById(R.id.otc_chat_input_image).performClick();
        // Runs the queued main-thread work so the panel is showing before its camera choice is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.otc_chat_takephoto).performClick();
        // The photo file is written into the chat's cache directory. It is handed back as the
        // answer to the activity the camera choice started, with RESULT_OK and the file's Uri as
        // data.
        File photo = OtcServer.photo(chat.getCacheDir());
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        OtcServer.idle();

        RecyclerView messages = chat.findViewById(R.id.otc_chat_content_rv);
        // The last adapter position is the photo just sent, and its own-image view is clicked to
        // open the scale screen.
        messages.findViewHolderForAdapterPosition(messages.getAdapter().getItemCount() - 1)
                .itemView.findViewById(R.id.otc_chat_my_image).performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(OtcScaleImageActivity.class.getName(), intent.getComponent().getClassName());
        OtcScaleImageActivity image = Robolectric.buildActivity(OtcScaleImageActivity.class, intent).setup().get();
        // The scale screen gets no network wait, so its image must be set during setup alone.
        assertNotNull(((ImageView) image.findViewById(R.id.otc_scale_image)).getDrawable());
    }
}
