package com.renbetec.otc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.account.ui.TradeSettingActivity;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.service.OTCService;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's OTC pay methods in the trade settings: the list, and closing one.
 */
@RunWith(RobolectricTestRunner.class)
public class OtcPayMethodTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = OtcServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        OtcServer.stop(server);
    }

    @Test
    public void settingsListThePayMethodsAndCloseOne() {
        OtcServer.signIn(server);
        OTCService service = ApiRequestFactory.createOtc(OTCService.class);
        Map<String, Object> params = new HashMap<>();
        params.put("payMethod", "1");
        params.put("account", "6222000011112222");
        params.put("password", Md5Utils.md5WithNonoSalt("123456"));
        service.savePayMethod(params).compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single();
        params.put("payMethod", "2");
        service.savePayMethod(params).compose(ApiRequestFactory.otcStatusTransformer()).toBlocking().single();

        TradeSettingActivity settings = Robolectric.buildActivity(TradeSettingActivity.class, new Intent()).setup().get();
        OtcServer.idle();
        RecyclerView list = settings.findViewById(R.id.pay_method_list);
        assertEquals(2, list.getAdapter().getItemCount());

        list.getChildAt(0).findViewById(R.id.item_pay_activite).performClick();
        OtcServer.idle();
        assertEquals(0, service.getPayMethods().compose(ApiRequestFactory.otcStatusTransformer())
                .toBlocking().single().get(0).getIsShow());
    }
}
