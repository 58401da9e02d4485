/*
 * Retrofit declarations of the identity-check calls. One is a login whose body map is traded for a
 * PhpLogin token, one fetches the user's check and one fetches the country list. Each call comes
 * back as an rx Observable of a StringStatusResponse.
 */
package com.renbetec.kyc.service;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.kyc.bean.CountryKyc;
import com.renbetec.kyc.bean.PhpLogin;
import com.renbetec.kyc.bean.UserKycInfoNew;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Identity-check endpoints of the secondary host (ApiRequestFactory.createSecondary).
 */
public interface KycService {

    @POST("p/api/uc/login")
    Observable<StringStatusResponse<PhpLogin>> ucLogin(@Body Map<String, Object> params);

    @GET("p/api/kyc/info")
    Observable<StringStatusResponse<UserKycInfoNew>> getUserKycInfo();

    @GET("p/api/kyc/countries")
    Observable<StringStatusResponse<List<CountryKyc>>> getCountryKycList();
}
