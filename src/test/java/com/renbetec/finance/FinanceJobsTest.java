package com.renbetec.finance;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.VirtualAddressInfo;
import com.renbetec.finance.ui.CurrencyFinanceRecordActivity;
import com.renbetec.finance.ui.ManagerVirtualAddressActivity;
import com.renbetec.network.RequestParams;
import com.renbetec.recharge.ui.CloudRechargeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Each job of the finance screens, opened the way the app opens it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FinanceJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FinanceServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        FinanceServer.stop();
    }

    /** The texts of the views under a view. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** A withdrawal of the signed-in user, made through the app's own service. */
    private static void withdrawn(String user, String currency, String amount) {
        FinanceService service = FinanceAreaRulesTest.finance(user);
        FinanceServer.signIn(user);
        FinanceAreaRulesTest.call(service.createWithdraw(RequestParams.create().put("AuthData", "{}").getParams(),
                RequestParams.create().put("currency", currency).put("amount", amount).put("fee", "0.001")
                        .put("address", currency + "-address").put("fast-type", "0").getParams()));
    }

    @Test
    public void financeRecords_listTheCurrencysRecords() throws Exception {
        withdrawn("records-user", "eth", "1.5");
        View root = Robolectric.buildActivity(CurrencyFinanceRecordActivity.class,
                new Intent().putExtra("coin_type", "eth")).setup().get().getWindow().getDecorView();
        assertTrue(texts(root), FinanceServer.await(() -> texts(root).contains("1.5")));
    }

    @Test
    public void addressBook_listsTheSavedAddresses() throws Exception {
        FinanceService service = FinanceAreaRulesTest.finance("book-user");
        FinanceServer.signIn("book-user");
        VirtualAddressInfo address = new VirtualAddressInfo();
        address.setCurrency("btc");
        address.setChain("btc");
        address.setAddress("1BookAddress");
        address.setNote("mine");
        FinanceAreaRulesTest.call(service.addWithdrawAddress(RequestParams.create().put("AuthData", "{}").getParams(), address));
        View root = Robolectric.buildActivity(ManagerVirtualAddressActivity.class, new Intent().putExtra("coin_type", "btc")
                .putExtra("chain", "btc")).setup().get().getWindow().getDecorView();
        assertTrue(texts(root), FinanceServer.await(() -> texts(root).contains("1BookAddress")));
    }

    @Test
    public void rechargeCampaigns_listTheOngoingOne() throws Exception {
        FinanceServer.signIn("recharge-user");
        View root = Robolectric.buildActivity(CloudRechargeActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(texts(root), FinanceServer.await(() -> texts(root).contains("ETH")));
    }
}
