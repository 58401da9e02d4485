/*
 * Opens the OTC home the way another screen does: a bare activity asks the remote API to open the
 * home for a coin, and the home is built from the intent that was captured. Helpers walk the
 * fragment tree to find one coin's ad list, where each top-level page holds one child fragment per
 * coin tab, and they search a view tree for a text. After each action that reaches the network,
 * the tests wait through OtcServer.idle. They then check adapter counts, started intents, dialogs
 * and field contents.
 */
package com.renbetec.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.ui.MerchantDetailActivity;
import com.renbetec.otc.ui.OtcOrderBuyDetailActivity;
import com.renbetec.otc.ui.PublicAdsActivity;
import com.renbetec.otc.ui.PublicAdsCoinFragment;
import com.renbetec.otc.ui.PublicAdsFragment;
import com.renbetec.server.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The OTC home as the balance screens open it: sell and buy pages, a tab per coin, the coin's ads.
 */
@RunWith(RobolectricTestRunner.class)
public class OtcHomeTest {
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
     * Opens the home for coin id 1, the coin most tests below check.
     */
    private static PublicAdsActivity openHome() {
        return openHome(1);
    }

    private static PublicAdsActivity openHome(int coinId) {
        // The bare activity's shadow records the intent that openPublicAdsForCoin starts, so the
        // home is built from that intent instead of being launched.
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        OtcRemoteApi.openPublicAdsForCoin(opener, coinId);
        Intent intent = shadowOf(opener).getNextStartedActivity();
        PublicAdsActivity activity = Robolectric.buildActivity(PublicAdsActivity.class, intent).setup().get();
        // Lets the network calls started during setup finish before a caller reads any list.
        OtcServer.idle();
        return activity;
    }

    /** The ads shown on the page of one side and coin. */
    private static RecyclerView.Adapter<?> ads(PublicAdsActivity activity, TradeType side, int coinId) {
        // The top-level fragments are the side pages, and each child is cast to
        // PublicAdsCoinFragment, so a child of any other type would throw ClassCastException.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment coin : page.getChildFragmentManager().getFragments()) {
                PublicAdsCoinFragment f = (PublicAdsCoinFragment) coin;
                if (f.getTradeType() == side && f.getCoinId() == coinId) {
                    return f.getRecyclerView().getAdapter();
                }
            }
        }
        // Reached when no coin fragment matches. A caller that calls getItemCount on the result
        // then fails with a NullPointerException.
        return null;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. It checks the
     * view itself before its children, in child order, and returns null when nothing matches. It
     * is package-private so OtcOrderFlowTest can search a toast's view.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition also fails at once for a view that is not a ViewGroup, so leaves end
        // the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Draws the window while the clock runs, so the drawer's slide (run from draw) ends. */
    private static void settle(Activity activity) {
        // The 480 by 800 bitmap gives the decor view something to draw into. The 20 rounds of 50
        // ms move the main looper's clock on by one second in all.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void homeShowsEachSideAndCoinsAds() {
        PublicAdsActivity activity = openHome();
        // For coin 1 the sell page must list one ad and the buy page none.
        assertEquals(1, ads(activity, TradeType.SELL, 1).getItemCount());
        assertEquals(0, ads(activity, TradeType.BUY, 1).getItemCount());

        // Clicking the first view that reads exactly USDT on the first page must load coin 2,
        // whose sell list then holds two ads.
        withText(activity.getSupportFragmentManager().getFragments().get(0).getView(), "USDT").performClick();
        OtcServer.idle();
        assertEquals(2, ads(activity, TradeType.SELL, 2).getItemCount());
    }

    @Test
    public void openedForACoin_showsItsPageOnAFirstOpen() {
        // a first open: the coins the tabs are made of are not kept yet
        OtcDynamicModel.getInstance().clearCache();
        // Opening for coin 2 with the coin cache cleared checks that the pager still lands on that
        // coin once the coins arrive.
        PublicAdsActivity activity = openHome(2);
        ViewPager coins = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.view_pager);
        // The current pager index is mapped back through the adapter's coin list, so the check is
        // on the coin id, not on a tab position.
        assertEquals(2, ((PublicAdsFragment.CoinPagerAdapter) coins.getAdapter()).getCoins().get(coins.getCurrentItem()).getCoinId());
    }

    @Test
    public void drawerFilterReloadsThePages() {
        PublicAdsActivity activity = openHome();
        // The drawer opens, and child 1 of the currency list must be the USD checkbox. Ticking it
        // and pressing the screen button applies the filter. The second settle lets the drawer
        // close before the reload is awaited.
        activity.findViewById(R.id.drawer_menu).performClick();
        settle(activity);
        RecyclerView currencies = activity.findViewById(R.id.legal_coin_rv);
        CheckBox usd = currencies.getChildAt(1).findViewById(R.id.checkbox);
        assertEquals("USD", usd.getText().toString());
        usd.performClick();
        activity.findViewById(R.id.screen_btn).performClick();
        settle(activity);
        OtcServer.idle();
        // With USD chosen, the coin 1 sell list is empty, which shows the pages were reloaded with
        // the new filter.
        assertEquals(0, ads(activity, TradeType.SELL, 1).getItemCount());
    }

    @Test
    public void adRowOpensTheMerchantWithItsOnlineAds() {
        // The sign-in happens before openHome, so the home's requests run for that user.
        OtcServer.signIn(server);
        PublicAdsActivity home = openHome();
        ((RecyclerView) activityList(home)).getChildAt(0).findViewById(R.id.merchant_layout).performClick();
        // The row's merchant area must start MerchantDetailActivity; the captured intent is then
        // used to build that screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MerchantDetailActivity.class.getName(), intent.getComponent().getClassName());

        MerchantDetailActivity merchant = Robolectric.buildActivity(MerchantDetailActivity.class, intent).setup().get();
        OtcServer.idle();
        // The merchant must be Alice, with two online sell ads and one online buy ad.
        assertEquals("Alice", ((TextView) merchant.findViewById(R.id.otc_merchant_name_tv)).getText().toString());
        assertEquals(2, ((RecyclerView) merchant.findViewById(R.id.otc_merchant_online_sell_tv)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) merchant.findViewById(R.id.otc_merchant_online_buy_tv)).getAdapter().getItemCount());
    }

    @Test
    public void placeOrderKeepsToTheAdsLimitsAndOpensTheOrder() {
        OtcServer.signIn(server);
        PublicAdsActivity home = openHome();
        ((RecyclerView) activityList(home)).getChildAt(0).findViewById(R.id.buy_or_sell_btn).performClick();
        // Waits for the order data so the dialog is showing before ShadowDialog is asked for the
        // latest one.
        OtcServer.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText amount = dialog.findViewById(R.id.order_edit_text);
        // 500 is refused: the dialog stays open and no screen starts.
        amount.setText("500");
        dialog.findViewById(R.id.place_order).performClick();
        OtcServer.idle();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // 2000 is accepted: the buy detail screen starts, and the new order read from the server
        // has status 0, the state before payment.
        amount.setText("2000");
        dialog.findViewById(R.id.place_order).performClick();
        OtcServer.idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(OtcOrderBuyDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, OtcRemoteApi.loadOrderDetail(intent.getStringExtra("orderId")).toBlocking().single().getOtcOrder().getStatus());
    }

    /**
     * The same search as ads, fixed to the coin 1 sell page. It returns the list view itself so
     * its rows can be clicked.
     */
    private static View activityList(PublicAdsActivity home) {
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            for (Fragment coin : page.getChildFragmentManager().getFragments()) {
                PublicAdsCoinFragment f = (PublicAdsCoinFragment) coin;
                if (f.getTradeType() == TradeType.SELL && f.getCoinId() == 1) {
                    return f.getRecyclerView();
                }
            }
        }
        return null;
    }

    @Test
    public void orderAmountClearedAfterTheAdsMaximum_takesANewAmount() {
        OtcServer.signIn(server);
        PublicAdsActivity home = openHome();
        ((RecyclerView) activityList(home)).getChildAt(0).findViewById(R.id.buy_or_sell_btn).performClick();
        OtcServer.idle();
        // The order dialog is the latest dialog once the row's buy button has been clicked and the
        // server has answered.
        EditText amount = ShadowDialog.getLatestDialog().findViewById(R.id.order_edit_text);
        // typed, then all of it deleted, as the keyboard edits the field
        amount.getText().append("200000");
        amount.getText().clear();
        amount.getText().append("2000");
        // Reading back exactly 2000 shows that the field still takes a new amount after the
        // over-maximum text was cleared.
        assertEquals("2000", amount.getText().toString());
    }
}
