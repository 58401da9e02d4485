/*
 * Checks two behaviours of the PairDatabase singleton under Robolectric. Favourite pairs keep
 * their saved order, added pairs go last and removed ones drop out. Search history is kept
 * separately for each user id, with the newest term first.
 */
package com.renbetec.search.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PairDatabaseTest {

    @Test
    public void favouritesKeepTheSavedOrderAndNewOnesGoLast() {
        PairDatabase db = PairDatabase.getInstance(RuntimeEnvironment.getApplication());
        // toBlocking().single() waits for the save to finish, so the add and remove calls below
        // see all three saved pairs.
        db.savePairs(Arrays.asList("ethusdt", "btcusdt", "eosbtc")).toBlocking().single();
        // btcusdt is already saved, and the expected list shows that adding it again neither
        // duplicates it nor moves it to the end.
        db.addPair("btcusdt");
        db.addPair("ltcusdt");
        db.removePair("ethusdt");

        assertEquals(Arrays.asList("btcusdt", "eosbtc", "ltcusdt"), db.getPairs());
    }

    @Test
    public void searchHistoryIsPerUserNewestFirst() {
        PairDatabase db = PairDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.saveSearchHistory("u1", "btc");
        db.saveSearchHistory("u1", "eth");
        db.saveSearchHistory("u2", "ltc");
        // Searching btc again moves it ahead of eth instead of adding a second entry, and u2's ltc
        // stays out of u1's list.
        db.saveSearchHistory("u1", "btc");

        assertEquals(Arrays.asList("btc", "eth"), db.getSearchHistory("u1"));
    }
}
