/*
 * Both tests reach the edit screen the same way. favourites() opens the main screen on the
 * favourites tab, the edit icon is clicked, and EditCollectionActivity is built from the intent
 * the main screen started. Each test then waits for three rows. The delete test signs in a
 * StubServer user whose pair list the screen loads. The drag test seeds the local PairDatabase
 * while signed out. The StubServer, the PairDatabase singleton and the AccountHelper login are
 * shared across the tests.
 */
package com.renbetec.homemarket.ui;

import static com.renbetec.market.MarketTests.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.market.MarketTests;
import com.renbetec.search.data.PairDatabase;
import com.renbetec.server.StubServer;
import com.renbetec.server.UserArea;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Editing the favourites: a checked pair is deleted here and on the server (signed in), a dragged
 * order is saved (signed out: locally).
 */
@RunWith(RobolectricTestRunner.class)
public class EditCollectionActivityTest {

    /**
     * Started once for the class and stopped after all its tests.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MarketTests.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // System properties last for the whole JVM, so api.host is cleared and no later test class
        // resolves this stopped server's address.
        System.clearProperty("api.host");
        server.stop();
    }

    /** The markets tab on its favourites, whose edit button shows once they are listed. */
    private static HuobiMainActivity favourites() {
        // The title is read from the string resource, so it matches the tab as the app labels it.
        // marketsTab compares titles ignoring case.
        HuobiMainActivity main = HomeMarketFragmentTest.marketsTab(RuntimeEnvironment.getApplication().getString(R.string.market_markets_collection));
        until(() -> main.findViewById(R.id.market_edit_iv).isShown());
        return main;
    }

    @Test
    public void deleteChecked_keepsTheRestInOrder_onTheServerAndLocally() {
        UserArea.User user = MarketTests.signIn(server, "edit@example.com");
        // The pairs are added after sign-in and before the screen opens, so the list loads all
        // three in this order.
        user.pairs.addAll(Arrays.asList("ethbtc", "btcusdt", "ethusdt"));
        try {
            HuobiMainActivity main = favourites();
            main.findViewById(R.id.market_edit_iv).performClick();
            EditCollectionActivity edit = Robolectric.buildActivity(EditCollectionActivity.class,
                    shadowOf(main).getNextStartedActivity()).setup().get();
            RecyclerView list = edit.findViewById(R.id.market_coll_edit_rv);
            until(() -> list.getChildCount() == 3);

            // Row 1 is btcusdt, the middle pair, so the assertions below also check that the order
            // around it is kept.
            list.getChildAt(1).findViewById(R.id.market_check_rl).performClick();
            edit.findViewById(R.id.market_coll_delete).performClick();
            // Runs what the delete click posted to the main looper, so the confirm dialog exists
            // before getLatestDialog is read.
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
            until(() -> list.getChildCount() == 2);

            // The server's list and the local database both drop btcusdt and keep ethbtc before
            // ethusdt.
            assertEquals(Arrays.asList("ethbtc", "ethusdt"), new ArrayList<>(user.pairs));
            assertEquals(Arrays.asList("ethbtc", "ethusdt"),
                    PairDatabase.getInstance(RuntimeEnvironment.getApplication()).getPairs());
        } finally {
            // Runs even when an assertion fails, so the drag test always starts signed out.
            AccountHelper.getInstance().clearLoginInfo();
        }
    }

    @Test
    public void dragThenFinish_savesTheNewOrder() {
        PairDatabase db = PairDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Blocks until the save completes, so the screen reads these three pairs when it loads.
        db.savePairs(Arrays.asList("ethbtc", "ltcusdt", "ethusdt")).toBlocking().single();
        HuobiMainActivity main = favourites();
        main.findViewById(R.id.market_edit_iv).performClick();
        EditCollectionActivity edit = Robolectric.buildActivity(EditCollectionActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = edit.findViewById(R.id.market_coll_edit_rv);
        until(() -> list.getChildCount() == 3);

        // ItemTouchHelper attaches itself as the list's first item decoration. Its private
        // mCallback field is the drag callback, reached by reflection so onMove can be called
        // without touch events.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");
        // Moving position 0 onto 1 swaps ethbtc and ltcusdt, giving ltcusdt, ethbtc, ethusdt.
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        edit.findViewById(R.id.market_coll_finish_tv).performClick();
        // Waits for the finish click to end the activity, so the saved order is read only after
        // finishing.
        until(edit::isFinishing);
        assertEquals(Arrays.asList("ltcusdt", "ethbtc", "ethusdt"), db.getPairs());
    }
}
