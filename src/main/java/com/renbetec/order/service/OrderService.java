package com.renbetec.order.service;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.order.bean.OrderBean;
import com.renbetec.order.bean.OrderBeanDetails;
import com.renbetec.trade.bean.TradeOrderHistory;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Orders of the signed-in user: place, cancel, open and finished lists, one order and its fills.
 * Place answers the new order id, cancel the cancelled one.
 */
public interface OrderService {

    @POST("v1/order/orders/place")
    Observable<StringStatusResponse<String>> proOrdersPlace(@QueryMap Map<String, Object> query, @Body Map<String, Object> body);

    @POST("v1/hadax/order/orders/place")
    Observable<StringStatusResponse<String>> hadaxOrderPlace(@QueryMap Map<String, Object> query, @Body Map<String, Object> body);

    @POST("v1/order/orders/{order-id}/submitcancel")
    Observable<StringStatusResponse<String>> submitCancel(@Path("order-id") long orderId);

    /** Query: symbol, states, types, size, from. */
    @GET("v1/order/orders")
    Observable<StringStatusResponse<List<OrderBean>>> getOrders(@QueryMap Map<String, Object> query);

    /** Finished orders with their totals; query as getOrders. */
    @GET("v1/order/history")
    Observable<StringStatusResponse<List<TradeOrderHistory>>> getHistoryOrders(@QueryMap Map<String, Object> query);

    @GET("v1/order/orders/{order-id}/matchresults")
    Observable<StringStatusResponse<List<OrderBeanDetails>>> getMatchResults(@Path("order-id") long orderId);
}
