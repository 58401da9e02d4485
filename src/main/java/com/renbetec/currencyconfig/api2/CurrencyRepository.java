/*
 * Loads currency and per-chain settings from the network as RxJava Observables and keeps the last
 * results in fields, so the synchronous getters can answer later lookups. fetchCurrencies sorts
 * the server list by weight, highest first, and stores it in both currencies and cachedCurrencies.
 * fetchWithdrawCurrencies sorts that output again into sortedCurrencies. fetchChainInfoMap builds
 * the currency-to-chains map that getChainInfo and the per-chain text and flag lookups read.
 * Getters give null or empty results until the matching fetch has emitted. With useCache set, a
 * fetch emits its held value instead of calling the network when that value is non-null.
 */
package com.renbetec.currencyconfig.api2;

import android.text.TextUtils;

import com.renbetec.currencyconfig.api.CurrencyConfigService;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.trade.bean.TradeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class CurrencyRepository implements CurrencyConfigService2 {

    /**
     * Placeholder that getCurrencyAlias and getCurrencyDescription replace with a newline in
     * description text before returning it.
     */
    private static String LINE_BREAK_TOKEN = "!>_<!";

    /**
     * Last list emitted by fetchCurrencies and package-visible; read by the PRO and MARGIN
     * branches of the code lookups and by the deposit and withdraw text lookups.
     */
    List<CurrencyBean> currencies = null;

    /**
     * Set to the same list instance as currencies in fetchCurrencies; the code and precision
     * lookups use it for trade types other than PRO and MARGIN.
     */
    private List<CurrencyBean> cachedCurrencies = null;
    /**
     * Result of fetchWithdrawCurrencies; null until that call has emitted.
     */
    private List<CurrencyBean> sortedCurrencies = null;
    /**
     * Maps a currency name to its chains, each list sorted by ChainInfo's natural order; null
     * until fetchChainInfoMap emits, and fetchChainInfos does not store its results while it is
     * null.
     */
    private Map<String, List<ChainInfo>> chainInfoMap = null;

    @Override
    public Observable<List<CurrencyBean>> fetchCurrencies(boolean useCache, String lang) {
        // Unwraps the response, flattens the list into single items, sorts them by weight with the
        // largest first, and collects them back into one list.
        Observable<List<CurrencyBean>> source = ApiRequestFactory.createPro(CurrencyConfigService.class)
                .getCurrencys(lang)
                .compose(ApiRequestFactory.stringStatusTransformer())
                .flatMap(list -> Observable.from(list))
                .sorted(((o1, o2) -> {
                    //排序权重越大越排在前面
                    Integer i = 0;
                    Integer j = 0;
                    // Worked example: o1 weight "5" and o2 weight "10" give i=10 and j=5, so
                    // compareTo returns 1 and the weight-10 entry comes first. If o2's weight
                    // fails to parse, both stay 0 and the pair counts as equal; if only o1's
                    // fails, j stays 0. Integer.valueOf also throws NumberFormatException on null,
                    // so a missing weight takes the same path.
                    try {
                        i = Integer.valueOf(o2.getWeight());
                        j = Integer.valueOf(o1.getWeight());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return i.compareTo(j);
                }))
                .toList()
                .map(list -> {
                    // Both fields get the same list instance, so a change made through one shows
                    // in the other.
                    currencies = list;
                    cachedCurrencies = list;
                    return list;
                });

        // Observable.just reads currencies when this method runs, not at subscription; if that
        // value is non-null, takeFirst emits it and completes before concat subscribes to the
        // request, otherwise the request runs and its list is emitted.
        if (useCache) {
            source = Observable
                    .concat(Observable.just(currencies), source)
                    .takeFirst(currencyBeans -> currencyBeans != null);
        }
        return source;
    }

    @Override
    public Observable<List<CurrencyBean>> fetchDepositCurrencies(boolean useCache, String lang) {
        // Deposit uses the same list and cache as fetchCurrencies, with no extra filtering.
        return fetchCurrencies(useCache, lang);
    }

    @Override
    public Observable<List<CurrencyBean>> fetchWithdrawCurrencies(boolean useCache, String lang) {

        // Takes the output of fetchCurrencies, which is already weight-sorted and may come from
        // its cache, sorts it again by the same rule and stores the result in sortedCurrencies.
        Observable<List<CurrencyBean>> source = fetchCurrencies(useCache, lang)
                .flatMap(list -> Observable.from(list))
                .sorted(((o1, o2) -> {
                    //排序权重越大越排在前面
                    Integer i = 0;
                    Integer j = 0;
                    try {
                        i = Integer.valueOf(o2.getWeight());
                        j = Integer.valueOf(o1.getWeight());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return i.compareTo(j);
                }))
                .toList()
                .map(list -> {
                    sortedCurrencies = list;
                    return list;
                });

        // Same cache rule as fetchCurrencies but on sortedCurrencies; when that list is non-null
        // the inner fetchCurrencies chain is never subscribed.
        if (useCache) {
            source = Observable
                    .concat(Observable.just(sortedCurrencies), source)
                    .takeFirst(currencyBeans -> currencyBeans != null);
        }
        return source;
    }

    @Override
    public List<CurrencyBean> getAllCurrencies() {
        // Returns the held list itself; null before fetchCurrencies has emitted.
        return currencies;
    }

    @Override
    public List<CurrencyBean> getVisibleCurrencies() {
        return cachedCurrencies;
    }

    @Override
    public List<CurrencyBean> getWithdrawCurrencies() {
        return sortedCurrencies;
    }

    @Override
    public List<String> getCurrencyCodes(TradeType type) {
        List<String> codes = new ArrayList<>();
        List<CurrencyBean> currencyBeans = null;
        // PRO and MARGIN read currencies; every other type, null included, reads cachedCurrencies.
        // A null or empty list leaves currencyBeans null and the result empty.
        if (TradeType.PRO != type && TradeType.MARGIN != type) {
            if (cachedCurrencies != null && cachedCurrencies.size() > 0) {
                currencyBeans = cachedCurrencies;
            }
        } else {
            if (currencies != null && currencies.size() > 0) {
                currencyBeans = currencies;
            }
        }

        if (currencyBeans != null) {
            for (CurrencyBean bean : currencyBeans) {
                // Skips null entries and those not marked visible, then drops null or empty names,
                // so the result keeps list order.
                if (bean == null || !bean.isVisible()) {
                    continue;
                }
                String name = bean.getName();
                if (!TextUtils.isEmpty(name)) {
                    codes.add(name);
                }
            }
        }
        return codes;
    }

    @Override
    public List<String> getTradeCodes(TradeType type) {
        List<String> codes = new ArrayList<>();
        List<CurrencyBean> currencyBeans = null;
        if (TradeType.PRO != type && TradeType.MARGIN != type) {
            if (cachedCurrencies != null && !cachedCurrencies.isEmpty()) {
                // Iterates a copy of the chosen list, not the held list itself.
                currencyBeans = new ArrayList<>();
                currencyBeans.addAll(cachedCurrencies);
            }
        } else {
            if (currencies != null && !currencies.isEmpty()) {
                currencyBeans = new ArrayList<>();
                currencyBeans.addAll(currencies);
            }
        }

        if (currencyBeans != null) {
            Iterator<CurrencyBean> iterator = currencyBeans.iterator();
            while (iterator.hasNext()) {
                CurrencyBean currencyBean = iterator.next();
                // Unlike getCurrencyCodes there is no visibility check: every non-null entry with
                // a non-empty name is kept.
                if (currencyBean == null) {
                    continue;
                }
                String code = currencyBean.getName();
                if (TextUtils.isEmpty(code)) {
                    continue;
                }
                codes.add(code);
            }
        }
        return codes;
    }


    @Override
    public List<String> getCodeNames() {
        List<String> names = new ArrayList<>();
        List<CurrencyBean> currencyBeans = null;
        // Reads currencies whatever the trade type and keeps only names of entries with deposit
        // enabled.
        if (currencies != null && currencies.size() > 0) {
            currencyBeans = currencies;
        }
        if (currencyBeans != null) {
            for (CurrencyBean bean : currencyBeans) {
                if (bean == null || !bean.isDepositEnabled()) {
                    continue;
                }
                String name = bean.getName();
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    @Override
    public int getOrderPrecision(String currency, TradeType type) {
        // A null currency gives 0 without looking at the lists.
        if (currency == null) {
            return 0;
        }
        String precision = "";
        List<CurrencyBean> currencyBeans = null;
        if (TradeType.PRO != type && TradeType.MARGIN != type) {
            if (cachedCurrencies != null && cachedCurrencies.size() > 0) {
                currencyBeans = cachedCurrencies;
            }
        } else {
            if (currencies != null && currencies.size() > 0) {
                currencyBeans = currencies;
            }
        }
        if (currencyBeans != null) {
            for (CurrencyBean bean : currencyBeans) {
                // Names match ignoring case, and the first hit ends the search.
                if (bean == null || !currency.equalsIgnoreCase(bean.getName())) {
                    continue;
                }
                precision = bean.getPrecision();
                break;
            }
        }

        // A precision of "8" returns 8; no match, an empty value or text such as "abc" leaves the
        // result at 0.
        if (!TextUtils.isEmpty(precision)) {
            try {
                return Integer.parseInt(precision);
            } catch (NumberFormatException e) {
                // 解析失败时返回 0
            }
        }
        return 0;
    }

    @Override
    public String getDisplayName(String currency, String chain) {
        // Returns the minimum deposit amount. The chain entry's value is used when chain data
        // exists for this currency and chain, even if that value is null. Otherwise the first
        // currency whose name matches ignoring case is used, and an empty string if none does.
        ChainInfo chainInfo = getChainInfo(currency, chain);
        if (chainInfo != null) {
            return chainInfo.getDepositMinAmount();
        }
        if (currency != null && currencies != null && currencies.size() > 0) {
            for (CurrencyBean bean : currencies) {
                if (bean != null && currency.equalsIgnoreCase(bean.getName())) {
                    return bean.getDepositMinAmount();
                }
            }
        }
        return "";
    }

    @Override
    public String getCurrencyAlias(String currency, String chain) {
        String alias = "";
        // The text is the deposit description, taken from the chain entry when one exists, else
        // from the matching currency entry.
        ChainInfo chainInfo = getChainInfo(currency, chain);
        if (chainInfo != null) {
            alias = chainInfo.getDepositDesc();
        } else if (currency != null && currencies != null && currencies.size() > 0) {
            for (CurrencyBean bean : currencies) {
                if (bean != null && currency.equalsIgnoreCase(bean.getName())) {
                    alias = bean.getDepositDesc();
                    break;
                }
            }
        }
        // Only non-empty text is scanned, and every token occurrence becomes a newline.
        if (!TextUtils.isEmpty(alias)) {
            alias = alias.replace(LINE_BREAK_TOKEN, "\n");
        }
        return alias;
    }

    @Override
    public String getCurrencyDescription(String currency, String chain) {
        String description = "";
        ChainInfo chainInfo = getChainInfo(currency, chain);
        if (chainInfo != null) {
            // Uses the withdraw description, with the same chain-then-currency order and
            // line-break replacement as getCurrencyAlias.
            description = chainInfo.getWithdrawDesc();
        } else if (currency != null && currencies != null && currencies.size() > 0) {
            for (CurrencyBean bean : currencies) {
                if (bean != null && currency.equalsIgnoreCase(bean.getName())) {
                    description = bean.getWithdrawDesc();
                    break;
                }
            }
        }
        if (!TextUtils.isEmpty(description)) {
            description = description.replace(LINE_BREAK_TOKEN, "\n");
        }
        return description;
    }

    @Override
    public boolean isSupported(String currency, String chain) {
        // True when the address needs a tag. The chain flag decides when chain data exists, else
        // the currency flag; false when neither is found.
        boolean support = false;
        ChainInfo chainInfo = getChainInfo(currency, chain);
        if (chainInfo != null) {
            support = chainInfo.isAddrdepositTag();
        } else if (currency != null && currencies != null && currencies.size() > 0) {
            for (CurrencyBean bean : currencies) {
                if (bean != null && currency.equalsIgnoreCase(bean.getName())) {
                    support = bean.isCurrencyAddrWithTag();
                    break;
                }
            }
        }
        return support;
    }

    @Override
    public ChainInfo getChainInfo(String currency, String targetChain) {
        // Any null argument, or no map loaded yet, gives null.
        if (currency == null || targetChain == null || chainInfoMap == null) {
            return null;
        }
        // The map key must match the currency exactly, case included, while the chain name below
        // is compared ignoring case.
        List<ChainInfo> currencychainList = chainInfoMap.get(currency);
        if (currencychainList == null || currencychainList.isEmpty()) {
            return null;
        }
        for (ChainInfo chainInfo : currencychainList) {
            if (chainInfo != null && targetChain.equalsIgnoreCase(chainInfo.getChain())) {
                return chainInfo;
            }
        }
        return null;
    }

    /**
     * 获取币种对应的链信息列表
     */
    @Override
    public Observable<List<ChainInfo>> fetchChainInfos(final String currency, boolean useCache, String lang) {
        // Requests the chains of one currency and drops null, ignored-type and hidden entries
        // before collecting them.
        Observable<List<ChainInfo>> source = ApiRequestFactory.createPro(CurrencyConfigService.class).getChainList(lang, currency)
                .compose(ApiRequestFactory.stringStatusTransformer())
                .flatMap(list -> Observable.from(list))
                .filter(chainInfo -> chainInfo != null && !chainInfo.isIgnoreChainType() && !chainInfo.isHideChain())
                .toList()
                .doOnNext(chainInfoList -> {
                    // The sorted list is stored only when chainInfoMap already exists; otherwise
                    // it is emitted but not kept.
                    if (chainInfoList != null && chainInfoMap != null) {
                        Collections.sort(chainInfoList);
                        chainInfoMap.put(currency, chainInfoList);
                    }
                });
        if (useCache) {
            // The cached entry is read at call time; a missing map or currency key yields null, so
            // the request runs.
            return Observable
                    .concat(Observable.just(chainInfoMap == null ? null : chainInfoMap.get(currency)), source)
                    .takeFirst(chainInfos -> chainInfos != null);
        }
        return source;
    }

    @Override
    public Observable<Map<String, List<ChainInfo>>> fetchChainInfoMap(boolean useCache, String lang) {
        // Applies the same filter as fetchChainInfos, then groups chains by currency in a new
        // HashMap. For example, two chains of one currency and one of another give two keys with
        // lists of size 2 and 1.
        Observable<Map<String, List<ChainInfo>>> source = ApiRequestFactory.createPro(CurrencyConfigService.class).getAllChainList(lang)
                .compose(ApiRequestFactory.stringStatusTransformer())
                .flatMap(list -> Observable.from(list))
                .filter(chainInfo -> chainInfo != null && !chainInfo.isIgnoreChainType() && !chainInfo.isHideChain())
                .<Map<String, List<ChainInfo>>>collect(HashMap::new, (chainInfoMap, chainInfo) -> {
                    if (chainInfo != null) {
                        if (!chainInfoMap.containsKey(chainInfo.getCurrency())) {
                            List<ChainInfo> list = new ArrayList<>();
                            chainInfoMap.put(chainInfo.getCurrency(), list);
                        }
                        chainInfoMap.get(chainInfo.getCurrency()).add(chainInfo);
                    }
                }).doOnNext(chainInfo -> {
                    // Sorts each list in place by ChainInfo's natural order, then replaces the
                    // held map as a whole for getChainInfo and fetchChainInfos to read.
                    for (Map.Entry<String, List<ChainInfo>> stringListEntry : chainInfo.entrySet()) {
                        List<ChainInfo> chainInfos = stringListEntry.getValue();
                        if (chainInfos == null) {
                            continue;
                        }
                        Collections.sort(chainInfos);
                    }
                    this.chainInfoMap = chainInfo;
                });
        if (useCache) {
            // Emits the held map when it is non-null, else runs the request.
            return Observable
                    .concat(Observable.just(chainInfoMap), source)
                    .takeFirst(chainInfos -> chainInfos != null);
        }
        return source;
    }


}
