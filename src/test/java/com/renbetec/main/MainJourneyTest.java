/*
 * Starts at the splash screen and walks through the screens a user would pass: main screen,
 * markets list, pair chart, trade form and the pair drawer, all against a stub server. Each step
 * takes the intent the previous screen started and builds or feeds the next screen from it, so
 * routing is checked along with content. Server answers arrive on other threads, so await() runs
 * the main looper, lays out and draws the window, and asks a probe for the view it needs until one
 * is found. Preferences written before a screen is built choose the start path and the drawer tab.
 */
package com.renbetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.activity.Screens;
import com.renbetec.activity.StartFlashActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.homemarket.bean.MarketItem;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.market.MarketInfoActivity;
import com.renbetec.server.StubServer;
import com.renbetec.start.Routes;
import com.renbetec.trade.bean.TradeType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Runs from the launcher through several screens, as a user would, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class MainJourneyTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("api.host", server.start());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void laterRunGoesFromTheLauncherThroughMarketsAndKlineToTheTradeForm() throws Exception {
        Routes.register();
        // Marks the welcome as already shown, so the splash takes the later-run path; its next
        // intent is checked to name the main screen.
        PrefUtil.putBoolean("user_config", "sp_key_old_welcome_is_shown20001", true);
        StartFlashActivity splash = Robolectric.buildActivity(StartFlashActivity.class).setup().get();
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(HuobiMainActivity.class.getName(), toMain.getComponent().getClassName());
        // Built from the intent the splash started, so that intent's action picks the first tab.
        ActivityController<HuobiMainActivity> main = Robolectric.buildActivity(HuobiMainActivity.class, toMain).setup();

        main.get().findViewById(R.id.main_market_tab).performClick();
        // Delivers the tab click's intent as clickTab does in HuobiMainActivityTest, but without
        // waiting for the tab to show.
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
        android.support.v4.view.ViewPager pages = main.get().findViewById(R.id.market_vp);
        // More than one page means the partitions have loaded; the probe returns the pager only to
        // end the wait.
        await(main.get(), () -> pages.getAdapter() != null && pages.getAdapter().getCount() > 1 ? pages : null);
        // Every title is checked, so if several pages read "USDT" the last one is selected.
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            if ("USDT".equals(String.valueOf(pages.getAdapter().getPageTitle(i)))) {
                pages.setCurrentItem(i);
            }
        }
        // The first shown, clickable view tagged with a String under item_data1 is taken as a
        // market row, searched over the whole window.
        View row = await(main.get(), () -> rowWithSymbol(main.get().getWindow().getDecorView()));
        row.performClick();

        Intent toKline = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MarketInfoActivity.class.getName(), toKline.getComponent().getClassName());
        MarketInfoActivity kline = Robolectric.buildActivity(MarketInfoActivity.class, toKline).setup().get();
        kline.findViewById(R.id.market_buy).performClick();

        Intent toTrade = shadowOf(kline).getNextStartedActivity();
        assertEquals(TabKeys.proKey, toTrade.getAction());
        main.newIntent(toTrade);
        // Gives the new intent looper time to switch the tab and set the title before the checks.
        idle();
        assertEquals(R.id.main_cc_tab, ((android.widget.RadioGroup) main.get().findViewById(R.id.main_tab)).getCheckedRadioButtonId());
        assertEquals(toKline.getStringExtra("market_title"), title(main.get()));
    }

    @Test
    public void drawerListsThePairsAndARowSwitchesTheTradeTab() throws Exception {
        // the drawer opens on the tab saved last time: the first partition after favourites
        PrefUtil.putInt("user_config", "config_home_market_index", 1);
        ActivityController<HuobiMainActivity> main = Robolectric.buildActivity(HuobiMainActivity.class,
                new Intent(TabKeys.proKey)).setup();
        HuobiMainActivity activity = main.get();
        DrawerLayout drawer = activity.findViewById(R.id.trade_drawer);
        View title = await(activity, () -> title(activity).isEmpty() ? null : activity.findViewById(R.id.head_radio_title));
        String first = title(activity);

        title.performClick();
        await(activity, () -> drawer.isDrawerOpen(Gravity.START) ? drawer : null);
        RecyclerView list = activity.findViewById(R.id.trade_drawer_rv);
        // Rows carry their MarketItem in the item_data1 tag; the probe picks a row whose pair,
        // named as a pro pair, differs from the one shown, so the click must change the title.
        View other = await(activity, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (child.getTag(R.id.item_data1) instanceof MarketItem && !first.equals(SymbolHelper.getSymbolNameOf(
                        ((MarketItem) child.getTag(R.id.item_data1)).getSymbol(), TradeType.PRO))) {
                    return child;
                }
            }
            return null;
        });
        other.performClick();
        // The row click should close the drawer; the title is compared only once the drawer is
        // closed.
        await(activity, () -> drawer.isDrawerOpen(Gravity.START) ? null : drawer);
        assertFalse(first.equals(title(activity)));
    }

    @Test
    public void drawerRowsNameTheirPairs() throws Exception {
        PrefUtil.putInt("user_config", "config_home_market_index", 1);
        HuobiMainActivity activity = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.proKey)).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.trade_drawer);
        View title = await(activity, () -> title(activity).isEmpty() ? null : activity.findViewById(R.id.head_radio_title));
        assertTrue(title.isShown() && title.getWidth() > 0 && title.getHeight() > 0);
        title.performClick();
        await(activity, () -> drawer.isDrawerOpen(Gravity.START) ? drawer : null);
        RecyclerView list = activity.findViewById(R.id.trade_drawer_rv);
        View row = await(activity, () -> list.getChildCount() > 0 && list.getChildAt(0).isShown() ? list.getChildAt(0) : null);
        // the row names the pair it opens: its base currency, the quote beside it
        String symbol = ((MarketItem) row.getTag(R.id.item_data1)).getSymbol();
        TextView name = row.findViewById(R.id.item_trade_market_name);
        assertTrue(name.isShown() && name.getWidth() > 0 && name.getHeight() > 0);
        // The row's name must be the base currency of its symbol in upper case; for example, a
        // base of "btc" must read "BTC".
        assertEquals(SymbolHelper.getBaseCurrencyAny(symbol).toUpperCase(), name.getText().toString());
    }

    @Test
    public void drawerUsdtTabListsTheUsdtPairs() throws Exception {
        HuobiMainActivity activity = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.proKey)).setup().get();
        Screens.tap(await(activity, () -> title(activity).isEmpty() ? null : activity.findViewById(R.id.head_radio_title)));
        ArrayList<View> tabs = new ArrayList<>();
        await(activity, () -> {
            // findViewsWithText appends to tabs on each round; the probe ends the wait once any
            // matching view is found and returns the first.
            activity.findViewById(R.id.trade_drawer_tab).findViewsWithText(tabs, "USDT", View.FIND_VIEWS_WITH_TEXT);
            return tabs.isEmpty() ? null : tabs.get(0);
        });
        Screens.tap(tabs.get(0));
        RecyclerView list = activity.findViewById(R.id.trade_drawer_rv);
        View row = await(activity, () -> list.getChildCount() > 0 ? list.getChildAt(0) : null);
        assertEquals("usdt", SymbolHelper.getQuoteCurrencyAny(((MarketItem) row.getTag(R.id.item_data1)).getSymbol()));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.head_radio_title)).getText().toString();
    }

    /**
     * find() returns null to keep waiting and returns the wanted view to stop.
     */
    private interface Probe {
        View find();
    }

    /** Waits for server answers (network threads hand them to the main thread) until the probe finds a view. */
    private static View await(Activity activity, Probe probe) throws InterruptedException {
        // At most 200 rounds, each advancing the looper clock by 100 ms and sleeping 50 ms of real
        // time: about 20 s of looper time and at least 10 s of real time before giving up.
        for (int i = 0; i < 200; i++) {
            idle();
            View root = activity.getWindow().getDecorView();
            // Exact 1080 by 1920 measure and layout each round give views added by server answers
            // the sizes and positions the probes check.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            // drawing runs the views' scrolling animations (the drawer's slide)
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
            View found = probe.find();
            if (found != null) {
                return found;
            }
            // Real time for the network threads to hand their answers to the main looper before
            // the next round.
            Thread.sleep(50);
        }
        throw new AssertionError("not shown in time");
    }

    private static void idle() {
        // Advances the main looper's clock by 100 ms and runs every task due in that time,
        // including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * Depth-first, parent before children: returns the view itself if it matches, otherwise the
     * first match among its children in child order, or null.
     */
    private static View rowWithSymbol(View view) {
        if (view.isShown() && view.hasOnClickListeners() && view.getTag(R.id.item_data1) instanceof String) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowWithSymbol(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
