/*
 * Robolectric tests that drive the OTC pay-method screens against one StubServer, which OtcServer
 * starts for the class and stops after it. Users and saved pay methods on that server carry over
 * from one test to the next. Each test signs in, then often seeds or reads pay methods straight
 * through OTCService with blocking calls. It builds a screen, taps it, and calls OtcServer.idle
 * after each tap so that background calls answer and their results reach the main thread. Most
 * checks compare what the screen shows with what the server returns afterwards.
 */
package com.renbetec.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.renbetec.R;
import com.renbetec.account.ui.TradeSettingActivity;
import com.renbetec.account.ui.UserCenterActivity;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.bean.BankInfoBean;
import com.renbetec.otc.bean.UserPayMethodBean;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.service.OTCService;
import com.renbetec.otc.ui.OtcPayMethodAddActivity;
import com.renbetec.otc.ui.OTCUserPayMethodFragment;
import com.renbetec.otc.ui.OtcPayMethodAllActivity;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's OTC pay methods in the trade settings: the list, closing and deleting one, and
 * adding one with its QR code picture (decoding pictures takes the native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OtcPayMethodTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Besides starting the server, OtcServer.start puts its address into the api.host system
        // property, which the QR code check builds its expected link from.
        server = OtcServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        OtcServer.stop(server);
    }

    @Test
    public void settingsListThePayMethodsAndCloseOne() {
        // signIn adds the account only when the server lacks it, so every test here signs in as
        // the same user and sees that user's pay methods.
        OtcServer.signIn(server);
        OTCService service = ApiRequestFactory.createOtc(OTCService.class);
        Map<String, Object> params = new HashMap<>();
        // The same map is reused for both saves; only payMethod changes between them. The password
        // is the fund password hashed the way the app sends it.
        params.put("payMethod", "1");
        params.put("account", "6222000011112222");
        params.put("password", Md5Utils.md5WithNonoSalt("123456"));
        // The blocking single() waits for each save to answer before the screen is built, so the
        // list loads with both methods in place.
        service.savePayMethod(params).compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single();
        params.put("payMethod", "2");
        service.savePayMethod(params).compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single();

        // setup() runs the activity up to resumed, but the list loads in the background; the idle
        // that follows is what fills the adapter.
        TradeSettingActivity settings = Robolectric.buildActivity(TradeSettingActivity.class, new Intent()).setup().get();
        OtcServer.idle();
        RecyclerView list = settings.findViewById(R.id.pay_method_list);
        // Compared with the server's live count rather than a fixed 2, since earlier tests may
        // have added or removed methods.
        assertEquals(payMethods().size(), list.getAdapter().getItemCount());

        // Taps the toggle on the first row, then expects the server's first method to report
        // isShow 0. This relies on row 0 and server entry 0 being the same method.
        list.getChildAt(0).findViewById(R.id.item_pay_activite).performClick();
        OtcServer.idle();
        assertEquals(0, service.getPayMethods().compose(ApiRequestFactory.otcStatusTransformer())
                .toBlocking().single().get(0).getIsShow());
    }

    /**
     * A fresh blocking read of the signed-in user's methods, used as the server-side truth in the
     * checks.
     */
    private static List<UserPayMethodBean> payMethods() {
        return ApiRequestFactory.createOtc(OTCService.class).getPayMethods()
                .compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single();
    }

    /** A finger drawn leftwards across the row, which opens its delete button. */
    private static void swipeLeft(View row) {
        // All events share one timestamp and a fixed y of 20. For a row 1000 wide, the finger goes
        // down at 900, moves to 800, 700 and so on down to 100, and lifts at 100. The row must
        // already be laid out, since a width of 0 would put every event at x 0.
        long time = SystemClock.uptimeMillis();
        int width = row.getWidth();
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width * 0.9f, 20, 0));
        for (int i = 8; i >= 1; i--) {
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, width * i / 10f, 20, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, width * 0.1f, 20, 0));
        // A positive scrollX means the row slid left to uncover its delete button, which the
        // caller taps next.
        assertTrue(row.getScrollX() > 0);
    }

    private static void typePassword(String password) {
        // Runs the main looper so that the dialog opened by the previous tap is showing before it
        // is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pwd_edit_text)).setText(password);
        dialog.findViewById(R.id.pwd_btn_ok).performClick();
        // Waits for the server's answer to the password and for whatever the screen posts
        // afterwards.
        OtcServer.idle();
    }

    @Test
    public void deleteTakesTheFundPassword() {
        OtcServer.signIn(server);
        // Seeds a method of its own so the list has a row to swipe, even if earlier tests deleted
        // the others.
        Map<String, Object> params = new HashMap<>();
        params.put("payMethod", "3");
        params.put("account", "wechat-trader");
        params.put("password", Md5Utils.md5WithNonoSalt("123456"));
        ApiRequestFactory.createOtc(OTCService.class).savePayMethod(params).compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single();
        // Counted after seeding, so the expected drop is exactly one.
        int before = payMethods().size();

        TradeSettingActivity settings = Robolectric.buildActivity(TradeSettingActivity.class, new Intent()).setup().get();
        OtcServer.idle();
        RecyclerView list = settings.findViewById(R.id.pay_method_list);
        swipeLeft(list.getChildAt(0));
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // Lets the confirmation dialog show; its confirm button then opens the fund password
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        // A wrong password must leave the count unchanged. typePassword reads the latest dialog
        // again for the second try, so the right password is typed into whichever password dialog
        // is showing.
        typePassword("000000");
        assertEquals(before, payMethods().size());
        typePassword("123456");
        assertEquals(before - 1, payMethods().size());
        // The screen's list drops the row too, without the activity being rebuilt.
        assertEquals(before - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void addSendsAUserWithoutAPassedIdentityCheckToTheUserCenter() {
        OtcServer.signIn(server);
        TradeSettingActivity settings = Robolectric.buildActivity(TradeSettingActivity.class, new Intent()).setup().get();
        OtcServer.idle();
        for (Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OTCUserPayMethodFragment) {
                // the add bar under the list, or the empty list's own add entry
                fragment.getView().findViewById(payMethods().isEmpty() ? R.id.add_collection_ll : R.id.addCardBtn).performClick();
            }
        }
        // The add tap answers with an alert; its positive button should start the user center from
        // the settings screen.
        OtcServer.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OtcServer.idle();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addWithAnUploadedQrCode() throws Exception {
        OtcServer.signIn(server);
        // The second row of the full list is picked; the order check at the end expects the saved
        // method to come out with bank type 2.
        OtcPayMethodAllActivity all = Robolectric.buildActivity(OtcPayMethodAllActivity.class, new Intent()).setup().get();
        OtcServer.idle();
        ((RecyclerView) all.findViewById(R.id.pay_method_list)).getChildAt(1).performClick();
        // The add screen is built from the intent the list screen started, so it gets that row's
        // extras.
        OtcPayMethodAddActivity add = Robolectric.buildActivity(OtcPayMethodAddActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.pay_detail_name)).setText("trader");
        ((EditText) add.findViewById(R.id.pay_detail_account)).setText("trader@example.com");

        // Granted up front so that the tap on the QR box goes on to the bottom menu instead of
        // waiting on a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        add.findViewById(R.id.qrcode_add).performClick();
        OtcServer.idle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.bottom_menu_list)).getChildAt(1).performClick();
        // OtcServer.photo writes a small PNG into the add screen's cache folder.
        File photo = OtcServer.photo(add.getCacheDir());
        // The activity that the second menu entry started for a result is answered with RESULT_OK
        // and the photo's file URI, as a picker would answer.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // Decoding the picture happens in the background; after idling, the QR image view must
        // hold a drawable.
        OtcServer.idle();
        assertNotNull(((ImageView) add.findViewById(R.id.qrcode_content)).getDrawable());

        add.findViewById(R.id.btn_action).performClick();
        typePassword("123456");
        // With the right fund password the save succeeds and the add screen finishes.
        assertTrue(add.isFinishing());
        // a buyer of the user's coin sees the new method with its QR code
        String order = OtcRemoteApi.placeOrder("13", "698", OtcRemoteApi.loadOrderTicket("13").toBlocking().single().getTicket(),
                Md5Utils.md5WithNonoSalt("123456")).toBlocking().single();
        // A buyer's order on the user's coin lists the seller's pay methods; the newest one is
        // last.
        List<BankInfoBean> banks = OtcRemoteApi.loadOrderDetail(order).toBlocking().single().getBankInfo();
        assertEquals(2, banks.get(banks.size() - 1).getBankType());
        // The QR picture is expected as a link to the stub server's image endpoint on the host
        // from api.host.
        assertTrue(banks.get(banks.size() - 1).getQrCode().startsWith("https://" + System.getProperty("api.host") + "/image?name="));
    }

    @Test
    public void turningTheScreenKeepsOnePayMethodList() {
        OtcServer.signIn(server);
        // The controller is kept, not just the activity, so that recreate() can tear the screen
        // down and rebuild it as a rotation does.
        ActivityController<TradeSettingActivity> settings = Robolectric.buildActivity(TradeSettingActivity.class, new Intent()).setup();
        OtcServer.idle();
        settings.recreate();
        OtcServer.idle();
        int lists = 0;
        for (Fragment fragment : settings.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof OTCUserPayMethodFragment) {
                lists++;
            }
        }
        // Exactly one list fragment; a count of 2 would mean the rebuilt screen added a second
        // fragment on top of the restored one.
        assertEquals(1, lists);
    }
}
