/*
 * Checks that tapping a row on the pricing method screen stores that row's pricing type in
 * CurrencyPricing, and that the screen then finishes after a short delay.
 */
package com.renbetec.setting.pricing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.activity.Screens;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PricingMethodActivityTest {

    @Test
    public void aPickedCurrencyIsSavedAndTheScreenCloses() throws Exception {
        PricingMethodActivity activity = Robolectric.buildActivity(PricingMethodActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.id_common_list_recyclerView);
        // Waits until all 13 rows are bound, so the tap hits a real row.
        Screens.waitFor(() -> Screens.count(list) == 13);
        // the third row is type 2 (type 1 is listed first)
        Screens.row(list, 2).performClick();
        assertEquals(2, CurrencyPricing.getPricingMethodType());
        // Finishing is only expected after a delay; advancing the main looper's clock by 300 ms
        // runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
    }
}
