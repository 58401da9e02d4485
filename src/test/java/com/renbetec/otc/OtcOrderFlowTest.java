/*
 * Drives orders through OtcRemoteApi and OTCService by blocking on their observables, and checks
 * the error codes the server answers with. Helpers turn a failing call into its
 * APIStatusErrorException or its code, and fetch the ticket that every placeOrder call here is
 * given. The tests cover an ad's amount limits, the fund password, payment then an early appeal,
 * release clearing the frozen balance and the cap of ten pay methods. They also cover whether
 * OtcErrorHandler reports three errors as handled.
 */
package com.renbetec.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.ui.TradeSettingActivity;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.bean.OtcAdTicket;
import com.renbetec.otc.helper.OtcErrorHandler;
import com.renbetec.otc.persenter.OTCPayMethodFragmentPresenter;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.service.OTCService;
import com.renbetec.otc.ui.OTCUserPayMethodFragment;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Orders through OtcRemoteApi against the replacement server: the ad's amount limits, the fund
 * password, pay then the appeal window, the release moving the seller's frozen coin, and the app's
 * table of OTC error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class OtcOrderFlowTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = OtcServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        OtcServer.stop(server);
    }

    @Before
    public void signIn() {
        OtcServer.signIn(server);
    }

    /**
     * Blocks on the call and returns the APIStatusErrorException it throws. A call that succeeds
     * fails the test, and any other exception passes up unchanged. fail throws, so the return null
     * after it is never reached.
     */
    private static APIStatusErrorException error(Observable<?> call) {
        try {
            call.toBlocking().single();
        } catch (APIStatusErrorException e) {
            return e;
        }
        fail("no error");
        return null;
    }

    private static String errorCode(Observable<?> call) {
        return error(call).getErrCode();
    }

    /**
     * Each call fetches a new ticket for the ad, so every order placed here uses its own ticket.
     */
    private static String ticket(String advId) {
        OtcAdTicket ticket = OtcRemoteApi.loadOrderTicket(advId).toBlocking().single();
        return ticket.getTicket();
    }

    @Test
    public void buyOutsideLimitsFailsThenPaidOrderWaitsForTheAppealWindow() {
        // 50 lies outside ad 11's limits and yields 10014. 705 is accepted, and the order starts
        // at status 0.
        assertEquals("10014", errorCode(OtcRemoteApi.placeOrder("11", "50", ticket("11"))));
        String orderId = OtcRemoteApi.placeOrder("11", "705", ticket("11")).toBlocking().single();
        assertEquals(0, OtcRemoteApi.loadOrderDetail(orderId).toBlocking().single().getOtcOrder().getStatus());

        // After payOrder the status is 1, and an appeal made straight away is refused with 10000.
        OtcRemoteApi.payOrder(orderId).toBlocking().single();
        assertEquals(1, OtcRemoteApi.loadOrderDetail(orderId).toBlocking().single().getOtcOrder().getStatus());
        assertEquals("10000", errorCode(OtcRemoteApi.complainOrder(orderId, "1", "not released")));
    }

    @Test
    public void sellNeedsTheFundPasswordAndReleaseMovesTheFrozenCoin() {
        // Ad 13 is a sell that takes the fund password, hashed with md5WithNonoSalt. 000000 is
        // refused with 10012, and 123456 is accepted.
        assertEquals("10012", errorCode(OtcRemoteApi.placeOrder("13", "698", ticket("13"), Md5Utils.md5WithNonoSalt("000000"))));
        String orderId = OtcRemoteApi.placeOrder("13", "698", ticket("13"), Md5Utils.md5WithNonoSalt("123456")).toBlocking().single();
        OTCService service = ApiRequestFactory.createOtc(OTCService.class);
        // After the sell is placed, 100 of coin 2 is frozen. BigDecimal.compareTo is used so that
        // a value written with another scale, such as 100.00, still matches.
        assertEquals(0, new BigDecimal("100").compareTo(new BigDecimal(service.getWalletByCoinId(2).compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single().getFrozen())));

        // Releasing with the fund password moves the order to status 3 and brings the frozen
        // amount back to zero.
        OtcRemoteApi.releaseOrderCoin(orderId, Md5Utils.md5WithNonoSalt("123456")).toBlocking().single();
        assertEquals(3, OtcRemoteApi.loadOrderDetail(orderId).toBlocking().single().getOtcOrder().getStatus());
        assertEquals(0, BigDecimal.ZERO.compareTo(new BigDecimal(service.getWalletByCoinId(2).compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single().getFrozen())));
    }

    @Test
    public void atMostTenPayMethods() {
        OTCService service = ApiRequestFactory.createOtc(OTCService.class);
        Map<String, Object> params = new HashMap<>();
        params.put("payMethod", "1");
        params.put("account", "6222000011112222");
        params.put("password", Md5Utils.md5WithNonoSalt("123456"));
        // Ten saves of the same pay method succeed, and the eleventh is refused with 10016.
        for (int i = 0; i < 10; i++) {
            service.savePayMethod(params).compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single();
        }
        assertEquals("10016", errorCode(service.savePayMethod(params).compose(ApiRequestFactory.otcStatusTransformer())));

        // the trade settings hold the user at ten too, opening no add screen
        TradeSettingActivity settings = Robolectric.buildActivity(TradeSettingActivity.class, new Intent()).setup().get();
        OtcServer.idle();
        // Only the pay-method fragment's presenter is asked to open the add screen. With ten
        // saved, it must start no activity and show the limit toast instead.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof OTCUserPayMethodFragment) {
                ((OTCPayMethodFragmentPresenter) ((OTCUserPayMethodFragment) f).getPresenter()).goToAddPayMethod();
            }
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The toast's view is searched for the text of the limit string resource.
        assertNotNull(OtcHomeTest.withText(ShadowToast.getLatestToast().getView(), settings.getString(R.string.otc_pay_method_add_limit_max)));
    }

    @Test
    public void errorTableLeavesOrShowsEachCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set a flag the test can read afterwards, because a
        // captured local must be effectively final.
        boolean[] passwordCleared = {false};
        APIStatusErrorException wrongPassword = error(OtcRemoteApi.placeOrder("13", "698", ticket("13"), Md5Utils.md5WithNonoSalt("000000")));
        // For the wrong fund password (10012), the handler returns false and runs the callback
        // passed as its last argument.
        assertFalse(OtcErrorHandler.handleErrorCode(activity, null, wrongPassword, null, () -> passwordCleared[0] = true));
        assertTrue(passwordCleared[0]);

        APIStatusErrorException outsideLimits = error(OtcRemoteApi.placeOrder("11", "50", ticket("11")));
        // For the limits error (10014), it returns true and shows a dialog whose message is the
        // server's error message.
        assertTrue(OtcErrorHandler.handleErrorCode(activity, null, outsideLimits, null, null));
        assertEquals(outsideLimits.getErrMsg(),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_tv)).getText().toString());

        // Paying an unknown order id yields an error that the handler also returns false for, with
        // both callbacks null.
        assertFalse(OtcErrorHandler.handleErrorCode(activity, null, error(OtcRemoteApi.payOrder("999")), null, null));
    }
}
