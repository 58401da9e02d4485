/*
 * Static factories for ETF network calls, each returning an RxJava 1 Observable. Each creates
 * EtfService through ApiRequestFactory.createDefault and composes etfCodeTransformer. Judging by
 * the types, this turns an EtfCodeResponse wrapper into its payload, for example
 * EtfCodeResponse<EtfToken> into EtfToken. Only loadEtfToken chains two requests: it fetches a
 * user-center login ticket, unwraps it with ucIntCodeTransformer, then flatMaps the ticket into
 * getEtfToken. The other methods pass a token or a request map straight to one service call.
 */
package com.renbetec.etf.api;

import com.renbetec.etf.entity.EtfConfigInfo;
import com.renbetec.etf.entity.EtfPurchaseRedemption;
import com.renbetec.etf.entity.EtfToken;
import com.renbetec.etf.service.EtfService;
import com.renbetec.login.usercenter.data.source.bean.LoginInfoData;
import com.renbetec.login.usercenter.data.source.remote.UserCenterRemoteDataSource;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.response.EtfCodeResponse;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class EtfApi {

    public static Observable<EtfToken> loadEtfToken() {
        return UserCenterRemoteDataSource.getInstance().getLoginTicket()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .flatMap(new Func1<LoginInfoData, Observable<EtfCodeResponse<EtfToken>>>() {
                    @Override
                    public Observable<EtfCodeResponse<EtfToken>> call(LoginInfoData data) {
                        // The ETF request starts only after the ticket call emits, and it sends
                        // that ticket's value.
                        return ApiRequestFactory
                                .createDefault(EtfService.class)
                                .getEtfToken(data.getTicket());
                    }
                })
                .compose(ApiRequestFactory.<EtfToken>etfCodeTransformer());
    }

    public static Observable<EtfConfigInfo> fetchConfigInfo(String token) {
        return ApiRequestFactory
                .createDefault(EtfService.class)
                .getConfigInfo(token)
                .compose(ApiRequestFactory.etfCodeTransformer());
    }

    /**
     * The map goes unchanged to purchaseSave; the untyped Object result carries no payload type
     * for callers to rely on.
     */
    public static Observable<Object> savePurchase(Map<String, Object> map) {
        return ApiRequestFactory
                .createDefault(EtfService.class)
                .purchaseSave(map)
                .compose(ApiRequestFactory.etfCodeTransformer());
    }

    /**
     * Same shape as savePurchase, but the map goes to redemptionSave.
     */
    public static Observable<Object> saveRedemption(Map<String, Object> map) {
        return ApiRequestFactory
                .createDefault(EtfService.class)
                .redemptionSave(map)
                .compose(ApiRequestFactory.etfCodeTransformer());
    }

    /**
     * The map goes unchanged to purchaseRedemptionList, and the unwrapped payload is the list of
     * history records.
     */
    public static Observable<List<EtfPurchaseRedemption>> fetchPurchaseRedemptions(Map<String, Object> map) {
        return ApiRequestFactory
                .createDefault(EtfService.class)
                .purchaseRedemptionList(map)
                .compose(ApiRequestFactory.etfCodeTransformer());
    }

}
