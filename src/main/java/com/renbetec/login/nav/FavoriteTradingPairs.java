/*
 * Keeps favorite trading pairs in step across a shared static list, the local PairDatabase and,
 * when logged in, the remote user-center API. Logged-in add, remove and sort calls go to the
 * server, and add and remove update the list and database only after the response passes
 * ucIntCodeTransformer. Logged-out calls write locally at once and return a single-item
 * Observable. Load and fetch replace cachedPairs with the newest list. cachedPairs stays null
 * until one of them assigns it, so earlier add and remove calls only touch the database.
 */
package com.renbetec.login.nav;

import android.content.Context;
import android.text.TextUtils;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.search.data.PairDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class FavoriteTradingPairs {

    private static List<String> cachedPairs;

    public static Observable<Object> addFavorite(final String symbol, final Context context) {

        if (AccountHelper.getInstance().isLogin()) {
            Map<String, Object> params = new HashMap<>();
            params.put("website", "PRO");
            params.put("trading_pair", symbol);
            // The request and the map step run only when the returned Observable is subscribed.
            // The map step runs after a successful response, so an error leaves the cache and
            // database untouched.
            return UserCenterRemoteDataSource.getInstance()
                    .addTradingPair(params)
                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                    .map(it -> {
                        if (cachedPairs != null) cachedPairs.add(symbol);
                        PairDatabase.getInstance(context).addPair(symbol);
                        return it;
                    });
        }

        PairDatabase.getInstance(context).addPair(symbol);
        if (cachedPairs != null && !cachedPairs.contains(symbol)) cachedPairs.add(symbol);
        return Observable.just(new Object());
    }

    public static Observable<Object> removeFavorite(final String symbol, final Context context) {

        if (AccountHelper.getInstance().isLogin()) {
            Map<String, Object> params = new HashMap<>();
            params.put("website", "PRO");
            params.put("trading_pair", symbol);
            return UserCenterRemoteDataSource.getInstance()
                    .cancelTradingPair(params)
                    .compose(ApiRequestFactory.ucIntCodeTransformer())
                    .map(it -> {
                        // Emits 0 rather than the response. Also, remove(Object) drops only the
                        // first matching entry.
                        if (cachedPairs != null) cachedPairs.remove(symbol);
                        PairDatabase.getInstance(context).removePair(symbol);
                        return 0;
                    });
        }

        PairDatabase.getInstance(context).removePair(symbol);
        if (cachedPairs != null && cachedPairs.contains(symbol)) cachedPairs.remove(symbol);
        return Observable.just(new Object());
    }

    public static Observable<List<String>> fetchFavorites(boolean emitLocal) {

        Observable<List<String>> remote = UserCenterRemoteDataSource.getInstance()
                .getTradingPair("PRO")
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .map(it -> cachedPairs = it);

        // With emitLocal, concat emits cachedPairs first, using the value read when this method is
        // called. takeFirst keeps the first non-null list, so a loaded cache ends the stream
        // without the remote request ever being subscribed. A null cache falls through to the
        // server result.
        return emitLocal ? Observable
                .concat(Observable.just(cachedPairs), remote)
                .takeFirst(pairs -> pairs != null) : remote;
    }

    public static Observable<List<String>> loadFavorites(boolean emitLocal, final Context context) {

        // Logged out, the database pairs are filtered to names in getMergedProSymbolNames. Logged
        // in, the server list is filtered the same way, stored in cachedPairs and passed to
        // savePairs.
        Observable<List<String>> observable = !AccountHelper.getInstance().isLogin() ?
                Observable.from(PairDatabase.getInstance(context).getPairs())
                        .filter(s -> SymbolHelper.getMergedProSymbolNames().contains(s))
                        .toList()
                        .map(it -> cachedPairs = it) :
                UserCenterRemoteDataSource.getInstance()
                        .getTradingPair("PRO")
                        .compose(ApiRequestFactory.ucIntCodeTransformer())
                        .flatMap(Observable::from)
                        .filter(s -> SymbolHelper.getMergedProSymbolNames().contains(s))
                        .toList()
                        .flatMap(list -> {
                            cachedPairs = list;
                            return PairDatabase.getInstance(context).savePairs(list);
                        })
                        .flatMap(called -> Observable.just(cachedPairs));


        return emitLocal ? Observable
                .concat(Observable.just(cachedPairs), observable)
                .takeFirst(pairs -> pairs != null) : observable;
    }

    public static List<String> getCachedPairs() {
        // Returns the shared list itself, not a copy, so changes made by callers alter the cache.
        // Returns null before the first load.
        return cachedPairs;
    }

    public static boolean isFavorite(String symbol) {
        // A null or empty symbol, or a list that has not been loaded, counts as not favorite.
        return !TextUtils.isEmpty(symbol) && cachedPairs != null && cachedPairs.contains(symbol);
    }

    public static void clearCache() {
        // Empties the list but leaves it non-null. Later emitLocal calls therefore emit an empty
        // list immediately instead of waiting for the source.
        if (cachedPairs != null) cachedPairs.clear();
    }

    public static Observable<Object> sortFavorites(List<String> pairs, Context context) {
        Observable<Object> observable;
        // Logged in, the full ordering is sent as a String array under sort_pairs. Logged out, the
        // list is saved locally. Neither branch updates cachedPairs.
        if (AccountHelper.getInstance().isLogin()) {
            Map<String, Object> params = new HashMap<>();
            params.put("website", "PRO");
            params.put("sort_pairs", pairs.toArray(new String[pairs.size()]));
            observable = UserCenterRemoteDataSource.getInstance()
                    .editTradingPair(params)
                    .compose(ApiRequestFactory.ucIntCodeTransformer());
        } else {
            observable = PairDatabase.getInstance(context).savePairs(pairs);
        }
        return observable;
    }
}
