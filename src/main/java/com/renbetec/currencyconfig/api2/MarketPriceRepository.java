/*
 * Fetches market data as RxJava Observables: symbol prices, exchange rates, legal currencies and
 * asset estimates. The latest of each is kept in a field that the getters return. Prices live in
 * three maps: symbolPrices for the all-symbols fetch, and tradePrices and hadaxPrices for
 * fetchPricesByType. Each fetch clears its map, refills it and emits that same map instance. Rates
 * from fetchCurrencyRates pass through updateCurrencyRates into memory and preferences, and
 * getUsdRate reads memory, then preferences, then a default from a resource array.
 */
package com.renbetec.currencyconfig.api2;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.cloud.kyc.service.CloudAuthService;
import com.renbetec.currencyconfig.api.LegalCurrencyService;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.bean.CurrencyRateBean;
import com.renbetec.entity.EstimateInfos;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.index.api.MarketService;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.trade.bean.TradeType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

public class MarketPriceRepository implements MarketPriceSource {

    /**
     * In-memory copy of saved rates keyed by target currency code. saveRate fills it, and so does
     * getUsdRate on a preferences hit.
     */
    private final Map<String, String> rateCache = new HashMap<>();
    private Map<String, SymbolPrice> symbolPrices = new ConcurrentHashMap<>();
    private Map<String, SymbolPrice> tradePrices = new ConcurrentHashMap<>(); //币币交易对价格
    private Map<String, SymbolPrice> hadaxPrices = new ConcurrentHashMap<>(); //hadax交易对价格
    private Map<String, EstimateInfos.Estimate> estimates = new ConcurrentHashMap<>();
    private List<CurrencyRateBean> currencyRates;
    private List<String> legalCurrencies;
    /**
     * Fallback rates from a string-array resource, read once when the instance is built;
     * getUsdRate returns one by index when nothing is stored.
     */
    private String[] defaultRates = HuobiApplication.getInstance2().getResources().getStringArray(R.array.default_rates_for_usd);
    private String defaultUsdRate = defaultRates[0];
    /**
     * Starts as the second resource entry; updateCurrencyRates replaces it with the server value.
     */
    private String usdtCnyRate = defaultRates[1];//usdt to cny

    //获取资产估值
    @Override
    public Observable<EstimateInfos> fetchEstimates() {
        // Codes come from the PRO currency list; a null list sends an empty array.
        List<String> codes = CurrencyConfigHelper.getCurrencyCodes(TradeType.PRO);
        JSONArray codeArray = new JSONArray();
        if (codes != null) {
            codeArray.addAll(codes);
        }
        // Worked example: codes btc and eth give {estimateByCodes(codes:["btc","eth"]){code close
        // btc}}, sent as the query parameter.
        String path = "{estimateByCodes(codes:" + codeArray.toJSONString() + "){code close btc}}";
        Map<String, String> params = new HashMap<>();
        params.put("query", path);
        return ApiRequestFactory.createEtf(LegalCurrencyService.class).getSymbolOverView(params)
                .compose(ApiRequestFactory.intStatusTransformer())
                .map(estimateInfos -> {
                    // Clearing first means codes missing from this response disappear; entries
                    // with an empty code are skipped.
                    estimates.clear();
                    List<EstimateInfos.Estimate> estimateByCodes = estimateInfos.getEstimateByCodes();
                    if (estimateByCodes != null) {
                        for (EstimateInfos.Estimate l : estimateByCodes) {
                            if (TextUtils.isEmpty(l.getCode())) {
                                continue;
                            }
                            estimates.put(l.getCode(), l);
                        }
                    }
                    return estimateInfos;
                });
    }

    @Override
    public Observable<List<CurrencyRateBean>> fetchCurrencyRates(boolean useCache) {
        Observable<List<CurrencyRateBean>> source = ApiRequestFactory.createPro(LegalCurrencyService.class)
                .getCurrencyRateList()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .map(list -> {
                    updateCurrencyRates(list);
                    return list;
                });
        // currencyRates is read at call time; when it is non-null it is emitted and no request is
        // made.
        if (useCache) {
            source = Observable.concat(Observable.just(currencyRates), source)
                    .takeFirst(rates -> rates != null);
        }
        return source;
    }

    /**
     * 缓存汇率列表，并保存美元兑其他币种及 USDT 兑 CNY 的汇率
     */
    public void updateCurrencyRates(List<CurrencyRateBean> rates) {
        // Null or empty input leaves the previous list and rates as they were.
        if (rates == null || rates.isEmpty()) {
            return;
        }
        this.currencyRates = rates;
        for (CurrencyRateBean rate : rates) {
            if (rate == null) {
                continue;
            }
            // Called for each rate before the isUsdtCny and isUsdPre checks run and before its
            // after field is read as the storage key.
            rate.initPreAndAfter();

            // The USDT-CNY rate goes into usdtCnyRate and is saved. Other rates are saved only
            // when isUsdPre is true and isUsdCny is false. A null rate value is stored as "0".
            if (rate.isUsdtCny()) {
                usdtCnyRate = rate.getRate() == null ? "0" : rate.getRate().toPlainString();
                saveRate(rate.after, usdtCnyRate);
                continue;
            }
            if (rate.isUsdPre() && !rate.isUsdCny()) {
                String value = rate.getRate() == null ? "0" : rate.getRate().toPlainString();
                saveRate(rate.after, value);
            }
        }
    }

    //缓存美元汇率
    private void saveRate(String currency, String value) {
        // Writes to memory and to the user_config preferences under the key prefix plus the
        // currency, so getUsdRate can read it back when memory lacks it.
        rateCache.put(currency, value);
        PrefUtil.putString("user_config", "config_app_cny_usd_rate" + currency, value);
    }

    @Override
    public Observable<Map<String, SymbolPrice>> fetchSymbolPricesByType(TradeType type, boolean useCache) {
        Observable<Map<String, SymbolPrice>> source = fetchPricesByType(type);
        if (useCache) {
            // The held maps are never null, so a cached map counts only when non-empty; HADAX
            // reads hadaxPrices and every other type reads tradePrices.
            source = Observable
                    .concat(Observable.just(type == TradeType.HADAX ? hadaxPrices : tradePrices), source)
                    .takeFirst(prices -> prices != null && !prices.isEmpty());
        }
        return source;
    }

    @Override
    public Observable<Map<String, SymbolPrice>> fetchCachedSymbolPrices(boolean useCache) {
        Observable<Map<String, SymbolPrice>> source = fetchAllSymbolPrices();
        if (useCache) {
            source = Observable.concat(Observable.just(symbolPrices), source)
                    .takeFirst(map -> map != null && !map.isEmpty());
        }
        return source;
    }

    public Observable<Map<String, SymbolPrice>> fetchPricesByType(TradeType type) {
        if (type == TradeType.HADAX) {
            // HADAX prices come from a separate service and fill hadaxPrices. The emitted map is
            // the shared field, so a later fetch changes what subscribers hold.
            return ApiRequestFactory.createHadaxAlt(MarketService.class).getSymbolPrice()
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .map(beans -> {
                        hadaxPrices.clear();
                        for (SymbolPrice bean : beans) {
                            hadaxPrices.put(bean.getSymbol(), bean);
                        }
                        return hadaxPrices;
                    });
        } else {
            return ApiRequestFactory.createPro(MarketService.class).getSymbolPrice()
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .map(beans -> {
                        tradePrices.clear();
                        for (SymbolPrice bean : beans) {
                            tradePrices.put(bean.getSymbol(), bean);
                        }
                        return tradePrices;
                    });
        }

    }

    @Override
    public Observable<Map<String, SymbolPrice>> fetchAllSymbolPrices() {
        // Same request as the non-HADAX branch of fetchPricesByType, but it fills symbolPrices, so
        // the two maps are updated independently.
        return ApiRequestFactory.createPro(MarketService.class).getSymbolPrice()
                .compose(ApiRequestFactory.stringStatusTransformer())
                .map(beans -> {
                    symbolPrices.clear();
                    for (SymbolPrice bean : beans) {
                        symbolPrices.put(bean.getSymbol(), bean);
                    }
                    return symbolPrices;
                });
    }

    @Override
    public String getUsdRate(String currency, int index) {
        String rate;
        // Lookup order is memory, then preferences (a non-empty hit is copied into memory), then
        // the default. With nothing stored, index 1 returns defaultRates[1]; an index at or past
        // the array length returns the stored value, even if it is empty or null.
        if (rateCache.containsKey(currency)) {
            rate = rateCache.get(currency);
        } else {
            rate = PrefUtil.getString("user_config", "config_app_cny_usd_rate" + currency);
            if (!TextUtils.isEmpty(rate)) {
                rateCache.put(currency, rate);
            }
        }

        if (TextUtils.isEmpty(rate) && index < defaultRates.length) {
            return defaultRates[index];
        }
        return rate;
    }

    @Override
    public Map<String, EstimateInfos.Estimate> getEstimates() {
        return estimates;
    }

    @Override
    public Map<String, SymbolPrice> getCachedSymbolPrices() {
        return symbolPrices;
    }

    @Override
    public void setSymbolPrices(Map<String, SymbolPrice> prices) {
        // Replaces the contents of the held map, not the map itself, so references from
        // getCachedSymbolPrices see the new prices.
        symbolPrices.clear();
        symbolPrices.putAll(prices);
    }

    @Override
    public Observable<List<String>> fetchLegalCurrencies(boolean useCache) {
        Observable<List<String>> source = ApiRequestFactory.createMargin(CloudAuthService.class)
                .getLegalCurrencyList()
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .doOnNext(list -> {
                    // Stored on each emitted list before subscribers receive it.
                    this.legalCurrencies = list;
                });

        if (useCache) {
            source = Observable.concat(Observable.just(legalCurrencies), source)
                    .takeFirst(list -> list != null);
        }
        return source;
    }

    @Override
    public List<String> getLegalCurrencies() {
        return legalCurrencies;
    }
}
