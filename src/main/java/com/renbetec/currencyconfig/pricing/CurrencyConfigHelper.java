/*
 * Gives static access to one shared currency data source. Fetch methods return Observables, and
 * getters read whatever that source already holds. Every fetch that takes a language first
 * replaces it with the stored locale header. Trade type picks the list: PRO and MARGIN map to the
 * withdraw list, and other types to the visible list or fetch. fetchCurrenciesWithChains zips the
 * currency list with a per-currency chain map, fetched only for a logged-in user, and attaches
 * each currency's chains to its bean.
 */
package com.renbetec.currencyconfig.pricing;

import android.text.TextUtils;

import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.currencyconfig.api2.CurrencyConfigService2;
import com.renbetec.currencyconfig.api2.CurrencyRepository;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.trade.bean.TradeType;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Description: 币种配置工具类
 */
public class CurrencyConfigHelper {

    /**
     * One repository instance is created when the class loads. Every static method delegates to
     * it, so whatever state it holds is shared by all callers.
     */
    private static CurrencyConfigService2 dataSource = new CurrencyRepository();

    public static Observable<List<CurrencyBean>> fetchCurrencies(boolean require, TradeType type, String language){
        // Every branch leaves language equal to the stored header. An empty or different argument
        // is replaced, and a matching one already equals it.
        String storedLanguage = LocaleManager.getInstance().getStoredHeader();
        if (!TextUtils.isEmpty(language)){
            if (!language.equals(storedLanguage)){
                language = storedLanguage;
            }
        }else {
            language = storedLanguage;
        }
        // PRO and MARGIN use the withdraw-currency fetch. Every other type, including null, uses
        // the general fetch.
        if (TradeType.PRO == type || TradeType.MARGIN == type) {
            return dataSource.fetchWithdrawCurrencies(require, language);
        }
        return dataSource.fetchCurrencies(require, language);
    }

    // 获取币种信息
    public static Observable<List<CurrencyBean>> fetchCurrencies(boolean require, String language) {

        // The same language rule as above applies, so the stored header is what reaches the
        // source.
        String storedLanguage = LocaleManager.getInstance().getStoredHeader();

        if (!TextUtils.isEmpty(language)) {
            if (!language.equals(storedLanguage)) {
                language = storedLanguage;
            }
        } else {
            language = storedLanguage;
        }

        return dataSource.fetchCurrencies(require, language);
    }

    // pro硬币列表
    public static Observable<List<CurrencyBean>> fetchProCurrencies(boolean require, String language) {

        String storedLanguage = LocaleManager.getInstance().getStoredHeader();

        if (!TextUtils.isEmpty(language)) {
            if (!language.equals(storedLanguage)) {
                language = storedLanguage;
            }
        } else {
            language = storedLanguage;
        }

        // Uses the withdraw fetch, the same call the typed overload makes for PRO.
        return dataSource.fetchWithdrawCurrencies(require, language);
    }

    // 杠杆交易硬币列表
    public static Observable<List<CurrencyBean>> fetchMarginCurrencies(boolean require, String language) {
        String storedLanguage = LocaleManager.getInstance().getStoredHeader();

        if (!TextUtils.isEmpty(language)) {
            if (!language.equals(storedLanguage)) {
                language = storedLanguage;
            }
        } else {
            language = storedLanguage;
        }

        // Uses the deposit fetch, whereas the typed overload sends MARGIN to the withdraw fetch.
        return dataSource.fetchDepositCurrencies(require, language);
    }

    // 按交易类型获取币种列表
    public static List<CurrencyBean> getCurrencies(TradeType type) {
        // Synchronous: it returns what the source holds now and starts no request. PRO and MARGIN
        // map to the withdraw list, and everything else to the visible list.
        if (TradeType.PRO == type || TradeType.MARGIN == type) {
            return dataSource.getWithdrawCurrencies();
        } else {
            return dataSource.getVisibleCurrencies();
        }
    }

    // 默认币种信息
    public static List<CurrencyBean> getDefaultCurrencies(){
        return dataSource.getAllCurrencies();
    }

    // 货币名列表
    public static List<String> getCurrencyNames(TradeType type) {
        return dataSource.getTradeCodes(type);
    }

    // 货币代码列表
    public static List<String> getCurrencyCodes(TradeType type) {
        return dataSource.getCurrencyCodes(type);
    }


    public static List<String> getAllCurrencyNames(){
        return dataSource.getCodeNames();
    }

    // 精度
    public static int getPrecision(String name) {
        // Defaults the trade type to PRO.
        return getPrecision(name, TradeType.PRO);
    }

    public static int getPrecision(String name, TradeType type) {

        return dataSource.getOrderPrecision(name, type);
    }

    public static String getCurrencyField(String name, String key) {
        return dataSource.getDisplayName(name, key);
    }

    public static String getCurrencyAlias(String name, String language) {
        return dataSource.getCurrencyAlias(name, language);
    }

    public static String getCurrencyLabel(String name, String language) {
        return dataSource.getCurrencyDescription(name, language);
    }

    /**
     * 货币权重
     */
    public static String getWeight(String currency) {

        // Searches the PRO list, which is the withdraw list, and the first exact, case-sensitive
        // name match wins. For example, a weight lookup for a name that is absent, or against a
        // null list, returns "".
        List<CurrencyBean> currencyBeans = getCurrencies(TradeType.PRO);
        if (currencyBeans == null) {
            return "";
        }
        for (CurrencyBean currencyBean : currencyBeans) {
            if (currencyBean.getName().equals(currency)) {
                return currencyBean.getWeight();
            }
        }
        return "";
    }

    //根据currencyName获取对应权重
    public static String getWeightForType(String currencyName,TradeType tradeType){
        // Same search as getWeight, but over the list chosen by tradeType.
        List<CurrencyBean> currencyBeans = getCurrencies(tradeType);
        if (currencyBeans == null)
            return "";
        for (CurrencyBean currencyBean : currencyBeans) {
            if (currencyBean.getName().equals(currencyName)){
                return currencyBean.getWeight();
            }
        }
        return "";
    }

    public static String getDefaultWeight(String currency) {
        // Same search, but over the full list from getAllCurrencies.
        List<CurrencyBean> currencyBeans = getDefaultCurrencies();
        if (currencyBeans == null) {
            return "";
        }
        for (CurrencyBean currencyBean : currencyBeans) {
            if (currencyBean.getName().equals(currency)) {
                return currencyBean.getWeight();
            }
        }
        return "";
    }


    // 是否对某个链有数据
    public static boolean isChainSupported(String currency, String chain) {
        return dataSource.isSupported(currency, chain);
    }

    // 获取某个链的信息
    public static ChainInfo getChainInfo(String currency, String chain) {
        return dataSource.getChainInfo(currency, chain);
    }


    // 拉取该货币支持的链集合
    public static Observable<List<ChainInfo>> fetchChains(String name, boolean forceNetWork, String language){
        // After resolving the language, forceNetWork is passed through unchanged to the source's
        // chain fetch.
        String storedLanguage = LocaleManager.getInstance().getStoredHeader();

        if (!TextUtils.isEmpty(language)) {
            if (!language.equals(storedLanguage)) {
                language = storedLanguage;
            }
        } else {
            language = storedLanguage;
        }
        return dataSource.fetchChainInfos(name, forceNetWork, language);
    }


    // 拉取币及币的链信息
    public static Observable<List<CurrencyBean>> fetchCurrenciesWithChains(boolean forceNetWork, String language) {

        String storedLanguage = LocaleManager.getInstance().getStoredHeader();

        if (!TextUtils.isEmpty(language)) {
            if (!language.equals(storedLanguage)) {
                language = storedLanguage;
            }
        } else {
            language = storedLanguage;
        }


        // Both streams subscribe on the io scheduler, so the currency and chain requests can run
        // in parallel before zip pairs them.
        Observable<List<CurrencyBean>> currencyList = dataSource.fetchCurrencies(forceNetWork, language).subscribeOn(Schedulers.io());

        Observable<Map<String, List<ChainInfo>>> chainMap;

        // The chain map is requested only for a logged-in user. Its errors become a null map, so
        // zip still emits the currency list. An error in the currency fetch still fails the
        // result.
        if (AccountHelper.getInstance().isLogin()) {
            chainMap = fetchChainMap(forceNetWork, language)
                    .subscribeOn(Schedulers.io())
                    .onErrorResumeNext(Observable.just(null));
        } else {
            // When logged out, the map is null, so zip hands back the currency list unchanged.
            chainMap = Observable.just(null);
        }

        return Observable.zip(currencyList, chainMap, (currencyBeans, map) -> {
            // Returns the list untouched when there is no map data or no currencies to attach it
            // to.
            if (map == null || map.isEmpty() || currencyBeans == null || currencyBeans.isEmpty()) {
                return currencyBeans;
            } else {
                for (CurrencyBean currencyBean : currencyBeans) {
                    // Skips null beans and beans without a name, since the name is the map key.
                    if (currencyBean == null || currencyBean.getName() == null) {
                        continue;
                    }
                    // map.get returns null for names missing from the map, so those beans get null
                    // chain infos. Beans are changed in place, and the same list is returned.
                    currencyBean.setChainInfos(map.get(currencyBean.getName()));
                }
            }
            return currencyBeans;
        });
    }



    // 获取货币对应链的Map
    public static Observable<Map<String, List<ChainInfo>>> fetchChainMap(boolean forceNetWork, String language) {
       // Passes the language through without the stored-header replacement. Within this class it
       // is called only from fetchCurrenciesWithChains, which has already applied that
       // replacement.
       return dataSource.fetchChainInfoMap(forceNetWork, language);
    }

}
