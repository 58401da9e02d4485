/*
 * Static lookups between coin ids and short names, over the coin list held by one shared
 * MarketDataSource, plus pass-through fetches to that same source. Each lookup reads the list from
 * getCoins at call time, skips null entries and returns the first match. A missing list or no
 * match gives the sentinel value: an empty name, or Integer.MIN_VALUE for an id.
 */
package com.renbetec.otc.helper;

import android.text.TextUtils;

import com.renbetec.otc.bean.MarketCoin;
import com.renbetec.otc.bean.MarketPrice;
import com.renbetec.otc.repository.OtcMarketRepository;
import com.renbetec.otc.source.MarketDataSource;

import java.util.List;

import rx.Observable;

public class CoinCache {
    private static MarketDataSource source = new OtcMarketRepository();

    public static String getCoinShortName(int coinId) {
        // Integer.MIN_VALUE is the value getCoinId returns when no coin matches, so it is never
        // searched for.
        if (coinId != Integer.MIN_VALUE) {
            List<MarketCoin.Coin> coins = getCoins();
            if (coins != null && !coins.isEmpty()) {
                for (MarketCoin.Coin coin : coins) {
                    if (coin != null) {
                        if (coinId == coin.getCoinId()) {
                            return coin.getShortName();
                        }
                    }
                }
            }
        }
        return "";
    }

    public static int getCoinId(String coinShortName) {
        if (!TextUtils.isEmpty(coinShortName)) {
            List<MarketCoin.Coin> coins = getCoins();
            if (coins != null && !coins.isEmpty()) {
                for (MarketCoin.Coin coin : coins) {
                    if (coin != null) {
                        // Names are compared ignoring case, so "btc" and "BTC" give the same id.
                        if (coinShortName.equalsIgnoreCase(coin.getShortName())) {
                            return coin.getCoinId();
                        }
                    }
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    public static Observable<List<MarketPrice.Price>> fetchPrices(boolean reload) {
        return source.fetchPrices(reload);
    }

    public static List<MarketCoin.Coin> getCoins() {
        return source.getCoins();
    }

    public static Observable<List<MarketCoin.Coin>> fetchCoins(boolean reload) {
        return source.fetchCoins(reload);
    }
}
