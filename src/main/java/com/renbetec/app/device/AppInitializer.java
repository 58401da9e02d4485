/*
 * Runs the app's one-time startup sequence from a lazily created singleton. init() sets up the
 * pieces in a fixed order: locale, stored settings, crash reporting, server URLs and socket, event
 * tracking, network clients, lifecycle callbacks, web debugging and third-party SDKs. After that
 * it starts several asynchronous user-center requests. Their results are written into
 * AppConfigUtil on the main thread, and init() does not wait for them. One request's completion,
 * the multi-config call, then triggers Zendesk setup from the values it stored.
 * loadPartitionList() is static, so it can also be called on its own to refresh partitions.
 */
package com.renbetec.app.device;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.renbetec.AppContextHolder;
import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.config.ServerUrls;
import com.renbetec.baselib.config2.GlobalConfig;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.constants.ApiConstants;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.index.api.HbCloudService;
import com.renbetec.index.bean.AppMultiConfigBean;
import com.renbetec.lifecycle.ActivityLifecycleObserver;
import com.renbetec.lifecycle.AppLifecycleTracker;
import com.renbetec.network.HttpClientSetup;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.questionnaire.QuestionnaireDataManager;
import com.renbetec.statistics.AppsFlyerHelper;
import com.renbetec.tracker.EventTracker;
import com.renbetec.utils.ChannelUtils;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.NightModeManager;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.StartupHelper;
import com.renbetec.utils.UserConfig;
import com.renbetec.websocket.ForegroundMonitor;
import com.renbetec.websocket.SocketManager;
import com.twitter.sdk.android.core.Twitter;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * App 初始化工具
 */
public class AppInitializer {
    /**
     * Sole instance, created on first use by getInstance() and never replaced.
     */
    private static AppInitializer instance;
    /**
     * Set once in init() from ChannelUtils; it must be assigned before the channel check that
     * decides AppsFlyer initialisation.
     */
    private String channel;

    private AppInitializer() {
    }

    /**
     * Synchronized so that concurrent first callers still end up sharing a single instance.
     */
    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void init() {
        LocaleManager.getInstance().init(HuobiApplication.getInstance());

        UserConfig.getInstance().migrateHandicapStyle();

        ApiConstants.init();

        // Crashlytics, with its NDK kit, is registered with Fabric before most other steps, so it
        // is already in place while the rest of init runs.
        Fabric.with(HuobiApplication.getInstance(), new Crashlytics(), new CrashlyticsNdk());

        channel = ChannelUtils.getAppChannel();

        Logger.setEnabled(false);

        // The base URLs are set from a fixed host. The socket is connected here only when
        // GlobalConfig reports itself disabled.
        ServerUrls.initUrls("www.primary-host.example");
        if (!GlobalConfig.isEnabled()) {
            SocketManager.connect();
        }

        MainThreadHandler.getInstance().renewHandler();

        EventTracker.getInstance().init(HuobiApplication.getInstance());

        // HTTP clients are set up here, earlier in the sequence than every user-center request
        // issued below.
        initNetwork();

        registerLifecycleCallbacks();

        NightModeManager.getInstance();

        disableWebDebugging();

        AppContextHolder.init(HuobiApplication.getInstance());

        // AppsFlyer is initialised only when the channel read above equals this one fixed channel
        // name.
        if (channel.equals("GooglePlayAndroid")) {
            AppsFlyerHelper.init();
        }

        // Twitter.initialize runs on an RxJava io() worker, so it does not block the thread
        // calling init().
        Schedulers.io().createWorker().schedule(this::initTwitter);
        // Only on the Labuan platform is the extra sub-area configuration requested, using these
        // comma-separated keys.
        if (AppConfigUtil.isLabuanPlatform()) {
            loadSubareaConfig("to_huobi_domain,third_part_login,subarea_disabled,eos_register_url,eos_forgetpsw_url,inter_withdrawal");
        }

        //多配置项信息,比如Zendesk配置信息
        loadMultiConfig();

        //获取支持的扩展信息
        loadExtraInfo();


        //获取新的分区化数据
        loadPartitionList();

        StartupHelper.syncConverterLanguage();

        QuestionnaireDataManager.init();
    }


    /**
     * 加载新的分区化数据
     */
    public static void loadPartitionList() {
        // Fetches partitions and sorts them by weight, largest first. Each weight is parsed as a
        // BigDecimal and the comparator compares s2 to s, which reverses the order; weights "2.5"
        // and "10" come out as 10, then 2.5. A weight that is not a decimal string makes
        // BigDecimal throw, and the stream ends with an error.
        ApiRequestFactory.createUserCenter(HbCloudService.class)
                .getPartitionList()
                .compose(ApiRequestFactory.intStatusTransformer())
                .flatMap(Observable::from)
                .toSortedList((s, s2) -> new BigDecimal(s2.getWeight()).compareTo(new BigDecimal(s.getWeight())))
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(partitionBeenList -> {
                    // A null or empty result leaves the previously stored partitions unchanged.
                    if (partitionBeenList != null && partitionBeenList.size() > 0) {
                        AppConfigUtil.setPartitions(partitionBeenList);
                    }
                }));
    }

    //获取扩展信息中是否otc开放
    private void loadExtraInfo() {
        // Every key goes into one "key" parameter as a comma-separated string, for example
        // "otc_disable,kyc_provider_id,…,privacy_policy_disable".
        StringBuilder keys = new StringBuilder();
        keys.append("otc_disable")
                .append(",kyc_provider_id")
                .append(",fiat_gateway")
                .append(",sec_aml")
                .append(",hide_chain")
                .append(",privacy_policy_disable");
        Map<String, Object> params = new HashMap<>();
        params.put("key", keys.toString());
        ApiRequestFactory.createUserCenter(HbCloudService.class)
                .getExtraInfo(params)
                .compose(ApiRequestFactory.intStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(new CallbackSubscriber<JSONObject>() {

                    @Override
                    public void onNext(JSONObject value) {
                        parseExtraInfo(value);
                    }

                    public void parseExtraInfo(JSONObject extraInfo) {
                        // When present, otc_disable "1" disables the setting and any other value,
                        // including null, enables it. An absent key leaves the current value
                        // alone.
                        if (extraInfo != null && extraInfo.containsKey("otc_disable")) {
                            String disabled = extraInfo.getString("otc_disable");
                            if (disabled != null && disabled.equals("1")) {
                                AppConfigUtil.setEnabled(false);
                            } else {
                                AppConfigUtil.setEnabled(true);
                            }
                        }

                        // Each remaining key is handled the same way: if present, its string value
                        // goes to its own AppConfigUtil setter; if absent, the earlier value
                        // stays.
                        if (extraInfo != null && extraInfo.containsKey("fiat_gateway")) {
                            AppConfigUtil.setToken(extraInfo.getString("fiat_gateway"));
                        }

                        if (extraInfo != null && extraInfo.containsKey("kyc_provider_id")) {
                            AppConfigUtil.setSwitchState(extraInfo.getString("kyc_provider_id"));
                        }

                        if (extraInfo != null && extraInfo.containsKey("sec_aml")) {
                            AppConfigUtil.setPromoEnabled(extraInfo.getString("sec_aml"));
                        }

                        if (extraInfo != null && extraInfo.containsKey("hide_chain")) {
                            AppConfigUtil.setWhitelist(extraInfo.getString("hide_chain"));
                        }

                        if (extraInfo != null && extraInfo.containsKey("privacy_policy_disable")) {
                            AppConfigUtil.setBannerFlag(extraInfo.getString("privacy_policy_disable"));
                        }
                    }

                });
    }

    /**
     * 多配置项信息
     */
    public void loadMultiConfig() {
        // onNext stores the config and onCompleted then sets up Zendesk from it. If the request
        // errors, RxJava does not call onCompleted, so Zendesk is not initialised through this
        // path.
        ApiRequestFactory.createUserCenter(HbCloudService.class)
                .getMultiConfig()
                .compose(ApiRequestFactory.intStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(new CallbackSubscriber<AppMultiConfigBean>() {

                    @Override
                    public void onNext(AppMultiConfigBean value) {
                        applyMultiConfig(value);
                    }

                    @Override
                    public void onCompleted() {
                        // Reads back the Zendesk bean that applyMultiConfig stored during onNext.
                        initZendesk(AppConfigUtil.zendeskConfig);
                    }

                    public void applyMultiConfig(AppMultiConfigBean config) {
                        if (config != null) {
                            if (config.marketConfigBean != null) {
                                // dailyVolume is applied only when the market bean exists. The
                                // Zendesk bean is stored even when it is null, in which case
                                // initZendesk uses the resource defaults.
                                AppConfigUtil.setPlatform(config.marketConfigBean.dailyVolume);
                            }
                            AppConfigUtil.setZendeskConfig(config.zendeskConfigBean);
                        }
                    }
                });
    }


    /**
     * 获取子地区信息
     */
    public void loadSubareaConfig(String keys) {
        Map<String, Object> params = new HashMap<>();
        params.put("key", keys);

        ApiRequestFactory.createUserCenter(HbCloudService.class)
                .getExtraInfo(params)
                .compose(ApiRequestFactory.intStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(CallbackSubscriber.create(countrySelectionInfo -> {
                    if (countrySelectionInfo != null) {

                        // The cast assumes a String value. "0", compared case-insensitively, turns
                        // the flag off, and any other non-empty value turns it on. Empty or absent
                        // leaves the flag unchanged.
                        String value = (String) countrySelectionInfo.get("subarea_disabled");
                        if (!TextUtils.isEmpty(value)) {
                            if (value.equalsIgnoreCase("0")) {
                                AppConfigUtil.setLabuanEnabled(false);
                            } else {
                                AppConfigUtil.setLabuanEnabled(true);
                            }
                        }

                        // A non-empty domain is stored as the channel and also used as the UC base
                        // host. Otherwise only the channel falls back to the fixed host, and
                        // ServerUrls is not touched here.
                        String channel = countrySelectionInfo.getString("to_huobi_domain");
                        if (!TextUtils.isEmpty(channel)) {
                            AppConfigUtil.setChannel(countrySelectionInfo.getString("to_huobi_domain"));
                            //保存uc域名
                            ServerUrls.setUcBaseFromHost(countrySelectionInfo.getString("to_huobi_domain"));
                        } else {
                            AppConfigUtil.setChannel("www.fallback-host.example");
                        }

                        // The register and reset-password URLs keep a %s placeholder, and each
                        // falls back to a fixed template when the key is empty.
                        String env = countrySelectionInfo.getString("eos_register_url");
                        if (!TextUtils.isEmpty(env)) {
                            AppConfigUtil.setEnv(countrySelectionInfo.getString("eos_register_url"));
                        } else {
                            AppConfigUtil.setEnv("https://m.register-host.example/%s/user/register/phone/");
                        }

                        String region = countrySelectionInfo.getString("eos_forgetpsw_url");
                        if (!TextUtils.isEmpty(region)) {
                            AppConfigUtil.setRegion(countrySelectionInfo.getString("eos_forgetpsw_url"));
                        } else {
                            AppConfigUtil.setRegion("https://www.fallback-host.example/%s/user_center/uc_reset_pwd/");
                        }

                        // The help URL has no default; it is set only when the key is non-empty.
                        String helpCenterUrl = countrySelectionInfo.getString("inter_withdrawal");
                        if (!TextUtils.isEmpty(helpCenterUrl)) {
                            AppConfigUtil.setHelpUrl(countrySelectionInfo.getString("inter_withdrawal"));
                        }
                    }
                }, throwable -> {
                    // Both failure callbacks passed to CallbackSubscriber.create apply the same
                    // defaults.
                    applyDefaultConfig();
                }, throwable -> {
                    applyDefaultConfig();
                }));
    }

    /**
     * Fallback values: Labuan mode is off, the URL templates are fixed, and both the channel and
     * the UC base host point to the same fallback host.
     */
    private void applyDefaultConfig() {
        AppConfigUtil.setLabuanEnabled(false);
        AppConfigUtil.setEnv("https://m.register-host.example/%s/user/register/phone/");
        AppConfigUtil.setRegion("https://www.fallback-host.example/%s/user_center/uc_reset_pwd/");
        AppConfigUtil.setChannel("www.fallback-host.example");
        ServerUrls.setUcBaseFromHost("www.fallback-host.example");
    }


    private void disableWebDebugging() {
        // WebView.setWebContentsDebuggingEnabled exists only from API 19 (KITKAT), which is why
        // the call is guarded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
    }


    private void initTwitter() {
        Twitter.initialize(HuobiApplication.getInstance());
    }

    /**
     * 配置Zendesk
     */
    private void initZendesk(AppMultiConfigBean.ZendeskConfigBean zendeskConfigBean) {
        // Logs the bean's toString, or "null" when there is none.
        Logger.debug(AppInitializer.class.getSimpleName(), "initZendesk" + (zendeskConfigBean != null ? zendeskConfigBean.toString() : null));
        // The resource-string credentials are used when the bean is null or when any one of url,
        // appId or customerId is empty. Both branches pass the arguments in the order context,
        // url, app id, then client id.
        if (zendeskConfigBean == null || TextUtils.isEmpty(zendeskConfigBean.appId) || TextUtils.isEmpty(zendeskConfigBean.customerId) || TextUtils.isEmpty(zendeskConfigBean.url)) {
            ZendeskConfig.INSTANCE.init(HuobiApplication.getInstance(), HuobiApplication.getInstance().getString(R.string.zd_url),
                    HuobiApplication.getInstance().getString(R.string.zd_appid),
                    HuobiApplication.getInstance().getString(R.string.zd_oauth));
        } else {
            //获取多配置项动态域名
            ZendeskConfig.INSTANCE.init(HuobiApplication.getInstance(), zendeskConfigBean.url, zendeskConfigBean.appId, zendeskConfigBean.customerId);
        }
        // The saved app locale is applied after either init branch so that Zendesk follows the app
        // language.
        ZendeskConfig.INSTANCE.setDeviceLocale(LocaleManager.getInstance().getSavedLocale());
    }

    private void registerLifecycleCallbacks() {
        // Two singleton trackers receive callbacks for every activity in the application.
        HuobiApplication.getInstance().registerActivityLifecycleCallbacks(AppLifecycleTracker.getInstance());
        HuobiApplication.getInstance().registerActivityLifecycleCallbacks(ActivityLifecycleObserver.getInstance());
    }

    private void initNetwork() {
        HttpClientSetup.initClients();
        NetworkStatus.registerNetworkReceiver();
        // A fresh ForegroundMonitor is registered each time initNetwork runs.
        HuobiApplication.getInstance().registerActivityLifecycleCallbacks(new ForegroundMonitor());
    }
}
