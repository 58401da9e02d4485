/*
 * Static gateway to the OTC backend: each network method builds an OTCService client through
 * ApiRequestFactory.createOtc, calls one endpoint and composes otcStatusTransformer, so callers
 * receive the unwrapped payload. Two pieces of static state are kept: the user from the last
 * successful loadUser, and a list of supported currency names filled on first use. The rest are
 * helpers that read whether OTC is enabled in app config and that open the public ads screen.
 */
package com.renbetec.otc.repository;

import android.app.Activity;
import android.content.Intent;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.bean.Ads;
import com.renbetec.otc.bean.AdsFilterCollection;
import com.renbetec.otc.bean.FaceRiskPortalBean;
import com.renbetec.otc.bean.MarketAppeal;
import com.renbetec.otc.bean.MerchantInfo;
import com.renbetec.otc.bean.OTCSeniorLimit;
import com.renbetec.otc.bean.OrderPhone;
import com.renbetec.otc.bean.OtcAdTicket;
import com.renbetec.otc.bean.OtcOrderDetailInfo;
import com.renbetec.otc.bean.UserVO;
import com.renbetec.otc.service.OTCService;
import com.renbetec.otc.ui.PublicAdsActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class OtcRemoteApi {
    /**
     * Written by loadUser on every network success, read by getCachedUser and by loadUser(true),
     * and reset only by clearCachedUser.
     */
    private static UserVO cachedUser;
    /**
     * Starts null and is filled by isSupportedCurrency; while it stays null or empty each call
     * tries to load it again.
     */
    private static List<String> supportedCurrencies = null;

    public static Observable<List<Ads>> loadPublicAds(int entrustType, String orderByPrice, Map<String, Object> filterMap) {
        Observable<List<Ads>> observable = ApiRequestFactory.createOtc(OTCService.class).getPublicAds(entrustType, orderByPrice, filterMap)
            .compose(ApiRequestFactory.otcStatusTransformer());
        return observable;
    }

    public static Observable<OTCSeniorLimit> loadSeniorLimit() {
        return ApiRequestFactory.createOtc(OTCService.class).getSeniorLimit()
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<MerchantInfo> loadMerchantInfo(long userId) {
        return ApiRequestFactory.createOtc(OTCService.class).getMerchantInfo(userId)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<List<Ads>> loadMerchantOnlineAds(long orderId, Map<String, String> paramMap) {
        return ApiRequestFactory.createOtc(OTCService.class).getMercOnlineBuySellList(orderId, paramMap)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<String> placeBuyOrder(String offerId, String amount, String advId) {
        return ApiRequestFactory.createOtc(OTCService.class).placeOrderBuy(offerId, amount, advId)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    /**
     * Unlike placeBuyOrder, the sell side also sends the chosen payType.
     */
    public static Observable<String> placeSellOrder(String offerId, String amount, String payType, String advId) {
        return ApiRequestFactory.createOtc(OTCService.class).placeOrderSell(offerId, amount, payType, advId)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    /**
     * Places an order on the ad with its ticket; the side follows the ad. tradePass (md5) is sent
     * when the ticket asks for the fund password.
     */
    public static Observable<String> placeOrder(String advId, String amount, String ticket) {
        // Delegates with tradePass set to null.
        return placeOrder(advId, amount, ticket, null);
    }

    public static Observable<String> placeOrder(String advId, String amount, String ticket, String tradePass) {
        return ApiRequestFactory.createOtc(OTCService.class).placeOrder(advId, amount, ticket, tradePass)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<OtcAdTicket> loadOrderTicket(String advId) {
        return ApiRequestFactory.createOtc(OTCService.class).getOrderTicket(advId)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<UserVO> loadUser(boolean useCache) {
        Observable<UserVO> source = ApiRequestFactory.createOtc(OTCService.class).getUser()
            .compose(ApiRequestFactory.otcStatusTransformer())
            .doOnNext(userVO -> cachedUser = userVO);
        if (useCache) {
            // The cached user is captured at call time; if it is non-null it is emitted and the
            // request is never made, and if null takeFirst waits for the network user.
            return Observable.concat(Observable.just(cachedUser), source).takeFirst(userVO -> userVO != null);
        }
        return source;
    }

    public static Observable<Boolean> updateUser(Map<String, Object> paramMap) {
        return ApiRequestFactory.createOtc(OTCService.class).updateUser(paramMap)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<Boolean> updateTradePass(Map<String, Object> paramMap) {
        return ApiRequestFactory.createOtc(OTCService.class).updateTradePass(paramMap)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<OtcOrderDetailInfo> loadOrderDetail(final String orderId) {
        // The order id fills both of the endpoint's first two arguments, as in the other order
        // calls below.
        return ApiRequestFactory.createOtc(OTCService.class).getOrderDetail(orderId, orderId)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<Void> releaseOrderCoin(final String orderId, String tradePass) {
        return ApiRequestFactory.createOtc(OTCService.class).releaseOrderCoin(orderId, orderId, tradePass)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<Void> cancelOrder(String orderId) {
        return ApiRequestFactory.createOtc(OTCService.class).cancenlOrder(orderId, orderId)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<OrderPhone> loadOrderPhone(String orderId) {
        return ApiRequestFactory.createOtc(OTCService.class).getOrderPhoneInfo(orderId, orderId)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<OrderPhone> updateOrderPhone(String orderId, String phoneNum, String verifyCode) {
        return ApiRequestFactory.createOtc(OTCService.class).updateOrderPhoneInfo(orderId, phoneNum, verifyCode)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<Void> payOrder(String orderId) {
        return ApiRequestFactory.createOtc(OTCService.class).payOrder(orderId, orderId)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<String> complainOrder(String orderId, String marketAppealId, String comment) {
        return ApiRequestFactory.createOtc(OTCService.class).complainOrder(orderId, orderId, marketAppealId, comment)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<MarketAppeal> loadComplainTypes() {
        return ApiRequestFactory.createOtc(OTCService.class).getComplainType()
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<Void> cancelComplaint(String orderId) {
        return ApiRequestFactory.createOtc(OTCService.class).cancelComplainOrder(orderId, orderId)
            .compose(ApiRequestFactory.otcStatusTransformer());
    }

    public static Observable<String> loadFaceAuthToken() {
        // authPull must emit before the token request starts; its response is dropped, and only
        // the token response passes through otcStatusTransformer.
        Observable<String> observable= ApiRequestFactory.createOtc(OTCService.class).authPull()
            .flatMap(response -> ApiRequestFactory.createOtc(OTCService.class).getFaceAuthToken())
            .compose(ApiRequestFactory.otcStatusTransformer());
        return observable;
    }

    public static Observable<FaceRiskPortalBean> loadFaceRiskPortal() {
        return ApiRequestFactory.createOtc(OTCService.class).getFaceRiskPortal()
            .compose(ApiRequestFactory.otcStatusTransformer());
    }


    public static Observable<AdsFilterCollection> loadFilterConfig() {

        return ApiRequestFactory.createOtc(OTCService.class).getFilterConfig()
            .compose(ApiRequestFactory.otcStatusTransformer());

    }

    public static Observable<String> pullAuthState() {
        return ApiRequestFactory.createOtc(OTCService.class).authPull()
                .compose(ApiRequestFactory.otcStatusTransformer());
    }

    /**
     * Null until loadUser succeeds, and again after clearCachedUser.
     */
    public static UserVO getCachedUser() {
        return cachedUser;
    }

    public static void clearCachedUser() {
        cachedUser = null;
    }

    public static boolean isOtcAvailable() {
        return AppConfigUtil.getEnabled();
    }

    /**
     * Returns exactly what isOtcAvailable returns, which is the app config enabled flag.
     */
    public static boolean canUseOtc() {
        return isOtcAvailable();
    }

    public static boolean isSupportedCurrency(String currencyName) {
        if (currencyName != null) {
            // Names come from SymbolHelper first; the bundled support_otc_currency resource array
            // is used only when that set is null or empty.
            if (supportedCurrencies == null || supportedCurrencies.isEmpty()) {
                supportedCurrencies = SymbolHelper.getSymbolNameSet();
                if (supportedCurrencies == null || supportedCurrencies.isEmpty()) {
                    supportedCurrencies = Arrays.asList(HuobiApplication.getInstance().getResources().getStringArray(R.array.support_otc_currency));
                }
            }

            // The input is lowercased before the lookup, so "USDT" matches only if the list holds
            // "usdt"; a null name returns false without loading the list.
            return supportedCurrencies != null && supportedCurrencies.contains(currencyName.toLowerCase());
        }

        return false;
    }

    public static void openPublicAds(Activity activity) {
        Intent intent = new Intent(activity, PublicAdsActivity.class);
        activity.startActivity(intent);
    }

    public static void openPublicAdsForCoin(Activity activity, int currencyId) {
        Intent intent = new Intent(activity, PublicAdsActivity.class);
        // The coin id travels as the int extra "otc_coinId"; openPublicAds starts the same screen
        // without it.
        intent.putExtra("otc_coinId", currencyId);
        activity.startActivity(intent);
    }
}
