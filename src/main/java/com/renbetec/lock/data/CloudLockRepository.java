/*
 * Single access point for the lock feature's network calls. Each method builds a parameter map,
 * obtains a service interface from ApiRequestFactory, and composes a transformer that unwraps the
 * response envelope into its payload. Threading and subscription are left to the callers, which
 * are the presenters. Most calls use the margin host with the integer-code transformer; the cabin
 * content call uses the user-center host with the status transformer. The class keeps no state
 * beyond its single instance.
 */
package com.renbetec.lock.data;

import com.renbetec.index.api.HbCloudService;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.lock.bean.CloudLockActivityList;
import com.renbetec.lock.bean.CloudLockCabinBean;
import com.renbetec.lock.bean.CloudLockCabinDetail;
import com.renbetec.lock.bean.CloudLockOrder;
import com.renbetec.lock.bean.CloudLockOrderAsset;
import com.renbetec.lock.service.CloudLockCabinService;
import com.renbetec.network.request.ApiRequestFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class CloudLockRepository {

    /**
     * The instance is created eagerly when the class loads. The constructor is private, so
     * getInstance is the only way to reach it.
     */
    private final static CloudLockRepository INSTANCE = new CloudLockRepository();

    private CloudLockRepository() {
    }

    public static CloudLockRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Callers supply the paging and filter keys (page, count, status and an optional tag). The
     * flatMap unwraps the response wrapper into a single emission of its list.
     */
    public Observable<List<CloudLockCabinBean>> getActivityList(Map<String, Object> params) {
        return ApiRequestFactory.createMargin(CloudLockCabinService.class).getActivityInfos(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .flatMap(new Func1<CloudLockActivityList, Observable<List<CloudLockCabinBean>>>() {
                    @Override
                    public Observable<List<CloudLockCabinBean>> call(CloudLockActivityList res) {
                        return Observable.just(res.getList());
                    }
                });

    }

    /**
     * Currency, activity id and amount are sent as one request. The BigDecimal amount goes into
     * the map as it is, and the emitted Long is taken from the unwrapped response.
     */
    public Observable<Long> lockFunds(String currency, long activityId, BigDecimal amount) {

        Map<String, Object> params = new HashMap<>();
        params.put("currency", currency);
        params.put("activityId", activityId);
        params.put("amount", amount);
        return ApiRequestFactory.createMargin(CloudLockCabinService.class).lock(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer());

    }

    /**
     * An order is identified by both its own id and its activity id; both go into the request.
     */
    public Observable<Long> unlockOrder(long orderId, long activityId) {

        Map<String, Object> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("activityId", activityId);
        return ApiRequestFactory.createMargin(CloudLockCabinService.class).unlock(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer());

    }

    public Observable<List<CloudLockOrderAsset>> getOrderAssets() {

        return ApiRequestFactory.createMargin(CloudLockCabinService.class).getOrderAsset()
                .compose(ApiRequestFactory.ucIntCodeTransformer());

    }

    /**
     * Parameters come entirely from the caller, such as the order presenter's buildParams with
     * states, count, language and the optional start and unlockType.
     */
    public Observable<List<CloudLockOrder>> getLockOrders2(Map<String, Object> params) {
        return ApiRequestFactory.createMargin(CloudLockCabinService.class).getLockOrders(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer());
    }

    /**
     * The activity id is the only parameter, and the single unwrapped bean is emitted.
     */
    public Observable<CloudLockCabinBean> getActivityDetail(long activityId) {

        Map<String, Object> params = new HashMap<>();
        params.put("activityId", activityId);
        return ApiRequestFactory.createMargin(CloudLockCabinService.class).getActivityInfo(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer());

    }

    public Observable<CloudLockCabinDetail> getCabinContent(int contentId) {
        Map params = new HashMap<>();
        // The content id is sent as text (7 becomes "7"). The stored language header is lowercased
        // and sent with it.
        params.put("contentId", "" + contentId);
        params.put("lang", LocaleManager.getInstance().getStoredHeader().toLowerCase());
        return ApiRequestFactory.createUserCenter(HbCloudService.class).getCloudLockCabinContent(params)
                .compose(ApiRequestFactory.intStatusTransformer());
    }

}
