/*
 * Runs two startup tasks for the main screen. One is a posted main-thread check that opens the
 * config screen when LocaleManager's overridden flag is set and then clears that flag. The other
 * is a network request whose language string is rewritten from underscore to hyphen form and
 * stored as LocaleManager's language override. The two tasks share state only through
 * LocaleManager.
 */
package com.renbetec.utils;

import android.content.Intent;

import com.renbetec.activity.AppConfigActivity;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.MainThreadHandler;
import com.renbetec.index.api.HbCloudService;
import com.renbetec.main.ui.HuobiMainActivity;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;

public class StartupHelper {

    /**
     * 如有待处理的配置，打开配置页面（无动画），随后清除该标记
     */
    public static void showConfigIfNeeded(HuobiMainActivity activity) {
        // Posted with a 1 ms delay rather than run inline, so the check happens after the current
        // main-thread work finishes.
        MainThreadHandler.getInstance().postDelayed(() -> {
            if (LocaleManager.getInstance().isOverridden()) {
                Intent intent = new Intent(activity, AppConfigActivity.class);
                // Together with FLAG_ACTIVITY_NO_ANIMATION, this suppresses the transition
                // animation for the config screen.
                activity.overridePendingTransition(0, 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                activity.startActivity(intent);
            }
            // Cleared whether or not the screen was opened, so each setting of the flag opens the
            // config screen at most once.
            LocaleManager.getInstance().setOverridden(false);
        }, 1);
    }

    /**
     * 从服务端获取兑换语言并保存
     */
    public static void syncConverterLanguage() {
        //兑换类接口请求返回的语言字段是 en_US 的格式，转换为 en-us 格式保存
        ApiRequestFactory.createMargin(HbCloudService.class)
                .getConverterLanguage()
                .compose(ApiRequestFactory.intStatusTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .subscribe(new CallbackSubscriber(){
                    @Override
                    public void onNext(Object o) {
                        // The response is cast to String here, so a non-String value throws
                        // ClassCastException.
                        convertLanguageTag((String) o);
                    }

                    public void convertLanguageTag(String lang) {
                        // Each underscore-separated part is lowercased and rejoined with hyphens,
                        // so en_US becomes en-us and zh_Hant_TW becomes zh-hant-tw; a value with
                        // no underscore is only lowercased.
                        String[] Lang = lang.split("_");
                        String newLang = "";
                        if (Lang != null) {
                            for (int i = 0; i < Lang.length; i++) {
                                newLang += Lang[i].toLowerCase();
                                if (i < Lang.length - 1) {
                                    newLang += "-";
                                }
                            }
                            // The result is stored even when empty, so an empty response sets an
                            // empty override.
                            LocaleManager.getInstance().setLanguageOverride(newLang);
                        }
                    }
                });
    }
}
