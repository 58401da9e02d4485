/*
 * Holds app-wide configuration as public static fields, so the last value assigned, directly or
 * through a setter, is what every reader sees. Several string flags count as on only when they
 * equal "1": the switch state, promotion and banner. The platform counts as the default only when
 * it equals 1. It also keeps the last exchange info fetched through the pro client, so callers can
 * reuse it, and offers an uncached server-time request through the otc client. Every member is
 * static, so no instance is needed.
 */
package com.renbetec.currencyconfig.pricing;

import android.text.TextUtils;

import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.currencyconfig.api.AppConfigService;
import com.renbetec.currencyconfig.bean.ExchangeInfoBean;
import com.renbetec.index.bean.AppMultiConfigBean;
import com.renbetec.index.bean.PartitionBean;
import com.renbetec.network.request.ApiRequestFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

@Data
public class AppConfigUtil {


    public static void setBannerFlag(String bannerFlag) {
        AppConfigUtil.bannerFlag = bannerFlag;
    }

    public static void setWhitelist(String whitelist) {
        AppConfigUtil.whitelist = whitelist;
    }

    /**
     * 是否启用
     */
    public static boolean enabled = true;

    /**
     * 是否开启法币
     */
    public static boolean legalEnabled = false;

    /**
     * 是否开启推广
     */
    public static String promoEnabled = "1";


    /**
     * 是否开启公告
     */
    public static String bannerFlag = "0";


    /**
     * ip白名单
     * ;分割
     */
    public static String whitelist = "";


    public static boolean getEnabled() {

        return enabled;
    }

    public static void setEnabled(boolean e) {

        enabled = e;
    }

    public static void setLegalEnabled(boolean e) {
        legalEnabled = e;
    }

    public static void setPromoEnabled(String promoEnabled) {
        AppConfigUtil.promoEnabled = promoEnabled;
    }

    /**
     * 是否开启自动刷新
     */
    public static boolean autoRefresh = true;

    public static void setAutoRefresh(boolean autoRefresh) {
        AppConfigUtil.autoRefresh = autoRefresh;
    }

    /**
     * 场景模式开关
     */
    public static String switchState = "0";

    public static void setSwitchState(String switchState) {
        AppConfigUtil.switchState = switchState;
    }

    /**
     * 场景模式token
     */
    public static String token = "";

    public static void setToken(String token) {
        AppConfigUtil.token = token;
    }

    public static String region;

    public static void setRegion(String region) {
        AppConfigUtil.region = region;
    }

    /**
     * 弹窗模式
     */
    public static String mode = "1";

    /**
     * 环境变量
     */
    public static String env;

    public static String getEnv() {
        return env;
    }

    public static void setEnv(String env) {
        AppConfigUtil.env = env;
    }

    // 渠道号
    public static String channel;

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        AppConfigUtil.channel = channel;
    }

    /**
     * 是否开启，labuan功能
     */
    public static boolean labuanEnabled = false;

    public static void setLabuanEnabled(boolean labuanEnabled) {
        AppConfigUtil.labuanEnabled = labuanEnabled;
    }


    /**
     * Stays null until setPartitions runs, and getPartitions returns this same reference, so
     * callers of the getter must handle null.
     */
    public static List<PartitionBean> partitions = null;

    public static List<PartitionBean> getPartitions(){
        return partitions;
    }

    public static void setPartitions(List<PartitionBean> partitions) {
        AppConfigUtil.partitions = partitions;
    }

    /**
     * Builds a new list on each call, one entry per partition in order. When partitions is null or
     * empty the result is an empty list, not null.
     */
    public static List<String> getPartitionNames(){
        List<String> list = new ArrayList<>();
        if (partitions != null && partitions.size() > 0) {
            for (PartitionBean bean : partitions){
                list.add(bean.getPartition());
            }
        }
        return list;
    }

    public static String helpUrl;

    public static void setHelpUrl(String helpUrl) {
        AppConfigUtil.helpUrl = helpUrl;
    }

    public static AppMultiConfigBean.ZendeskConfigBean zendeskConfig;

    public static void setZendeskConfig(AppMultiConfigBean.ZendeskConfigBean zendeskConfig) {
        AppConfigUtil.zendeskConfig = zendeskConfig;
    }

    /**
     * The default of 1 makes isDefaultPlatform true until setPlatform assigns another number.
     */
    public static int platform = 1;

    public static void setPlatform(int platform) {
        AppConfigUtil.platform = platform;
    }


    /**
     * The last value the remote exchange-info request delivered. It is null until a request
     * succeeds and is read only when fetchExchangeInfo is called with cache true.
     */
    private static ExchangeInfoBean exchangeInfo;

    public static boolean isDefaultPlatform() {
        return platform == 1;
    }

    public static boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    /**
     * Calls equals on switchState, so switchState must not be null. The default "0" reads as off.
     */
    public static boolean isSwitchOn() {
        return switchState.equals("1");
    }

    // cache 为 true 时优先返回内存中已有的数据
    public static Observable<ExchangeInfoBean> fetchExchangeInfo(boolean cache) {
        // doOnNext stores each server value before the subscriber gets it, so later cached calls
        // can return it without a request.
        Observable<ExchangeInfoBean> remote = ApiRequestFactory.createPro(AppConfigService.class)
                .getExchangeInfo()
                .compose(ApiRequestFactory.stringStatusTransformer())
                .doOnNext(new Action1<ExchangeInfoBean>() {
                    @Override
                    public void call(ExchangeInfoBean exchangeInfoBean) {
                        exchangeInfo = exchangeInfoBean;
                    }
                });
        if(cache){
            // concat subscribes to the remote request only after the cached value has been
            // offered. takeFirst keeps the first non-null item and then unsubscribes, so a cached
            // value means no request is made. With a null cache, the null is skipped and the
            // server value is emitted.
            return Observable.concat(Observable.just(exchangeInfo), remote)
                    .takeFirst(new Func1<ExchangeInfoBean, Boolean>() {
                        @Override
                        public Boolean call(ExchangeInfoBean exchangeInfoBean) {
                            return exchangeInfoBean != null;
                        }
                    });
        }else {
            // With cache false the request always runs, and its result still refreshes the stored
            // value.
            return remote;
        }
    }

    public static boolean isLegalEnabled() {
        return legalEnabled;
    }

    public static boolean isLabuanPlatform() {
        return "Labuan".equalsIgnoreCase("eos");
    }

    public static boolean isLabuanActive() {
        return isLabuanPlatform() && labuanEnabled;
    }

    public static Observable<Long> fetchServerTime() {
        // The stringStatusTransformer unwraps the response to the bare timestamp. Unlike exchange
        // info, nothing is stored.
        return ApiRequestFactory.createOtc(AppConfigService.class).getTimeStamp().compose(ApiRequestFactory.stringStatusTransformer());
    }


    /**
     * Inserts the current language header from LocaleManager as the path segment just before
     * "/download".
     */
    public static String getDownloadUrl() {
        return "https://www.exchange.example/" + LocaleManager.getInstance().getLanguageHeader() +  "/download";
    }

    public static boolean hasHelpUrl() {
        return !TextUtils.isEmpty(helpUrl);
    }

    /**
     * promoEnabled defaults to "1", so this is true until it is changed. It must not be null.
     */
    public static boolean isPromoEnabled() {
        return promoEnabled.equals("1");
    }

    /**
     * With "a;b" as the whitelist the result is [a, b]. String.split drops trailing empty pieces,
     * so "a;b;" gives the same result. An empty or null whitelist yields an empty list.
     */
    public static List<String> getWhitelist(){
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(whitelist)){
            list.addAll(Arrays.asList(whitelist.split(";")));
        }
        return list;
    }

    /**
     * bannerFlag defaults to "0", so banners start off. The flag must not be null.
     */
    public static boolean isBannerEnabled(){
        return bannerFlag.equals("1");
    }
}
