package com.renbetec.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.lock.bean.CloudLockOrder;
import com.renbetec.lock.data.CloudLockRepository;
import com.renbetec.lock.ui.CloudLockCabinDetailActivity;
import com.renbetec.lock.ui.CloudLockCabinListActivity;
import com.renbetec.lock.ui.CloudLockCabinOnlineFragment;
import com.renbetec.lock.ui.CloudLockOrderActivity;
import com.renbetec.lock.ui.CloudLockOrderDetailActivity;
import com.renbetec.lock.ui.CloudLockOrderFragment;
import com.renbetec.server.StubServer;
import com.renbetec.trade.SignedIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/** Cloud lock: the cabin list and detail, the user's lock orders and a manual unlock. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {

    private static StubServer server;
    private String user;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SignedIn.signOut();
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        SignedIn.user(server);
        user = com.renbetec.account.helper.AccountHelper.getInstance().getHbcToken();
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void cabinList_showsTheOngoingCabins_andARowOpensItsDetail() throws Exception {
        CloudLockCabinListActivity cabins = Robolectric.buildActivity(CloudLockCabinListActivity.class).setup().get();
        SignedIn.settle();
        RecyclerView list = null;
        for (Fragment fragment : cabins.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudLockCabinOnlineFragment) {
                list = laidOut(((CloudLockCabinOnlineFragment) fragment).getRecyclerView());
            }
        }
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(cabins).getNextStartedActivity();
        assertEquals(CloudLockCabinDetailActivity.class.getName(), next.getComponent().getClassName());
        CloudLockCabinDetailActivity detail = Robolectric.buildActivity(CloudLockCabinDetailActivity.class, next).setup().get();
        SignedIn.settle();
        String title = String.valueOf(((TextView) detail.findViewById(R.id.cloud_lock_cabin_detail_title)).getText());
        assertTrue(title, title.contains("lock") || title.contains("staking"));
    }

    @Test
    public void lockOrder_isListed_andWithdrawUnlocksIt() throws Exception {
        CloudLockRepository.getInstance().lockFunds("usdt", 101, new BigDecimal("100")).toBlocking().single();
        assertEquals(0, new BigDecimal("100").compareTo(server.ledger.get(user, "spot", "usdt", "lock")));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CloudLockOrderActivity.start(host);
        CloudLockOrderActivity orders = Robolectric.buildActivity(CloudLockOrderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        SignedIn.settle();
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudLockOrderFragment && fragment.isVisible()) {
                assertEquals(1, ((RecyclerView) fragment.getView().findViewById(R.id.orderRecyclerView)).getAdapter().getItemCount());
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("states", "locking");
        CloudLockOrder order = CloudLockRepository.getInstance().getLockOrders2(params).toBlocking().single().get(0);
        CloudLockOrderDetailActivity.start(host, order);
        CloudLockOrderDetailActivity detail = Robolectric.buildActivity(CloudLockOrderDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.withdrawBtn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.settle();
        assertEquals(0, BigDecimal.ZERO.compareTo(server.ledger.get(user, "spot", "usdt", "lock")));
    }
}
