/*
 * Robolectric test of the country picker with a stub server. It waits for the list, types a search
 * that leaves a single country and taps it. It then checks that the screen returns that country's
 * phone code and finishes.
 */
package com.renbetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.renbetec.R;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryAreaSelectActivityTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Screens.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void aSearchNarrowsTheListAndAPickIsReturned() throws Exception {
        CountryAreaSelectActivity activity = Robolectric.buildActivity(CountryAreaSelectActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listview_country);
        // More than one row means the full list has loaded, so the narrowed count can be compared
        // with it.
        Screens.waitFor(() -> Screens.count(list) > 1);
        int all = Screens.count(list);
        ((EditText) activity.findViewById(R.id.choose_country_edit)).setText("chin");
        assertTrue(Screens.count(list) < all);
        // The filter applies as the text changes, with no wait: "chin" leaves only the entry coded
        // "+86".
        assertEquals(1, Screens.count(list));

        Screens.row(list, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The pick comes back in the result intent's phone_area_code extra.
        assertEquals("+86", result.getStringExtra("phone_area_code"));
        assertTrue(activity.isFinishing());
    }
}
