package com.renbetec.otc.popup;

import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.view.View;

import com.renbetec.R;
import com.renbetec.otc.bean.Merchant;
import com.renbetec.otc.bean.TradeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The order list's filter: one choice per group, a tap on the checked box clears its group, reset
 * reports no type, status 6 and no merchant.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OrderFilterPopupWindowTest.App.class)
public class OrderFilterPopupWindowTest {

    public static class App extends com.renbetec.baselib.core.BaseApplication {
    }

    @Test
    public void confirmReportsOneChoicePerGroupAndResetClearsAll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OrderFilterPopupWindow popup = new OrderFilterPopupWindow(activity, new View(activity));
        Object[][] reported = new Object[1][];
        popup.setOnFilterSelectedListener((type, status, merchant) -> reported[0] = new Object[]{type, status, merchant});
        View content = popup.getContentView();

        content.findViewById(R.id.otc_order_tradetype_buy_cb).performClick();
        content.findViewById(R.id.otc_order_tradetype_sell_cb).performClick();
        content.findViewById(R.id.otc_order_status_paid_cb).performClick();
        content.findViewById(R.id.otc_order_status_paid_cb).performClick();
        content.findViewById(R.id.otc_order_status_appeal_cb).performClick();
        content.findViewById(R.id.otc_order_merchant_super_cb).performClick();
        content.findViewById(R.id.otc_order_filter_sure_tv).performClick();
        assertArrayEquals(new Object[]{TradeType.SELL, 4, Merchant.SUPER}, reported[0]);

        content.findViewById(R.id.otc_order_filter_reset_tv).performClick();
        assertArrayEquals(new Object[]{TradeType.NONE, 6, Merchant.NONE}, reported[0]);
    }
}
