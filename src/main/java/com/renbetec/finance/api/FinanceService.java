/*
 * Retrofit interface for the signed-in user's deposit addresses, withdrawals and their address
 * book, finance records, margin transfers and loans. Each method returns an RxJava Observable of
 * StringStatusResponse that wraps the payload; through Retrofit's Rx adapter, the request is sent
 * only on subscribe. Paths have no leading slash, so they resolve under the base URL of the
 * Retrofit instance that creates this service.
 */
package com.renbetec.finance.api;

import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.finance.bean.CurrencyAddrWithTag;
import com.renbetec.finance.bean.FinanceRecordItem;
import com.renbetec.finance.bean.InnerWithdrawAddressBean;
import com.renbetec.finance.bean.LoanOrderItem;
import com.renbetec.finance.bean.MarginSettings;
import com.renbetec.finance.bean.OneOffAddress;
import com.renbetec.finance.bean.PreWithdrawData;
import com.renbetec.finance.bean.VirtualAddressInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * Deposits, withdrawals, the withdraw address book, finance records and margin transfers/loans
 * of the signed-in user (pro host).
 */
public interface FinanceService {

    @GET("v1/query/finances")
    Observable<StringStatusResponse<List<FinanceRecordItem>>> queryAllFinances(@QueryMap Map<String, Object> query);

    /**
     * The long id is written into {withdraw-id} of the path.
     */
    @POST("v1/dw/withdraw-virtual/{withdraw-id}/cancel")
    Observable<StringStatusResponse<String>> withdrawCancel(@Path("withdraw-id") long withdrawId);

    /**
     * This plain lookup returns a String payload; the tagged form returns CurrencyAddrWithTag, and
     * one-off addresses come as a list.
     */
    @GET("v1/dw/deposit-virtual/addresses")
    Observable<StringStatusResponse<String>> getDepositAddress(@QueryMap Map<String, Object> query);

    @GET("v1/dw/deposit-virtual/addresses-with-tag")
    Observable<StringStatusResponse<CurrencyAddrWithTag>> getDepositAddressWithTag(@QueryMap Map<String, Object> query);

    @GET("v1/dw/deposit-virtual/oneoff-addresses")
    Observable<StringStatusResponse<List<OneOffAddress>>> oneOffAddressQuery(@QueryMap Map<String, Object> query);

    /**
     * Requests a new one-off address for the currency and returns it.
     */
    @POST("v1/dw/deposit-virtual/oneoff-addresses/assign")
    Observable<StringStatusResponse<OneOffAddress>> oneOffAddressAssign(@Query("currency") String currency);

    @GET("v1/dw/withdraw-virtual/addresses")
    Observable<StringStatusResponse<List<VirtualAddressInfo>>> getWithdrawAddresses(@Query("currency") String currency);

    @POST("v1/dw/withdraw-virtual/addresses/create")
    Observable<StringStatusResponse<String>> addWithdrawAddress(@HeaderMap Map<String, Object> auth, @Body VirtualAddressInfo address);

    /**
     * The payload maps a String key to an Integer count.
     */
    @GET("v1/dw/withdraw-virtual/addresses/count")
    Observable<StringStatusResponse<Map<String, Integer>>> addressesCount();

    @GET("v1/dw/withdraw-virtual/inner-addresses")
    Observable<StringStatusResponse<List<InnerWithdrawAddressBean>>> getInnerAddresses(@Query("currency") String currency);

    /**
     * Queried before createWithdraw, the only other withdraw call taking parameters; the result
     * comes back as PreWithdrawData.
     */
    @GET("v1/dw/withdraw-virtual/pre-withdraw")
    Observable<StringStatusResponse<PreWithdrawData>> preWithdraw(@QueryMap Map<String, Object> query);

    /**
     * Same header handling as addWithdrawAddress; the body is whatever the map holds.
     */
    @POST("v1/dw/withdraw-virtual/create")
    Observable<StringStatusResponse<String>> createWithdraw(@HeaderMap Map<String, Object> auth, @Body Map<String, Object> body);

    /**
     * The withdraw id is a String here, while withdrawCancel takes a long. review-id goes in the
     * query string.
     */
    @POST("v1/dw/withdraw-virtual/{withdraw-id}/quick-review")
    Observable<StringStatusResponse<String>> submitQuickReview(@Path("withdraw-id") String withdrawId, @Query("review-id") String reviewId);

    /**
     * Both margin transfers take string-only bodies and return a Long payload.
     */
    @POST("v1/dw/transfer-in/margin")
    Observable<StringStatusResponse<Long>> transferIn(@Body Map<String, String> body);

    @POST("v1/dw/transfer-out/margin")
    Observable<StringStatusResponse<Long>> transferOut(@Body Map<String, String> body);

    /**
     * Loan orders are queried with a free-form parameter map; loan settings are queried by a
     * single symbol.
     */
    @GET("v1/margin/loan-orders")
    Observable<StringStatusResponse<List<LoanOrderItem>>> getLoanOrders(@QueryMap Map<String, Object> query);

    @GET("v1/margin/loan-info")
    Observable<StringStatusResponse<List<MarginSettings>>> getMarginSettings(@Query("symbol") String symbol);

    /**
     * Returns a Long payload.
     */
    @POST("v1/margin/orders")
    Observable<StringStatusResponse<Long>> applyLoan(@Body Map<String, String> body);

    /**
     * order-id goes in the path. The payload is typed Object, so callers get whatever the
     * converter decodes.
     */
    @POST("v1/margin/orders/{order-id}/repay")
    Observable<StringStatusResponse<Object>> repayMargin(@Path("order-id") String orderId, @Body HashMap<String, String> body);
}
