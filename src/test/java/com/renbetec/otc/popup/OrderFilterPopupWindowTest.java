/*
 * Tests the order list's filter popup through real taps, reading the state of its nine checkboxes
 * as a boolean array in the fixed order of BOXES. The list is built after signing in on the
 * class's StubServer. Each check reopens the popup, so what it reads is the state the list kept,
 * not the state of the boxes just tapped.
 */
package com.renbetec.otc.popup;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.renbetec.R;
import com.renbetec.otc.OtcServer;
import com.renbetec.otc.ui.OrderListActivity;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The order list's filter, opened from its filter button: one choice per group, a tap on the
 * checked box clears its group, confirm keeps the choices for the next opening, reset clears all.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderFilterPopupWindowTest {
    /**
     * Two trade-type boxes, then five status boxes, then two merchant boxes. The expected arrays
     * are read by position in this order, so index 1 is sell, index 6 is appeal and index 8 is
     * super.
     */
    private static final int[] BOXES = {R.id.otc_order_tradetype_buy_cb, R.id.otc_order_tradetype_sell_cb,
            R.id.otc_order_status_unpay_cb, R.id.otc_order_status_paid_cb, R.id.otc_order_status_finished_cb,
            R.id.otc_order_status_cancel_cb, R.id.otc_order_status_appeal_cb,
            R.id.otc_order_merchant_normal_cb, R.id.otc_order_merchant_super_cb};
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
     * Each call taps the filter button and returns the content of the most recently shown popup
     * window.
     */
    private static View openFilter(OrderListActivity orders) {
        orders.findViewById(R.id.otc_history_order_select_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * One entry per box, in the order of BOXES.
     */
    private static boolean[] checked(View content) {
        boolean[] checked = new boolean[BOXES.length];
        for (int i = 0; i < BOXES.length; i++) {
            checked[i] = ((CheckBox) content.findViewById(BOXES[i])).isChecked();
        }
        return checked;
    }

    @Test
    public void confirmKeepsOneChoicePerGroupAndResetClearsAll() {
        OtcServer.signIn(server);
        OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class).setup().get();
        OtcServer.idle();
        View content = openFilter(orders);
        // Buy then sell leaves only sell in its group. Paid tapped twice is cleared again. Appeal
        // and super each add one choice. The expected array is therefore true only at indexes 1, 6
        // and 8.
        content.findViewById(R.id.otc_order_tradetype_buy_cb).performClick();
        content.findViewById(R.id.otc_order_tradetype_sell_cb).performClick();
        content.findViewById(R.id.otc_order_status_paid_cb).performClick();
        content.findViewById(R.id.otc_order_status_paid_cb).performClick();
        content.findViewById(R.id.otc_order_status_appeal_cb).performClick();
        content.findViewById(R.id.otc_order_merchant_super_cb).performClick();
        content.findViewById(R.id.otc_order_filter_sure_tv).performClick();
        OtcServer.idle();
        // opened again, the filter shows what the list kept: sell, in appeal, super merchants
        assertArrayEquals(new boolean[]{false, true, false, false, false, false, true, false, true}, checked(openFilter(orders)));

        // Reset is tapped without confirm, and the next opening still shows every box cleared.
        openFilter(orders).findViewById(R.id.otc_order_filter_reset_tv).performClick();
        OtcServer.idle();
        // A new boolean array is all false, one entry per box.
        assertArrayEquals(new boolean[BOXES.length], checked(openFilter(orders)));
    }
}
