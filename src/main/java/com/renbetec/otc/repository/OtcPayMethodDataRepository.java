/*
 * Loads the pay method filter items from the OTC service and remembers the last list.
 * getPayMethods returns a copy of that cache, empty if none, and fetchPayMethods(true) emits it
 * instead of calling the network whenever it is non-null.
 */
package com.renbetec.otc.repository;

import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.service.OTCService;
import com.renbetec.otc.source.PayMethodSource;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class OtcPayMethodDataRepository implements PayMethodSource {
    private List<AdsFilterItem.PayMethodItem> cachedPayMethods = null;

    @Override
    public List<AdsFilterItem.PayMethodItem> getPayMethods() {
        List<AdsFilterItem.PayMethodItem> list = new ArrayList<>();
        if (cachedPayMethods != null && !cachedPayMethods.isEmpty()) {
            list.addAll(cachedPayMethods);
        }
        return list;
    }

    @Override
    public Observable<List<AdsFilterItem.PayMethodItem>> fetchPayMethods(boolean useCache) {
        Observable<List<AdsFilterItem.PayMethodItem>> observable = ApiRequestFactory.createOtc(OTCService.class).getFilterPayMethod()
                .flatMap(adsFilterCollectionOTCStatusResponse -> {
                    // No status transformer is applied here, so the raw response's getData is read
                    // directly, and the cache holds the response's own list rather than a copy.
                    cachedPayMethods = adsFilterCollectionOTCStatusResponse.getData().getPayMethodItems();
                    return Observable.just(adsFilterCollectionOTCStatusResponse.getData().getPayMethodItems());
                });
        if (useCache) {
            // The cache is captured when fetchPayMethods is called; any non-null list, empty
            // included, is emitted and the request is never subscribed.
            return Observable.concat(Observable.just(cachedPayMethods), observable)
                .takeFirst(payMethodItems -> payMethodItems != null);
        } else {
            return observable;
        }
    }

}
