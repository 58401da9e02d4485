/*
 * Static facade for trading-pair configuration: each method either delegates to the shared
 * provider or filters the SymbolInfo lists that the provider returns for a TradeType. The
 * Observable fetch methods load or refresh data. The synchronous getters read whatever the
 * provider currently holds. Lookups by symbol scan a list linearly and return the first match; the
 * "Any" variants search PRO entries before HADAX ones, and type-specific lookups route MARGIN to
 * the PRO list. String lookups answer "" and object lookups answer null for empty input or no
 * match.
 */
package com.renbetec.currencyconfig.pricing;

import android.text.TextUtils;

import com.renbetec.currencyconfig.api2.SymbolConfigService2;
import com.renbetec.currencyconfig.api2.SymbolListCache;
import com.renbetec.currencyconfig.bean.MarginSymbolBean;
import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.currencyconfig.bean.SymbolInfo;
import com.renbetec.trade.bean.TradeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class SymbolHelper {

    /**
     * Single source for every delegating method here; it starts as a SymbolListCache and, being
     * static, its state is shared by all callers.
     */
    private static SymbolConfigService2 provider = new SymbolListCache();

    public static Observable<List<SymbolBean>> fetchSymbols(boolean refresh) {
        return provider.fetchSymbols(refresh);
    }

    public static Observable<List<MarginSymbolBean>> fetchMarginSymbols(boolean refresh) {
        // When AppConfigUtil.isLegalEnabled() is false the provider is not consulted and
        // subscribers receive one empty list.
        if (!AppConfigUtil.isLegalEnabled()) {
            return Observable.just(Collections.emptyList());
        }
        return provider.fetchMarginSymbols(refresh);
    }

    public static Observable<List<? extends SymbolInfo>> fetchAllSymbols(boolean refresh) {
        return provider.fetchSymbolsWithBase(refresh);
    }

    public static List<String> getProSymbolNames() {
        return provider.getLeverageCodes();
    }

    public static List<? extends SymbolInfo> getSymbols(TradeType type) {
        return provider.getSymbolsByType(type);
    }

    public static List<MarginSymbolBean> getMarginSymbols() {
        return provider.getMarginSymbols();
    }

    public static List<String> getMergedProSymbolNames() {
        List<String> symbolNames = getProSymbolNameList();
        // getEmptySymbolNames yields no elements, so the result holds only the PRO names from
        // getProSymbolNameList.
        symbolNames.addAll(getEmptySymbolNames());
        return symbolNames;
    }

    /**
     * For PRO the first entry whose state is exactly "online" wins, so earlier entries in other
     * states are skipped; for any other type the first entry is taken regardless of state. Returns
     * null when the list is null or empty or, for PRO, has no online entry.
     */
    public static SymbolInfo getDefaultSymbol(TradeType type) {
        List<? extends SymbolInfo> symbols = getSymbols(type);
        if (TradeType.PRO == type) {
            if (symbols != null && symbols.size() > 0) {
                for (SymbolInfo symbol : symbols) {
                    if ("online".equals(symbol.getState())) {
                        return symbol;
                    }
                }
            }
        } else {
            if (symbols != null && symbols.size() > 0) {
                return symbols.get(0);
            }
        }
        return null;
    }

    public static List<String> getSpotSymbolNames() {
        // Order is the PRO tradable codes followed by the HADAX ones; a code present in both
        // appears twice.
        List<String> marginNames = getTradableSymbolNames(TradeType.PRO);
        marginNames.addAll(getTradableSymbolNames(TradeType.HADAX));
        return marginNames;
    }

    public static List<String> getTradableSymbolNames(TradeType type) {
        return provider.getCodesForType(type);
    }

    public static List<String> getProSymbolNameList() {
        return getSymbolNames(TradeType.PRO);
    }

    public static List<String> getSymbolNames(TradeType type) {
        return provider.getSymbolCodes(type);
    }

    public static List<String> getOnlineSymbolNames() {
        return provider.getMarginCodes();
    }

    /**
     * Collections.emptyList() is immutable, so callers must not add to the returned list.
     */
    public static List<String> getEmptySymbolNames() {
        return Collections.emptyList();
    }

    public static String getSymbolOf(String baseCurrency, TradeType type) {
        return provider.getSymbolAlias(baseCurrency, type);
    }

    public static SymbolInfo getSymbolInfo(String symbol, TradeType type) {
        return provider.getSymbolInfo(symbol, type);
    }

    public static List<String> getSortedSymbolNames(TradeType type) {
        return provider.getLeverageCodesOf(type);
    }

    /**
     * Keeps pairs whose quote currency equals quoteCurrency exactly (case-sensitive), that are not
     * country-disabled and whose state is anything but "offline", so a null state passes. Example:
     * "usdt" with btcusdt (online), ethusdt (offline) and ethbtc gives [btcusdt]. An empty or null
     * quoteCurrency yields an empty list.
     */
    public static List<String> getQuoteSymbols(String quoteCurrency, TradeType type) {
        List<String> quoteSymbols = new ArrayList<>();
        if (!TextUtils.isEmpty(quoteCurrency)) {
            List<? extends SymbolInfo> symbolInfos = getSymbols(type);
            if (symbolInfos != null) {
                for (SymbolInfo info : symbolInfos) {
                    if (quoteCurrency.equals(info.getQuoteCurrency())) {
                        if (!info.isCountryDisabled() && !"offline".equals(info.getState())) {
                            quoteSymbols.add(info.getSymbol());
                        }
                    }
                }
            }
        }
        return quoteSymbols;
    }

    /**
     * Same filter as getQuoteSymbols without the quote-currency test; returns a new list, empty
     * when the provider has none for this type.
     */
    public static List<String> getActiveSymbols(TradeType type) {
        List<String> onlineSymbols = new ArrayList<>();
        List<? extends SymbolInfo> symbolInfos = getSymbols(type);
        if (symbolInfos != null) {
            for (SymbolInfo info : symbolInfos) {
                if (!info.isCountryDisabled() && !"offline".equals(info.getState())) {
                    onlineSymbols.add(info.getSymbol());
                }
            }
        }
        return onlineSymbols;
    }

    public static List<String> getAvailableSymbolNames(TradeType type) {
        return provider.getSymbolCodesOf(type);
    }

    public static List<String> getSymbolNameSet() {
        return provider.getAllSymbolCodes();
    }

    public static List<String> getBaseCurrencyNames() {
        return provider.getFrozenCodes();
    }

    public static List<String> getCoinNames() {
        return provider.getOnlineCodes();
    }

    public static List<String> getCoinDisplayNames() {
        return provider.getOfflineCodes();
    }

    public static List<String> getQuoteCurrencyNames() {
        return provider.getHiddenCodes();
    }

    public static String getDefaultCurrency() {
        return provider.getDefaultSymbol();
    }

    /**
     * Linear scan of the given type's list; the first exact symbol match returns its display name.
     */
    public static String getSymbolNameOf(String symbol, TradeType type) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        List<? extends SymbolInfo> symbolInfos = getSymbols(type);
        if (symbolInfos != null) {
            for (SymbolInfo info : symbolInfos) {
                if (symbol.equals(info.getSymbol())) {
                    return info.getSymbolName();
                }
            }
        }
        return "";
    }

    /**
     * PRO entries are copied ahead of HADAX entries, so a symbol listed under both resolves to the
     * PRO name.
     */
    public static String getSymbolNameAny(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        List<SymbolInfo> symbolInfos = new ArrayList<>();
        List<? extends SymbolInfo> proSymbols = getSymbols(TradeType.PRO);
        List<? extends SymbolInfo> hadaxSymbols = getSymbols(TradeType.HADAX);
        if (proSymbols != null) {
            symbolInfos.addAll(proSymbols);
        }
        if (hadaxSymbols != null) {
            symbolInfos.addAll(hadaxSymbols);
        }
        if (symbolInfos != null) {
            for (SymbolInfo info : symbolInfos) {
                if (symbol.equals(info.getSymbol())) {
                    return info.getSymbolName();
                }
            }
        }
        return "";
    }

    /**
     * Unlike getWeightOf, which looks the symbol up in the provider's map, this walks the list and
     * stops at the first match.
     */
    public static String getSymbolWeight(String symbol, TradeType type) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        List<? extends SymbolInfo> symbolInfos = getSymbols(type);
        if (symbolInfos != null) {
            for (SymbolInfo info : symbolInfos) {
                if (symbol.equals(info.getSymbol())) {
                    return info.getWeight();
                }
            }
        }
        return "";
    }

    /**
     * Reverse of getSymbolNameOf: matches on the display name and returns the symbol code.
     */
    public static String getSymbolFromName(String symbolName, TradeType type) {
        if (TextUtils.isEmpty(symbolName)) {
            return "";
        }
        List<? extends SymbolInfo> symbolInfos = null;
        // PRO and MARGIN share the PRO list; every other type, including null, reads the HADAX
        // list.
        if (TradeType.PRO == type || TradeType.MARGIN == type) {
            symbolInfos = getSymbols(TradeType.PRO);
        } else {
            symbolInfos = getSymbols(TradeType.HADAX);
        }
        if (symbolInfos != null) {
            for (SymbolInfo info : symbolInfos) {
                if (symbolName.equals(info.getSymbolName())) {
                    return info.getSymbol();
                }
            }
        }
        return "";
    }

    /**
     * Same list routing as getSymbolFromName, returning the base currency of the first matching
     * symbol.
     */
    public static String getBaseCurrencyOf(String symbol, TradeType type) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        List<? extends SymbolInfo> symbolInfos = null;
        if (TradeType.PRO == type || TradeType.MARGIN == type) {
            symbolInfos = getSymbols(TradeType.PRO);
        } else {
            symbolInfos = getSymbols(TradeType.HADAX);
        }
        if (symbolInfos != null) {
            for (SymbolInfo info : symbolInfos) {
                if (symbol.equals(info.getSymbol())) {
                    return info.getBaseCurrency();
                }
            }
        }
        return "";
    }

    /**
     * 获取基础币种
     */
    public static String getBaseCurrencyAny(String symbol) {
        // Same PRO-then-HADAX search as getSymbolNameAny, returning the base currency instead of
        // the name.
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        List<SymbolInfo> symbolInfos = new ArrayList<>();
        List<? extends SymbolInfo> proSymbols = getSymbols(TradeType.PRO);
        List<? extends SymbolInfo> hadaxSymbols = getSymbols(TradeType.HADAX);
        if (proSymbols != null) {
            symbolInfos.addAll(proSymbols);
        }
        if (hadaxSymbols != null) {
            symbolInfos.addAll(hadaxSymbols);
        }
        if (symbolInfos != null) {
            for (SymbolInfo info : symbolInfos) {
                if (symbol.equals(info.getSymbol())) {
                    return info.getBaseCurrency();
                }
            }
        }
        return "";
    }

    /**
     * Returns the SymbolInfo object itself, searching PRO before HADAX; null instead of "" marks
     * an empty symbol or no match.
     */
    public static SymbolInfo getSymbolInfoAny(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return null;
        }
        List<SymbolInfo> symbolInfoAny = new ArrayList<>();
        List<? extends SymbolInfo> proSymbols = getSymbols(TradeType.PRO);
        List<? extends SymbolInfo> hadaxSymbols = getSymbols(TradeType.HADAX);
        if (proSymbols != null) {
            symbolInfoAny.addAll(proSymbols);
        }
        if (hadaxSymbols != null) {
            symbolInfoAny.addAll(hadaxSymbols);
        }
        if (symbolInfoAny != null) {
            for (SymbolInfo info : symbolInfoAny) {
                if (symbol.equals(info.getSymbol())) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Routes like getBaseCurrencyOf and returns the quote currency of the matching symbol.
     */
    public static String getQuoteCurrencyOf(String symbol, TradeType type) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        List<? extends SymbolInfo> symbolInfos = null;
        if (TradeType.PRO == type || TradeType.MARGIN == type) {
            symbolInfos = getSymbols(TradeType.PRO);
        } else {
            symbolInfos = getSymbols(TradeType.HADAX);
        }
        if (symbolInfos != null) {
            for (SymbolInfo info : symbolInfos) {
                if (symbol.equals(info.getSymbol())) {
                    return info.getQuoteCurrency();
                }
            }
        }
        return "";
    }

    /**
     * 获取交易对的报价币种
     */
    public static String getQuoteCurrencyAny(String symbol) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        List<SymbolInfo> symbolInfos = new ArrayList<>();
        List<? extends SymbolInfo> proSymbols = getSymbols(TradeType.PRO);
        List<? extends SymbolInfo> hadaxSymbols = getSymbols(TradeType.HADAX);
        if (proSymbols != null) {
            symbolInfos.addAll(proSymbols);
        }
        if (hadaxSymbols != null) {
            symbolInfos.addAll(hadaxSymbols);
        }
        if (symbolInfos != null) {
            for (SymbolInfo info : symbolInfos) {
                if (symbol.equals(info.getSymbol())) {
                    return info.getQuoteCurrency();
                }
            }
        }
        return "";
    }

    /**
     * 将输入的币种与各币种名拼接, 返回其中存在的交易对, 以逗号分隔
     */
    public static String getSearchSymbols(String text) {
        // Builds one currency list: the base-currency names first, then any display names not
        // already present, so each currency is tried once in that order.
        List<String> onlyCurrencyList = getBaseCurrencyNames();
        List<String> coinNames = getCoinDisplayNames();
        for (String currency : coinNames) {
            if (!onlyCurrencyList.contains(currency)) {
                onlyCurrencyList.add(currency);
            }
        }
        List<String> sets = getSpotSymbolNames();
        StringBuilder stringBuilder = new StringBuilder();
        String key;
        int size = onlyCurrencyList.size();
        for (int index = 0; index < size; index++) {
            // text must be non-null; it is lowercased but the currency is appended as is. Example:
            // "BTC" with currencies [usdt, eth] tries "btcusdt" and "btceth", keeping those found
            // among the PRO and HADAX spot codes.
            key = text.toLowerCase() + onlyCurrencyList.get(index);
            if (sets.contains(key)) {
                stringBuilder.append(key).append(",");
            }
        }
        String result = stringBuilder.toString();
        // Removes the single trailing comma, so "btcusdt,btceth," becomes "btcusdt,btceth"; with
        // no match the result is "".
        if (result.endsWith(",")) {
            stringBuilder.replace(stringBuilder.length() - 1, stringBuilder.length(), "");
        }
        return stringBuilder.toString();
    }

    public static int getPricePrecision(String symbol, TradeType type) {
        return provider.getSymbolPrecision(symbol, type);
    }

    /**
     * Shorthand for getPricePrecision with TradeType.PRO.
     */
    public static int getProPricePrecision(String symbol) {
        return provider.getSymbolPrecision(symbol, TradeType.PRO);
    }

    public static int getAmountPrecision(String symbol, TradeType type) {
        return provider.getSymbolDecimals(symbol, type);
    }

    public static int getValuePrecision(String symbol, TradeType type) {
        return provider.getSymbolLimit(symbol, type);
    }

    public static int getMinOrderPrecision(String symbol, TradeType type) {
        return provider.getSymbolFee(symbol, type);
    }

    public static String getSymbolForCurrency(String currency) {
        return provider.getSymbolDisplayName(currency);
    }

    /**
     * Expects a non-null list for type and a non-null baseCurrency, as neither is checked before
     * use. Among pairs with this base currency it returns the one whose quote currency has the
     * highest weight, or null if none match.
     */
    public static String getMaxQuoteSymbol(TradeType type, String baseCurrency) {
        List<? extends SymbolInfo> symbols = getSymbols(type);
        List<SymbolInfo> result = new ArrayList<>();
        for (SymbolInfo info : symbols) {
            if (baseCurrency.equals(info.getBaseCurrency())) {
                result.add(info);
            }
        }
        // integer1 holds o2's weight and integer2 holds o1's, so comparing them sorts by weight
        // descending. Example: quote weights usdt "3" and btc "1" put the usdt pair first. If
        // parsing throws, any weight not yet read stays 0. Collections.sort is stable, so ties
        // keep list order.
        Collections.sort(result, (o1, o2) -> {
            Integer integer1 = 0;
            Integer integer2 = 0;
            try {
                integer1 = Integer.valueOf(CurrencyConfigHelper.getWeightForType(o2.getQuoteCurrency(), type));
                integer2 = Integer.valueOf(CurrencyConfigHelper.getWeightForType(o1.getQuoteCurrency(), type));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            //降序
            return integer1.compareTo(integer2);
        });
        if (!result.isEmpty()) {
            return result.get(0).getSymbol();
        }
        return null;
    }

    /**
     * Direct map lookup by symbol for the given type; returns "" for an empty symbol, a null map
     * or an unknown symbol.
     */
    public static String getWeightOf(String symbol, TradeType type) {
        if (TextUtils.isEmpty(symbol)) {
            return "";
        }
        Map<String, ? extends SymbolInfo> infoMap = provider.getSymbolMap(type);
        if (infoMap != null) {
            SymbolInfo info = infoMap.get(symbol);
            if (info != null) {
                return info.getWeight();
            }
        }
        return "";
    }
}
