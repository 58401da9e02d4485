package com.renbetec.index.api;

import com.renbetec.baselib.network.response.IntStatusResponse;
import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.homemarket.bean.ExchangeResponse;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.trade.bean.DepthsInfo;

import java.util.List;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 行情接口
 */
public interface MarketService {

    /**
     * 兑换价格
     */
    @FormUrlEncoded
    @POST
    Observable<IntStatusResponse<ExchangeResponse>> getExchange(@Url String path, @FieldMap Map<String, Object> paramMap);

    /**
     * 获取深度信息
     */
    @GET
    Observable<StringStatusResponse<Map<String, DepthsInfo>>> getSymbolDepthInfo(@Url String url);

    /**
     * 获取币种列表（包含币种详情）
     */
    @GET("market/overview")
    Observable<StringStatusResponse<List<SymbolPrice>>> getSymbolPrice();

}
