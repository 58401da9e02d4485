/*
 * Drives the cloud lock screens under Robolectric against a StubServer that is started once per
 * class. The server's host goes into the api.host property before any screen is built. Each test
 * signs in first. It then reaches the server either through CloudLockRepository, blocking on the
 * result, or through the activities' own buttons, calling SignedIn.settle() after each step before
 * it checks the views or the server's ledger and market. The main looper is idled before a list or
 * a dialog is read, because rows and dialog buttons can only be reached once its pending work has
 * run.
 */
package com.renbetec.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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

    /**
     * Shared by every test in the class; its ledger and market supply the values the screens are
     * checked against.
     */
    private static StubServer server;
    /**
     * Token of the signed-in user, used as the first key of each ledger lookup.
     */
    private String user;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        // start() returns the host that the app reads from api.host, so the property is set before
        // any screen or repository call.
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Signs out before stopping the server, so no login is left to later test classes in this
        // process.
        SignedIn.signOut();
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every screen opens with a signed-in user.
        SignedIn.user(server);
        // Read after the sign-in, since each ledger lookup is keyed by this token.
        user = com.renbetec.account.helper.AccountHelper.getInstance().getHbcToken();
    }

    /** The list as the screen lays it out. */
    private static RecyclerView laidOut(RecyclerView list) {
        // Runs the main looper's pending work so the adapter has bound its rows; without it,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** OK on the confirm dialog, once it is laid out. */
    private static void confirm() {
        // Idling first lets the dialog be created, since getButton returns null until then.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void cabinList_showsTheOngoingCabins_andARowOpensItsDetail() throws Exception {
        // setup() runs create, start and resume; settle() follows so the cabin request has come
        // back before the fragments are read.
        CloudLockCabinListActivity cabins = Robolectric.buildActivity(CloudLockCabinListActivity.class).setup().get();
        SignedIn.settle();
        RecyclerView list = null;
        // The list belongs to the online-cabin fragment, which is found by its type among the
        // fragments the activity holds.
        for (Fragment fragment : cabins.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudLockCabinOnlineFragment) {
                list = laidOut(((CloudLockCabinOnlineFragment) fragment).getRecyclerView());
            }
        }
        // Two rows are expected, one for each ongoing cabin the server lists.
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // detail activity from that intent itself.
        Intent next = shadowOf(cabins).getNextStartedActivity();
        assertEquals(CloudLockCabinDetailActivity.class.getName(), next.getComponent().getClassName());
        CloudLockCabinDetailActivity detail = Robolectric.buildActivity(CloudLockCabinDetailActivity.class, next).setup().get();
        SignedIn.settle();
        String title = String.valueOf(((TextView) detail.findViewById(R.id.cloud_lock_cabin_detail_title)).getText());
        // Either word passes, so the check holds for both kinds of cabin that the first row may
        // be.
        assertTrue(title, title.contains("lock") || title.contains("staking"));
    }

    @Test
    public void lockOrder_isListed_andWithdrawUnlocksIt() throws Exception {
        // Locks 100 USDT in activity 101 through the repository and blocks until the server
        // answers, so the order exists before any screen loads.
        CloudLockRepository.getInstance().lockFunds("usdt", 101, new BigDecimal("100")).toBlocking().single();
        // compareTo is used rather than equals, so a scale difference such as 100 against 100.00
        // still counts as equal.
        assertEquals(0, new BigDecimal("100").compareTo(server.ledger.get(user, "spot", "usdt", "lock")));

        // A plain host activity gives start() a context whose started intent can be read back.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CloudLockOrderActivity.start(host);
        CloudLockOrderActivity orders = Robolectric.buildActivity(CloudLockOrderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        SignedIn.settle();
        // Only the visible order fragment is checked, since the activity can hold more than one.
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudLockOrderFragment && fragment.isVisible()) {
                assertEquals(1, ((RecyclerView) fragment.getView().findViewById(R.id.orderRecyclerView)).getAdapter().getItemCount());
            }
        }

        Map<String, Object> params = new HashMap<>();
        params.put("states", "locking");
        // Fetches the order through the repository, filtered to the locking state, so it can be
        // handed to the detail screen as a tap on a row would.
        CloudLockOrder order = CloudLockRepository.getInstance().getLockOrders2(params).toBlocking().single().get(0);
        CloudLockOrderDetailActivity.start(host, order);
        CloudLockOrderDetailActivity detail = Robolectric.buildActivity(CloudLockOrderDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Withdraw asks for a confirmation first; the unlock request goes out only after confirm()
        // presses OK.
        detail.findViewById(R.id.withdrawBtn).performClick();
        confirm();
        SignedIn.settle();
        // After the unlock, the locked USDT balance is back to zero.
        assertEquals(0, BigDecimal.ZERO.compareTo(server.ledger.get(user, "spot", "usdt", "lock")));
    }

    /**
     * Counts the rows of the visible order list after laying it out, and fails with an
     * AssertionError when no order fragment is visible.
     */
    private static int lockOrdersShown(CloudLockOrderActivity orders) {
        for (Fragment fragment : orders.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CloudLockOrderFragment && fragment.isVisible()) {
                return laidOut((RecyclerView) fragment.getView().findViewById(R.id.orderRecyclerView)).getAdapter().getItemCount();
            }
        }
        throw new AssertionError("no order list");
    }

    @Test
    public void lockOrderFilter_showsFlexibleOrFixedTermLocks() throws Exception {
        CloudLockRepository.getInstance().lockFunds("usdt", 101, new BigDecimal("100")).toBlocking().single();
        CloudLockRepository.getInstance().lockFunds("eth", 102, new BigDecimal("1")).toBlocking().single();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CloudLockOrderActivity.start(host);
        CloudLockOrderActivity orders = Robolectric.buildActivity(CloudLockOrderActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        SignedIn.settle();
        // Row counts in order: unfiltered, then after each of the two filter boxes.
        int[] shown = new int[3];
        shown[0] = lockOrdersShown(orders);
        int[] boxes = {R.id.currentBox, R.id.fixedTermBox};
        for (int i = 0; i < 2; i++) {
            // Each pass reopens the filter popup, ticks one box and confirms with the done button.
            orders.findViewById(R.id.orderFilterBtn).performClick();
            // Idling lets the popup show, so getLatestPopupWindow returns it.
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View filter = shadowOf(orders.getApplication()).getLatestPopupWindow().getContentView();
            filter.findViewById(boxes[i]).performClick();
            filter.findViewById(R.id.filterDoneBtn).performClick();
            SignedIn.settle();
            shown[i + 1] = lockOrdersShown(orders);
        }
        // Both locks show without a filter, and each filter keeps only one of the two.
        assertEquals("[2, 1, 1]", java.util.Arrays.toString(shown));
    }

    @Test
    public void cabinList_valuesTheLockedAssetsInBtc() throws Exception {
        CloudLockRepository.getInstance().lockFunds("usdt", 101, new BigDecimal("100")).toBlocking().single();
        CloudLockCabinListActivity cabins = Robolectric.buildActivity(CloudLockCabinListActivity.class).setup().get();
        SignedIn.settle();
        String shown = String.valueOf(((TextView) cabins.findViewById(R.id.total_balance_header_balance)).getText());
        // Expected value: 100 USDT divided by the BTC/USDT close that the stub market quotes; at a
        // close of 50000 that is 0.002 BTC.
        double btc = 100 / server.market.symbol("btcusdt").close;
        // The 2 % tolerance, 0.00004 at 0.002 BTC, absorbs the rounding of the figure shown on
        // screen.
        assertEquals(shown, btc, Double.parseDouble(shown), btc * 0.02);
    }

    @Test
    public void amountDialog_keepsToTheLimits_showsTheDailyRevenue_andLocks() throws Exception {
        // the intent of a cabin row: the fixed-rate (5 %) USDT lock, 10 to 5000 per user
        Intent intent = new Intent().setClassName("com.renbetec", CloudLockCabinDetailActivity.class.getName()).putExtra("activityId", 101);
        // the currencies the app loads at start give the amount's decimals
        com.renbetec.currencyconfig.pricing.CurrencyConfigHelper.fetchProCurrencies(true, "en-US").toBlocking().single();
        // The cabin id in the intent is all the detail screen needs to load the lock.
        CloudLockCabinDetailActivity detail = Robolectric.buildActivity(CloudLockCabinDetailActivity.class, intent).setup().get();
        SignedIn.settle();
        // The button opens the amount dialog tagged cloudLockDialogFragment; it is a platform
        // DialogFragment, so the platform fragment manager is the one that finds it.
        detail.findViewById(R.id.cloud_lock_cabin_detail_login_btn).performClick();
        SignedIn.settle();
        android.app.Dialog dialog = ((android.app.DialogFragment) detail.getFragmentManager().findFragmentByTag("cloudLockDialogFragment")).getDialog();
        android.widget.EditText amount = dialog.findViewById(R.id.cloud_lock_dialog_fragment_edit);
        // 5 is below the 10 minimum, so pressing lock must leave the dialog open.
        amount.setText("5");
        dialog.findViewById(R.id.cloud_lock_dialog_fragment_btn).performClick();
        assertTrue(dialog.isShowing());
        // 720 lies within the limits, and setting it updates the daily revenue line.
        amount.setText("720");
        // 720 x 5 % / 360 a day
        String revenue = String.valueOf(((TextView) dialog.findViewById(R.id.cloud_lock_dialog_fragment_day_revenue)).getText());
        // 720 × 0.05 / 360 = 0.1; the USDT suffix is stripped before parsing.
        assertEquals(revenue, 0.1, Double.parseDouble(revenue.replace("USDT", "")), 1e-4);
        // This time the lock passes through the confirm dialog, and the ledger then holds the 720
        // locked.
        dialog.findViewById(R.id.cloud_lock_dialog_fragment_btn).performClick();
        confirm();
        SignedIn.settle();
        assertEquals(0, new BigDecimal("720").compareTo(server.ledger.get(user, "spot", "usdt", "lock")));
    }

    /** The order list comes back after a pause that no stop follows, as under a dialog. */
    @Test
    public void lockOrders_resumeAfterAPause() throws Exception {
        CloudLockRepository.getInstance().lockFunds("usdt", 101, new BigDecimal("100")).toBlocking().single();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CloudLockOrderActivity.start(host);
        // The controller is kept so that the lifecycle can still be driven after setup.
        org.robolectric.android.controller.ActivityController<CloudLockOrderActivity> orders =
                Robolectric.buildActivity(CloudLockOrderActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        SignedIn.settle();
        orders.pause().resume();
        // Settling after the resume lets any reload it starts come back before the rows are
        // counted.
        SignedIn.settle();
        // Exactly one order is expected, so the resume neither drops nor duplicates rows.
        assertEquals(1, lockOrdersShown(orders.get()));
    }

    @Test
    public void cabinDetail_ofASameCurrencyLock_showsItsDescription() throws Exception {
        // the USDT lock pays in USDT and has a description page
        Intent intent = new Intent().setClassName("com.renbetec", CloudLockCabinDetailActivity.class.getName()).putExtra("activityId", 101);
        CloudLockCabinDetailActivity detail = Robolectric.buildActivity(CloudLockCabinDetailActivity.class, intent).setup().get();
        SignedIn.settle();
        // trim() removes any whitespace around the description text.
        assertEquals("Lock USDT, unlock at any time", String.valueOf(((TextView) detail.findViewById(R.id.cloud_lock_cabin_detail_info)).getText()).trim());
    }
}
