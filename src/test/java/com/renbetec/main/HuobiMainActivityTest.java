/*
 * Runs the main screen under Robolectric against a stub server, one for the class, and checks its
 * tabs, its head-bar buttons, back handling, and recreation after night-mode and language changes.
 * A tab click starts an intent, and clickTab delivers that intent back to the same controller,
 * which is what switches the tab. Server answers arrive on other threads, so the tests poll with
 * SignIn.await while it runs the main looper. Static state lasts across tests: the signed-in
 * account, SymbolHelper's provider, the activity stack and the event bus. That is why some tests
 * sign in, clear or restore this state themselves.
 */
package com.renbetec.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.activity.AppConfigActivity;
import com.renbetec.activity.AppLanguageActivity;
import com.renbetec.activity.Screens;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.util.ActivityStack;
import com.renbetec.currencyconfig.api2.SymbolListCache;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.finance.ui.LoanSymbolDetailActivity;
import com.renbetec.login.SignIn;
import com.renbetec.main.presenter.HuobiMainPresenter;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.market.MarketInfoActivity;
import com.renbetec.server.StubServer;
import com.renbetec.server.UserArea;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.NightModeManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HuobiMainActivityTest {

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

    /** A tab click starts the tab's action; the main screen (singleTask) gets it and shows the tab. */
    private static void clickTab(ActivityController<HuobiMainActivity> controller, int tabId) {
        HuobiMainActivity activity = controller.get();
        // Some tabs stay hidden until server data arrives, as the first-run test shows, so the
        // click waits until the tab is on screen.
        SignIn.await(() -> activity.findViewById(tabId).isShown());
        activity.findViewById(tabId).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Without this newIntent the click would only queue an intent, and the tab would not
        // change.
        controller.newIntent(started);
        // Runs what the new intent queued on the main thread, such as fragment changes, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first visible fragment in the manager's order, or null if none is visible;
     * callers expect one tab fragment to be visible at a time.
     */
    private static Fragment shown(HuobiMainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void eachTabActionShowsItsFragment() {
        // The action of the start intent picks the first tab; setup() takes the activity through
        // create, start, resume and visible.
        ActivityController<HuobiMainActivity> controller = Robolectric.buildActivity(HuobiMainActivity.class,
                new Intent(TabKeys.marketsKey)).setup();
        HuobiMainActivity activity = controller.get();
        RadioGroup tabs = activity.findViewById(R.id.main_tab);
        assertEquals(R.id.main_market_tab, tabs.getCheckedRadioButtonId());
        assertEquals("HomeMarketFragment", shown(activity).getClass().getSimpleName());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_head_top).getVisibility());

        clickTab(controller, R.id.main_cc_tab);
        assertEquals(R.id.main_cc_tab, tabs.getCheckedRadioButtonId());
        assertEquals("TradeSpotFragment", shown(activity).getClass().getSimpleName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_head_top).getVisibility());

        clickTab(controller, R.id.main_account_tab);
        assertEquals("AccountFragment", shown(activity).getClass().getSimpleName());
    }

    @Test
    public void balanceTabOfALoggedOutUserOpensTheLogin() {
        // Removes any account an earlier test signed in, so this screen is built for a logged-out
        // user.
        AccountHelper.getInstance().clearLoginInfo();
        HuobiMainActivity activity = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.marketsKey))
                .setup().get();
        activity.findViewById(R.id.main_balance_tab).performClick();
        // For a logged-out user this click does not switch tabs; it starts the login screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(started.getComponent().getClassName().endsWith("UserLoginActivity"));
    }

    /** A trade tab of the main screen once its pair is shown in the head bar. */
    private static HuobiMainActivity tradeTab(String action) {
        HuobiMainActivity activity = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(action)).setup().get();
        // The title stays empty until the pair list arrives from the stub, so once it has text the
        // head-bar buttons act on a pair.
        SignIn.await(() -> title(activity).length() > 0);
        return activity;
    }

    private static String title(HuobiMainActivity activity) {
        return ((TextView) activity.findViewById(R.id.head_radio_title)).getText().toString();
    }

    /** The screen a click on the view starts. */
    private static Intent click(HuobiMainActivity activity, int viewId) {
        // Each getNextStartedActivity call removes one queued intent, so looping until null
        // empties the queue, and the next result comes only from this click.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops the screens started before
        }
        activity.findViewById(viewId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Main screens of earlier tests are never destroyed: as in a new process, none is on the app's stack or bus. */
    @SuppressWarnings("unchecked")
    private static void freshProcess() throws Exception {
        // Reflection nulls ActivityStack's static field, so activities built by earlier tests are
        // no longer tracked.
        Field stack = ActivityStack.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        stack.set(null, null);
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        // The keys are copied first because unregister changes the map being iterated; only
        // main-screen presenters are dropped, and other subscribers stay registered.
        for (Object subscriber : new ArrayList<>(((Map<Object, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            if (subscriber instanceof HuobiMainPresenter) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
    }

    @Test
    public void onAFirstRunTheTradeTabsShowOnceTheirPairsArrive() throws Exception {
        // a first run: no pair known yet, margin trading not yet known to be on
        Field provider = SymbolHelper.class.getDeclaredField("provider");
        provider.setAccessible(true);
        // A new SymbolListCache becomes SymbolHelper's provider, so no pair loaded by an earlier
        // test is known.
        provider.set(null, new SymbolListCache());
        // The flag is saved before being switched off, so the finally block can put back whatever
        // value it held.
        boolean marginOn = AppConfigUtil.isLegalEnabled();
        AppConfigUtil.setLegalEnabled(false);
        try {
            HuobiMainActivity activity = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.homeKey))
                    .setup().get();
            // With the flag off, the margin tab starts hidden; it may turn visible only after the
            // app learns otherwise.
            assertEquals(View.GONE, activity.findViewById(R.id.main_margin_tab).getVisibility());
            // Both tabs must show within SignIn.await's 20 second limit, or the test fails with
            // "timed out".
            SignIn.await(() -> activity.findViewById(R.id.main_cc_tab).getVisibility() == View.VISIBLE
                    && activity.findViewById(R.id.main_margin_tab).getVisibility() == View.VISIBLE);
        } finally {
            // what the server told the app stays known to the tests that follow
            AppConfigUtil.setLegalEnabled(marginOn);
        }
    }

    @Test
    public void favouriteButtonAddsThePairToTheUsersFavourites() {
        // Adds the account to the stub and keeps its session in AccountHelper, so the favourite
        // request is made for this user.
        UserArea.User user = SignIn.user(server, "main-favourite@example.com");
        HuobiMainActivity activity = tradeTab(TabKeys.proKey);
        Screens.tap(activity.findViewById(R.id.collection_iv));
        // The stub records favourites on the user object, so one entry means the request reached
        // it.
        SignIn.await(() -> user.pairs.size() == 1);
        // The stored symbol, named as a pro pair, must equal the shown title; this proves the star
        // acted on the pair on screen.
        assertEquals(title(activity), SymbolHelper.getSymbolNameOf(user.pairs.iterator().next(), TradeType.PRO));
        // the star turns on
        SignIn.await(() -> shadowOf(((ImageView) activity.findViewById(R.id.collection_iv)).getDrawable())
                .getCreatedFromResId() == R.drawable.star_common_light);
    }

    @Test
    public void transferButtonOfTheMarginTabOpensTheLoanOfThePair() {
        // the home tab learns that margin trading is on and loads its pairs
        ActivityController<HuobiMainActivity> controller = Robolectric.buildActivity(HuobiMainActivity.class,
                new Intent(TabKeys.homeKey)).setup();
        // The margin tab has no pair to show until margin symbol names are known, so the test
        // waits for them on the home tab.
        SignIn.await(() -> !SymbolHelper.getSymbolNames(TradeType.MARGIN).isEmpty());
        clickTab(controller, R.id.main_margin_tab);
        HuobiMainActivity activity = controller.get();
        SignIn.await(() -> title(activity).length() > 0);
        SignIn.user(server, "main-transfer@example.com");
        // The user is signed in just before this click, and click() first drops older queued
        // intents, so the intent checked comes from the transfer button.
        Intent started = click(activity, R.id.head_transfer_iv);
        assertEquals(LoanSymbolDetailActivity.class.getName(), started.getComponent().getClassName());
        // The symbol extra, named as a margin pair, must match the head-bar title.
        assertEquals(title(activity), SymbolHelper.getSymbolNameOf(started.getStringExtra("symbol"), TradeType.MARGIN));
    }

    @Test
    public void klineButtonOpensTheChartOfThePair() {
        HuobiMainActivity activity = tradeTab(TabKeys.proKey);
        Intent started = click(activity, R.id.head_right_img);
        assertEquals(MarketInfoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(title(activity), started.getStringExtra("market_title"));
    }

    @Test
    public void secondBackWithinThreeSecondsEndsTheApp() {
        HuobiMainActivity activity = Robolectric.buildActivity(HuobiMainActivity.class, new Intent(TabKeys.marketsKey))
                .setup().get();
        // The first press leaves the activity running; a second press at the same looper time
        // finishes it and asks for the process to end, which ShadowProcess records instead of
        // doing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // the process lives on in the test: let the exit window close as it would
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void nightModeOfTheSettingsRebuildsTheMainScreenOnItsTab() throws Exception {
        // Called before the screen is built, so the activity built here is the only main screen
        // tracked when the setting changes.
        freshProcess();
        ActivityController<HuobiMainActivity> main = Robolectric.buildActivity(HuobiMainActivity.class,
                new Intent(TabKeys.homeKey)).setup();
        clickTab(main, R.id.main_account_tab);
        HuobiMainActivity before = main.get();
        // Read before the switch because earlier tests may have left either mode; after the switch
        // it must be the opposite.
        boolean night = NightModeManager.getInstance().isNightMode();
        AppConfigActivity settings = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.id_common_list_recyclerView);
        // The toggle is clicked only after the list has four rows; it is in the row at index 2.
        Screens.waitFor(() -> Screens.count(list) == 4);
        Screens.row(list, 2).findViewById(R.id.quickly_withdraw_cb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A different instance in the controller shows the screen was rebuilt, and the rebuilt
        // screen must open on the account tab again.
        assertNotSame(before, main.get());
        assertEquals(!night, NightModeManager.getInstance().isNightMode());
        assertEquals("AccountFragment", shown(main.get()).getClass().getSimpleName());
        assertEquals(R.id.main_account_tab, ((RadioGroup) main.get().findViewById(R.id.main_tab)).getCheckedRadioButtonId());
    }

    @Test
    @Config(qualifiers = "w411dp-h820dp-xxhdpi")
    public void exchangeFormDrawsWholeAfterTheNightSwitch() throws Exception {
        freshProcess();
        ActivityController<HuobiMainActivity> main = Robolectric.buildActivity(HuobiMainActivity.class,
                new Intent(TabKeys.homeKey)).setup();
        clickTab(main, R.id.main_cc_tab);
        // The trade form is shown and its pair loaded before the switch, so the form checked later
        // is the one shown again on the rebuilt screen.
        SignIn.await(() -> title(main.get()).length() > 0);
        // Settings is reached from the account tab
        clickTab(main, R.id.main_account_tab);
        AppConfigActivity settings = Robolectric.buildActivity(AppConfigActivity.class).setup().get();
        RecyclerView list = settings.findViewById(R.id.id_common_list_recyclerView);
        Screens.waitFor(() -> Screens.count(list) == 4);
        Screens.row(list, 2).findViewById(R.id.quickly_withdraw_cb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickTab(main, R.id.main_cc_tab);
        View buy = shown(main.get()).getView().findViewById(R.id.btn_trade_confirm);
        Rect seen = new Rect();
        // shown and sized, and not cut off by the form around it
        assertTrue(buy.isShown() && buy.getGlobalVisibleRect(seen) && seen.height() == buy.getHeight() && buy.getWidth() > 0);
    }

    @Test
    public void languageChangeRecreatesTheMainScreenAndOpensTheSettings() throws Exception {
        freshProcess();
        ActivityController<HuobiMainActivity> main = Robolectric.buildActivity(HuobiMainActivity.class,
                new Intent(TabKeys.homeKey)).setup();
        clickTab(main, R.id.main_account_tab);
        HuobiMainActivity before = main.get();
        AppLanguageActivity languages = Robolectric.buildActivity(AppLanguageActivity.class).setup().get();
        languages.findViewById(R.id.layout_english).performClick();
        // Only 10 ms of looper time passes before the checks, and that must be enough for the main
        // screen to be recreated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertNotSame(before, main.get());
        assertEquals("AccountFragment", shown(main.get()).getClass().getSimpleName());
        // After the language change, the language screen itself starts the settings screen.
        assertEquals(AppConfigActivity.class.getName(), shadowOf(languages).getNextStartedActivity().getComponent().getClassName());
    }
}
