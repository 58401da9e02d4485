/*
 * Retrofit declarations for two parameterless GET endpoints: spot symbols and margin symbols. Each
 * returns an Observable of a string-status wrapper around an ArrayList of its bean type.
 */
package com.renbetec.currencyconfig.api;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.currencyconfig.bean.MarginSymbolBean;
import com.renbetec.currencyconfig.bean.SymbolBean;

import java.util.ArrayList;

import retrofit2.http.GET;

import rx.Observable;

public interface SymbolConfigService {

    // 获取币币交易对列表
    @GET("v2/beta/common/symbols")
    Observable<StringStatusResponse<ArrayList<SymbolBean>>> getSymbols();

    // 获取杠杆交易对列表
    @GET("v1/margin/symbols")
    Observable<StringStatusResponse<ArrayList<MarginSymbolBean>>> getMarginSymbols();

}
