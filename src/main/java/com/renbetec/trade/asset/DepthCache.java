/*
 * Caches depth info per trade type and symbol in one process-wide instance, so repeated lookups
 * can skip the network. getDepthInfo serves the stored entry when one exists. Otherwise it fetches
 * depth info for every symbol in one request, stores each entry and emits the one asked for.
 */
package com.renbetec.trade.asset;

import com.renbetec.constants.ApiConstants;
import com.renbetec.index.api.MarketService;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.trade.bean.DepthsInfo;
import com.renbetec.trade.bean.TradeType;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 深度数据的缓存
 */
public class DepthCache {
    /**
     * Keys come from cacheKey. Entries are only added or overwritten in this class, never removed.
     */
    private Map<String, DepthsInfo> depthInfos;

    private DepthCache() {
        depthInfos = new HashMap<>();
    }

    public static DepthCache getInstance() {
        return DepthCache.SingletonHolder.INSTANCE;
    }

    static class SingletonHolder {
        static DepthCache INSTANCE = new DepthCache();
    }

    /**
     * For example, a trade type that prints as PRO and the symbol btcusdt give "PRO|btcusdt".
     */
    private static String cacheKey(TradeType tradeType, String symbol) {
        return tradeType + "|" + symbol;
    }

    public Observable<DepthsInfo> getDepthInfo(String symbol, TradeType tradeType) {
        // Emits the cached entry first, then the network result. takeFirst stops at the first
        // non-null value, so the request runs only when the cache has no entry for the symbol
        // and trade type.
        return Observable.concat(Observable.just(depthInfos.get(cacheKey(tradeType, symbol))),
                ApiRequestFactory.createForTradeType(tradeType, MarketService.class).getSymbolDepthInfo(ApiConstants.DEPTH_INFO_PARAM)
                        .compose(ApiRequestFactory.stringStatusTransformer())
                        .doOnNext(stringDepthsInfoMap -> {
                            // The response holds every symbol, so all of them are stored, not only
                            // the requested one, and later calls for other symbols are served from
                            // the map.
                            for (Map.Entry<String, DepthsInfo> entry : stringDepthsInfoMap.entrySet()) {
                                depthInfos.put(cacheKey(tradeType, entry.getKey()), entry.getValue());
                            }
                        })
                        .map((stringDepthsInfoMap) -> stringDepthsInfoMap.get(symbol))
        ).takeFirst((result) -> {
            // If the response has no entry for the symbol either, nothing is emitted and the
            // stream completes empty.
            return result != null;
        });
    }
}
