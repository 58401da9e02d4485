/*
 * Declares the OTC server endpoints as a Retrofit interface, and Retrofit builds the
 * implementation; OtcPayMethodDataRepository gets one through ApiRequestFactory.createOtc. Every
 * call returns an rx Observable, so nothing is sent until it is subscribed. Each call except
 * queryFinances wraps its payload in OTCStatusResponse. Calls marked @FormUrlEncoded send their
 * @Field and @FieldMap values as a url-encoded form body, while otcLogin hands its map to the
 * converter as the request body. The three place-order posts each take a ticket string together
 * with the ad id, which goes out under the field name tradeId.
 */
package com.renbetec.otc.service;

import com.renbetec.account.entity.LegalQueryData;
import com.renbetec.baselib.network.response.OTCStatusResponse;
import com.renbetec.finance.bean.OtcFinanceRecordItem;
import com.renbetec.finance.bean.OtcFinanceResponse;
import com.renbetec.otc.bean.Ads;
import com.renbetec.otc.bean.AdsFilterCollection;
import com.renbetec.otc.bean.FaceRiskPortalBean;
import com.renbetec.otc.bean.MarketAppeal;
import com.renbetec.otc.bean.MarketCoin;
import com.renbetec.otc.bean.MarketPrice;
import com.renbetec.otc.bean.MerchantInfo;
import com.renbetec.otc.bean.OTCSeniorLimit;
import com.renbetec.otc.bean.OrderPhone;
import com.renbetec.otc.bean.OtcAdTicket;
import com.renbetec.otc.bean.OtcChatContent;
import com.renbetec.otc.bean.OtcChatUnread;
import com.renbetec.otc.bean.OtcOrderBean;
import com.renbetec.otc.bean.OtcOrderDetailInfo;
import com.renbetec.otc.bean.UserPayMethodBean;
import com.renbetec.otc.bean.UserVO;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import rx.Observable;

/**
 * The OTC server API: ads, orders, chat, pay methods, the OTC user and wallet.
 */
public interface OTCService {

    /**
     * entrustType and orderByPrice become fixed query parameters. Each entry of filterMap is added
     * as a further query parameter with its value turned to text. A filter key equal to one of the
     * fixed names would send that parameter twice.
     */
    @GET("v1/otc/trade/list/public")
    Observable<OTCStatusResponse<List<Ads>>> getPublicAds(@Query("entrustType") int entrustType, @Query("orderByPrice") String orderByPrice, @QueryMap Map<String, Object> filterMap);

    /**
     * The merchant's uid goes in the query alongside every entry of the params map.
     */
    @GET("v1/otc/trade/list/merchant")
    Observable<OTCStatusResponse<List<Ads>>> getMercOnlineBuySellList(@Query("uid") long uid, @QueryMap Map<String, String> params);

    @GET("v1/otc/merchant")
    Observable<OTCStatusResponse<MerchantInfo>> getMerchantInfo(@Query("uid") long uid);

    /**
     * Returns an OtcAdTicket for an ad id. It is the one call here that yields a ticket, and the
     * order posts below each send a ticket string.
     */
    @GET("v1/otc/trade/ticket")
    Observable<OTCStatusResponse<OtcAdTicket>> getOrderTicket(@Query("advId") String advId);

    /**
     * The form carries the ticket, the amount as text and the ad id under the field name tradeId.
     * The payload is a String.
     */
    @FormUrlEncoded
    @POST("v1/otc/order/buy")
    Observable<OTCStatusResponse<String>> placeOrderBuy(@Field("ticket") String ticket, @Field("amount") String amount, @Field("tradeId") String advId);

    /**
     * Same fields as the buy post, plus payType.
     */
    @FormUrlEncoded
    @POST("v1/otc/order/sell")
    Observable<OTCStatusResponse<String>> placeOrderSell(@Field("ticket") String ticket, @Field("amount") String amount, @Field("payType") String payType, @Field("tradeId") String advId);

    /**
     * Differs from the buy and sell posts by sending tradePass in the form.
     */
    @FormUrlEncoded
    @POST("v1/otc/order/place")
    Observable<OTCStatusResponse<String>> placeOrder(@Field("tradeId") String advId, @Field("amount") String amount, @Field("ticket") String ticket, @Field("tradePass") String tradePass);

    /**
     * pageSize is always sent. The params map adds any other query parameters.
     */
    @GET("v1/otc/order/list")
    Observable<OTCStatusResponse<List<OtcOrderBean>>> getOrderList(@Query("pageSize") int pageSize, @QueryMap Map<String, Object> params);

    /**
     * The argument named path is sent as query parameter "id", next to orderId. The pay, cancel,
     * release, appeal and phone calls below send the same pair under the same names.
     */
    @GET("v1/otc/order")
    Observable<OTCStatusResponse<OtcOrderDetailInfo>> getOrderDetail(@Query("id") String path, @Query("orderId") String orderId);

    /**
     * A Void payload means only the status part of OTCStatusResponse carries meaning.
     */
    @FormUrlEncoded
    @POST("v1/otc/order/pay")
    Observable<OTCStatusResponse<Void>> payOrder(@Field("id") String path, @Field("orderId") String orderId);

    @FormUrlEncoded
    @POST("v1/otc/order/cancel")
    Observable<OTCStatusResponse<Void>> cancenlOrder(@Field("id") String path, @Field("orderId") String orderId);

    /**
     * Release takes tradePass in addition to the id pair.
     */
    @FormUrlEncoded
    @POST("v1/otc/order/release")
    Observable<OTCStatusResponse<Void>> releaseOrderCoin(@Field("id") String path, @Field("orderId") String orderId, @Field("tradePass") String tradePass);

    @GET("v1/otc/order/appeal/type")
    Observable<OTCStatusResponse<MarketAppeal>> getComplainType();

    /**
     * appealId and a free-text comment join the id pair in the form.
     */
    @FormUrlEncoded
    @POST("v1/otc/order/appeal")
    Observable<OTCStatusResponse<String>> complainOrder(@Field("id") String path, @Field("orderId") String orderId, @Field("appealId") String appealId, @Field("comment") String comment);

    @FormUrlEncoded
    @POST("v1/otc/order/appeal/cancel")
    Observable<OTCStatusResponse<Void>> cancelComplainOrder(@Field("id") String path, @Field("orderId") String orderId);

    @GET("v1/otc/order/phone")
    Observable<OTCStatusResponse<OrderPhone>> getOrderPhoneInfo(@Query("id") String path, @Query("orderId") String orderId);

    /**
     * Shares its path with the GET above. This POST sends only orderId, with phoneNum and
     * verifyCode, and returns the updated OrderPhone.
     */
    @FormUrlEncoded
    @POST("v1/otc/order/phone")
    Observable<OTCStatusResponse<OrderPhone>> updateOrderPhoneInfo(@Field("orderId") String orderId, @Field("phoneNum") String phoneNum, @Field("verifyCode") String verifyCode);

    /**
     * lastId goes out as a number in the query with each history request.
     */
    @GET("v1/otc/chat")
    Observable<OTCStatusResponse<List<OtcChatContent.Message>>> getChatHistory(@Query("orderId") String orderId, @Query("lastId") long lastId);

    /**
     * Returns the Message the server built for the sent content.
     */
    @FormUrlEncoded
    @POST("v1/otc/chat")
    Observable<OTCStatusResponse<OtcChatContent.Message>> sendChat(@Field("orderId") String orderId, @Field("chatContentType") String contentType, @Field("chatContent") String content);

    /**
     * orderIds is a single string parameter, so several order ids have to travel in one value.
     */
    @GET("v1/otc/chat/unread")
    Observable<OTCStatusResponse<List<OtcChatUnread>>> getChatUnread(@Query("orderIds") String orderIds);

    @GET("v1/otc/config/filter")
    Observable<OTCStatusResponse<AdsFilterCollection>> getFilterConfig();

    /**
     * Returns the same AdsFilterCollection type as getFilterConfig. OtcPayMethodDataRepository
     * reads getPayMethodItems from this call's data and caches that list.
     */
    @GET("v1/otc/config/paymethod")
    Observable<OTCStatusResponse<AdsFilterCollection>> getFilterPayMethod();

    @GET("v1/otc/market/price")
    Observable<OTCStatusResponse<MarketPrice>> getMarketPriceList();

    @GET("v1/otc/market/coin")
    Observable<OTCStatusResponse<MarketCoin>> getMarketCoinList();

    @POST("v1/otc/login")
    Observable<OTCStatusResponse<String>> otcLogin(@Body Map<String, Object> params);

    @GET("v1/otc/user")
    Observable<OTCStatusResponse<UserVO>> getUser();

    /**
     * Each map entry becomes a form field. The Boolean payload reports the update.
     */
    @FormUrlEncoded
    @POST("v1/otc/user")
    Observable<OTCStatusResponse<Boolean>> updateUser(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("v1/otc/user/tradepass")
    Observable<OTCStatusResponse<Boolean>> updateTradePass(@FieldMap Map<String, Object> params);

    @GET("v1/otc/user/senior/limit")
    Observable<OTCStatusResponse<OTCSeniorLimit>> getSeniorLimit();

    /**
     * A POST with no parameters and no body.
     */
    @POST("v1/otc/user/auth/pull")
    Observable<OTCStatusResponse<String>> authPull();

    @GET("v1/otc/user/face/token")
    Observable<OTCStatusResponse<String>> getFaceAuthToken();

    @GET("v1/otc/user/face/portal")
    Observable<OTCStatusResponse<FaceRiskPortalBean>> getFaceRiskPortal();

    @GET("v1/otc/wallet")
    Observable<OTCStatusResponse<List<LegalQueryData>>> getWallet();

    @GET("v1/otc/wallet/coin")
    Observable<OTCStatusResponse<LegalQueryData>> getWalletByCoinId(@Query("coinId") int coinId);

    /**
     * The only call whose wrapper is OtcFinanceResponse rather than OTCStatusResponse. Filters
     * arrive as query parameters from the map.
     */
    @GET("v1/otc/wallet/finance")
    Observable<OtcFinanceResponse<List<OtcFinanceRecordItem>>> queryFinances(@QueryMap Map<String, Object> params);

    @GET("v1/otc/paymethod/list")
    Observable<OTCStatusResponse<List<UserPayMethodBean>>> getPayMethods();

    @FormUrlEncoded
    @POST("v1/otc/paymethod/save")
    Observable<OTCStatusResponse<String>> savePayMethod(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("v1/otc/paymethod/remove")
    Observable<OTCStatusResponse<Object>> removePayMethod(@FieldMap Map<String, Object> params);

    /**
     * The pay method id is sent as a number and the new state as text.
     */
    @FormUrlEncoded
    @POST("v1/otc/paymethod/state")
    Observable<OTCStatusResponse<Object>> changeActivatePayMethod(@Field("id") long id, @Field("state") String state);

    /**
     * A multipart post. The file part brings its own name and headers from MultipartBody.Part, and
     * "type" is sent as a separate part built from a RequestBody.
     */
    @Multipart
    @POST("v1/otc/upload")
    Observable<OTCStatusResponse<String>> otcUploadPic(@Part MultipartBody.Part file, @Part("type") RequestBody type);
}
