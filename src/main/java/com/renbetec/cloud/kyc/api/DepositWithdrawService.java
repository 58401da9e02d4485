package com.renbetec.cloud.kyc.api;

import com.renbetec.baselib.network.response.UcIntCodeResponse;
import com.renbetec.cloud.kyc.bean.CloudBankBean;
import com.renbetec.cloud.kyc.bean.CloudDepositInfo;
import com.renbetec.cloud.kyc.bean.CloudIdBean;
import com.renbetec.cloud.kyc.bean.CloudPayChannelBean;
import com.renbetec.cloud.kyc.bean.CloudPayFormBean;
import com.renbetec.cloud.kyc.bean.CloudPayStatus;
import com.renbetec.cloud.kyc.bean.CloudPayUrl;
import com.renbetec.cloud.kyc.bean.CloudWithdrawInfo;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 法币充提币有关接口
 *
 */

public interface DepositWithdrawService {

    /**
     * 上传凭证
     */
    @POST("v1/image/upload")
    Observable<UcIntCodeResponse<String>> uploadProof();

    /**
     * 获取银行列表
     *
     * @return 银行信息列表
     */
    @GET("v1/bank/list")
    Observable<UcIntCodeResponse<List<CloudBankBean>>> getBankList();

    /**
     * 充币下订单
     *
     * @param params 参数
     * @return 返回充币订单的ID
     */
    @POST("v1/legal/deposit/save")
    Observable<UcIntCodeResponse<CloudIdBean>> deposit(@Body Map<String, Object> params);

    /**
     * 充币结果提交
     *
     * @param params 参数
     * @return 是否支付完成
     */
    @POST("v1/legal/deposit/pay/finish")
    Observable<UcIntCodeResponse<CloudPayStatus>> payFinish(@Body Map<String, Object> params);

    /**
     * 充币确认
     *
     * @param params 参数
     * @return 充币确认结果
     */
    @POST("v1/legal/deposit/confirm")
    Observable<UcIntCodeResponse<CloudPayUrl>> confirmDeposit(@Body Map<String, Object> params);

    /**
     * 充币取消
     *
     * @param params 参数
     * @return 充币取消结果
     */
    @POST("v1/legal/deposit/cancel")
    Observable<UcIntCodeResponse<Long>> cancelDepositOrder(@Body Map<String, Object> params);

    /**
     * 获取充币跳转链接
     *
     * @return 跳转链接
     */
    @GET("v1/legal/deposit/pay/url")
    Observable<UcIntCodeResponse<CloudPayUrl>> getPayUrl(@Query("id") long id);

    /**
     * 获取法币交易支付渠道
     *
     * @param currencyCode 币种
     * @return 交易支付渠道信息
     */
    @GET("v1/legal/deposit/channel/list/{currencyCode}")
    Observable<UcIntCodeResponse<List<CloudPayChannelBean>>> getDepositChannelList(@Path("currencyCode") String currencyCode);

    /**
     * 获取法币交易支付渠道
     *
     * @param currencyCode 币种
     * @return 交易支付渠道信息
     */
    @GET("v1/legal/withdraw/channel/list/{currencyCode}")
    Observable<UcIntCodeResponse<List<CloudPayChannelBean>>> getWithdrawChannelList(@Path("currencyCode") String currencyCode);

    /**
     * 提币下订单
     *
     * @param params 参数
     * @return 返回提币订单的ID
     */
    @POST("v1/legal/withdraw/save")
    Observable<UcIntCodeResponse<Long>> withdraw(@Body Map<String, Object> params);

    /**
     * 提币取消
     *
     * @param params 参数
     * @return 提币取消结果
     */
    @POST("v1/legal/withdraw/cancel")
    Observable<UcIntCodeResponse<Void>> cancelWithdrawOrder(@Body Map<String, Object> params);

    /**
     * 充币订单详情
     *
     * @param orderId 订单ID
     * @return 充币订单详情信息
     */
    @GET("v1/legal/deposit/detail")
    Observable<UcIntCodeResponse<CloudDepositInfo>> getDepositDetail(@Query("id") long orderId);

    /**
     * 获取法币交易支付渠道列表
     *
     * @return 法币交易支付渠道列表
     */
    @GET("v1/legal/pay/channel/list")
    Observable<UcIntCodeResponse<List<CloudPayFormBean>>> getLegalPayChannel();

    /**
     * 提币订单详情
     *
     * @param orderId 订单ID
     * @return 提币订单详情信息
     */
    @GET("v1/legal/withdraw/detail")
    Observable<UcIntCodeResponse<CloudWithdrawInfo>> getWithdrawDetail(@Query("id") long orderId);

}
