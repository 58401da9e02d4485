/*
 * Retrofit declarations for the HADAX allow-access path: postAllowAccess sends it as POST and
 * allowAccess as GET, and both return an rx Observable of StringStatusResponse wrapping
 * HadaxAllowBean.
 */
package com.renbetec.trade.service;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.trade.bean.HadaxAllowBean;

import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

public interface HadaxService {

    @POST("v1/hadax/users/allow-access")
    Observable<StringStatusResponse<HadaxAllowBean>> postAllowAccess();

    @GET("v1/hadax/users/allow-access")
    Observable<StringStatusResponse<HadaxAllowBean>> allowAccess();
}
