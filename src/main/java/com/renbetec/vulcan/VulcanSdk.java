/*
 * Holds the SDK's process-wide state (application context, environment, tag) in a lazily created
 * singleton. initialize() stores the context, applies the debug flag and installs a Kalle
 * configuration. It then asks StatusApi, on the TaskExecutor, whether to collect. Only a reply of
 * "1" starts the screen receiver, reporting and page collection. The cache getters return null
 * until initialize() has received a non-null Application.
 */
package com.renbetec.vulcan;

import android.app.Application;
import android.content.Context;

import com.renbetec.kalle.Kalle;
import com.renbetec.kalle.KalleConfig;
import com.renbetec.vulcan.core.DataCacheManager;
import com.renbetec.vulcan.core.ScreenStatusBroadcastReceiver;
import com.renbetec.vulcan.core.TaskExecutor;
import com.renbetec.vulcan.log.Logger;
import com.renbetec.vulcan.net.ClientInfoInterceptor;
import com.renbetec.vulcan.net.NetworkConfig;
import com.renbetec.vulcan.net.SignInterceptor;
import com.renbetec.vulcan.net.StatusApi;
import com.renbetec.vulcan.report.ReportManager;

import java.util.Map;

/**
 * Vulcan数据采集单例类
 */
public class VulcanSdk {
    private Context context;
    private int environment;
    private String tag;


    /**
     * The holder class delays creating the instance until getInstance() first runs, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private final static VulcanSdk INSTANCE = new VulcanSdk();
    }

    public static VulcanSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private VulcanSdk() {

    }

    private void setEnvironment(int environment) {
        this.environment = environment;
    }

    public int getEnvironment() {
        return environment;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return 是否已初始化
     */
    public boolean isInitialized() {
        // Only initialize() sets the context, so this stays false after a call with a null
        // Application.
        return context != null;
    }

    /**
     * @param isDebugEnabled debug模式开关，设置为true可以查看日志
     */
    public void setDebug(boolean isDebugEnabled) {
        // Both flags are static, so the switch applies to every later log line and request setup.
        Logger.setDebugEnabled(isDebugEnabled);
        NetworkConfig.setDebugEnabled(isDebugEnabled);

    }

    /**
     * @param application    Application
     * @param environment    环境
     * @param isDebugEnabled debug模式开关
     */
    @Deprecated
    public void initialize(final Application application, final int environment,
                           boolean isDebugEnabled) {
        // Delegates with an empty tag and a null builder, so a fresh Kalle builder is used.
        initialize(application, environment, "", isDebugEnabled, null);
    }

    /**
     * @param application    Application
     * @param environment    当前环境
     * @param isDebugEnabled debug模式开关
     */
    public void initialize(final Application application, final int environment, String tag,
                           boolean isDebugEnabled, KalleConfig.Builder kalleConfigBuilder) {
        // This error only shows if debug was enabled earlier, because setDebug runs after this
        // check.
        if (application == null) {
            Logger.error("SDK", "VulcanSDK initialize failed!!!");
            return;
        }
        // Must be stored before configureRequest, which reads it for the client-info interceptor
        // and the network monitor.
        this.context = application;

        setDebug(isDebugEnabled);
        setEnvironment(environment);
        setTag(tag);

        Kalle.setConfig(configureRequest(kalleConfigBuilder).build());

        /*判断是否采集*/
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the caller's thread; any reply other than exactly "1" leaves collection
                // off.
                StatusApi.fetchStatus(environment, new com.renbetec.permission.Action<String>() {
                    @Override
                    public void onAction(String pJSONData) {
                        if ("1".equals(pJSONData)) {
                            /*开启屏幕监听*/
                            ScreenStatusBroadcastReceiver.register(context);
                            /*初始化上报*/
                            ReportManager.getInstance().init(application);
                            /*自动采集页面数据*/
                            DataCacheManager.getInstance().startCollecting(0L);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the interceptors to the caller's builder itself, not to a copy. When the builder is
     * null, one from KalleConfig.newBuilder() is used.
     */
    private KalleConfig.Builder configureRequest(KalleConfig.Builder kalleConfigBuilder) {
        if (kalleConfigBuilder == null) {
            kalleConfigBuilder = KalleConfig.newBuilder();
        }
        // Interceptors go in the order client info, sign, retry up to 3, log. One TaskExecutor
        // serves as both the work and the main-thread executor.
        kalleConfigBuilder.addInterceptor(new ClientInfoInterceptor(getContext()))
                .workThreadExecutor(TaskExecutor.getInstance())
                .mainThreadExecutor(TaskExecutor.getInstance())
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new com.renbetec.kalle.connect.http.RetryInterceptor(3))
                .addInterceptor(new com.renbetec.kalle.connect.http.LogInterceptor("Vulcan_zp:::", false));
        // When called from initialize() the context is already set, so the broadcast network
        // monitor is attached there.
        if (getContext() != null) {
            kalleConfigBuilder.network(new com.renbetec.kalle.connect.BroadcastNetwork(getContext()));
        }
        return kalleConfigBuilder;
    }

    public Map<String, String> getCachedData(int eventType) {
        Map<String, String> eventData = null;
        // Returns null before initialization or when the cache throws; the exception is only
        // logged.
        if (isInitialized()) {
            try {
                eventData = DataCacheManager.getInstance().getCachedData(eventType);
            } catch (Exception e) {
                Logger.error("SDK", e.getMessage(), e);
            }
        }
        return eventData;
    }

    public Map<String, String> getCachedExtras(int eventType) {
        Map<String, String> eventData = null;
        // Same guard as getCachedData: null before initialization or on an exception from the
        // cache.
        if (isInitialized()) {
            try {
                eventData = DataCacheManager.getInstance().getCachedExtras(eventType);
            } catch (Exception e) {
                Logger.error("SDK", e.getMessage(), e);
            }
        }
        return eventData;
    }
}
