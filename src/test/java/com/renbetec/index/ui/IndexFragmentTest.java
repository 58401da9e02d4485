package com.renbetec.index.ui;

import static com.renbetec.market.MarketTests.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.market.MarketInfoActivity;
import com.renbetec.market.MarketTests;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The home tab: the server's notices and top coins with live prices; a coin opens its k-line. */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("api.host");
        server.stop();
    }

    @Test
    public void homeTab_showsNoticesAndTopCoins_andACoinOpensItsKline() {
        HuobiMainActivity activity = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.homeKey))
                .setup().get();
        View home = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof IndexFragment) home = f.getView();
        }
        View page = home;
        RecyclerView top = page.findViewById(R.id.rv_list);
        until(() -> top.getChildCount() > 0);
        until(() -> page.findViewById(R.id.index_notice_layout).getVisibility() == View.VISIBLE);
        assertEquals("New listing: LTC/BTC", ((TextView) page.findViewById(R.id.index_notice_tv)).getText().toString());

        top.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MarketInfoActivity.class.getName(), started.getComponent().getClassName());
    }
}
