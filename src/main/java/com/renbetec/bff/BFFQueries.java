/*
 * Builds GraphQL-style query strings and sends each one as the "query" entry of a POST body.
 * ApiRequestFactory creates a new BFFService for every call. intStatusTransformer then turns the
 * IntStatusResponse stream into a stream of the bean type each method returns.
 */
package com.renbetec.bff;

import com.renbetec.account.entity.CloudPlatformBean;
import com.renbetec.bff.bean.AgreementBean;
import com.renbetec.bff.bean.SwitchersBean;
import com.renbetec.network.request.ApiRequestFactory;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

public class BFFQueries {

    public static Observable<AgreementBean> queryUserAgreement() {
        Map<String, String> params = new HashMap<>();
        // The selected names match AgreementBean: termByType gives type and content, and switches
        // gives readThroughAgreement.
        params.put("query", "{termByType(type:agreement){type content} switches{readThroughAgreement}}");
        return ApiRequestFactory.createEtf(BFFService.class).getUserAgreement(params)
                .compose(ApiRequestFactory.intStatusTransformer());
    }

    public static Observable<SwitchersBean> querySwitchers() {
        Map<String, String> params = new HashMap<>();
        // The selected names match SwitchersBean.SwitchersItem, including the nested
        // rechargePromotion fields enabled, ruleURL and applyURL.
        params.put("query", "{switches { cardNeedsAudit readThroughAgreement AMLObserve rechargePromotion {enabled ruleURL applyURL}}}");
        return ApiRequestFactory.createEtf(BFFService.class).getSwitchers(params)
                .compose(ApiRequestFactory.intStatusTransformer());
    }

    public static Observable<CloudPlatformBean> queryFooterLinks() {
        Map<String, String> params = new HashMap<>();
        // The reply is parsed as CloudPlatformBean through getContentList.
        params.put("query", "{footerLinks{about {text type url pageId} tools {text type url pageId}}}");
        return ApiRequestFactory.createEtf(BFFService.class).getContentList(params)
                .compose(ApiRequestFactory.intStatusTransformer());
    }
}
