/*
 * Retrofit interface whose three methods all post to the same path; only the declared response
 * type differs, and it decides how the reply is parsed.
 */
package com.renbetec.bff;

import com.renbetec.account.entity.CloudPlatformBean;
import com.renbetec.baselib.network.response.IntStatusResponse;
import com.renbetec.bff.bean.AgreementBean;
import com.renbetec.bff.bean.SwitchersBean;

import java.util.Map;

import retrofit2.http.POST;

import rx.Observable;

public interface BFFService {
    /**
     * The map passed in is sent as the whole request body.
     */
    @POST("/-/x/g")
    Observable<IntStatusResponse<CloudPlatformBean>> getContentList(@retrofit2.http.Body Map<String, String> body);

    @POST("/-/x/g")
    Observable<IntStatusResponse<SwitchersBean>> getSwitchers(@retrofit2.http.Body Map<String, String> body);

    @POST("/-/x/g")
    Observable<IntStatusResponse<AgreementBean>> getUserAgreement(@retrofit2.http.Body Map<String, String> body);
}
