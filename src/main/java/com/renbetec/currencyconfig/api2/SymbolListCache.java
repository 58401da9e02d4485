/*
 * Keeps in memory the trading-pair lists fetched from the server: the spot list, the margin list,
 * one built-in index entry and a merged, re-sorted list. The three fetch methods build RxJava
 * streams that download and sort by weight, then store the result in fields and post a
 * SymbolsLoadedEvent. Every synchronous getter reads only those fields, so each returns null or an
 * empty result until the matching fetch has completed. Margin entries take their symbol, name and
 * weight from the spot list, so the margin fetch always runs a spot fetch first through zip.
 */
package com.renbetec.currencyconfig.api2;

import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.currencyconfig.api.SymbolConfigService;
import com.renbetec.currencyconfig.bean.MarginSymbolBean;
import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.currencyconfig.bean.SymbolInfo;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.trade.bean.TradeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;

/**
 * Nothing here is synchronized: the fetch streams write the fields from whatever thread they run
 * on, while the getters read them directly.
 */
public class SymbolListCache implements SymbolConfigService2 {
    /** Posted once a fetched spot or margin list is stored (the main screen shows the trade tabs it allows). */
    public static class SymbolsLoadedEvent {
    }

    /**
     * Spot list, sorted by descending weight; replaced as a whole on each successful fetchSymbols,
     * null before the first one.
     */
    private List<SymbolBean> proSymbols = null;
    /**
     * buildSymbolMap sets this to a new empty list on every spot fetch, so lookups for trade types
     * other than PRO, MARGIN and INDEX find nothing from then on and find null before it.
     */
    private List<SymbolBean> otherSymbols = null;
    /**
     * Holds the single index entry that initIndexSymbols builds; getSymbolCodesOf rebuilds it for
     * INDEX each time it is called.
     */
    private List<SymbolBean> indexSymbols = null;
    /**
     * Symbol code to spot bean, rebuilt together with proSymbols; when two beans share a code, the
     * later one in the sorted list wins.
     */
    private Map<String, SymbolBean> symbolMap;
    /**
     * Margin beans after they are merged with spot data and sorted; set only by
     * fetchMarginSymbols.
     */
    private List<MarginSymbolBean> marginSymbols = null;
    /**
     * Result of fetchSymbolsWithBase, which is the spot list sorted again; it is used only as that
     * method's cached value.
     */
    private List<SymbolBean> combinedSymbols = null;

    /**
     * The index entry is built right away, so INDEX lookups work before any network fetch; this
     * reads an app string resource, so the application instance must already exist.
     */
    public SymbolListCache() {
        initIndexSymbols();
    }

    @Override
    public Observable<List<SymbolBean>> fetchSymbols(boolean cached) {
        // With cached false, each subscription makes a new request and overwrites the stored list;
        // the emitted list is the same one that is stored.
        Observable<List<SymbolBean>> fs =
            ApiRequestFactory.createPro(SymbolConfigService.class).getSymbols()
                .compose(ApiRequestFactory.stringStatusTransformer())
                .flatMap(symbolBeans -> Observable.from(symbolBeans))
                // Highest weight first; unparsable weights count as 0
                .sorted((symbolBean, symbolBean2) -> {
                    // The parameters are swapped, so a higher weight sorts first. For example,
                    // with weights "5" and "9", weightA=9 and weightB=5, compareTo returns a
                    // positive number, and the "9" bean is placed before the "5" bean.
                    Integer weightA = 0;
                    Integer weightB = 0;
                    try {
                        // Each weight is parsed in its own try, so a bad value on one side makes
                        // only that side 0 while the other side still counts.
                        weightA = Integer.valueOf(symbolBean2.getWeight());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        weightB = Integer.valueOf(symbolBean.getWeight());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return weightA.compareTo(weightB);
                })
                .toList()
                .map(result -> {
                    // The map must be rebuilt before proSymbols is replaced. The event is posted
                    // from inside the stream, so subscribers get it on the stream's thread, before
                    // this subscriber receives the list.
                    this.buildSymbolMap(result);
                    this.proSymbols = result;
                    EventBus.getDefault().post(new SymbolsLoadedEvent());
                    return result;
                });

        // The cached list goes first: takeFirst keeps the first non-null item and unsubscribes, so
        // the network request is subscribed only when proSymbols is still null.
        return cached ? Observable.concat(Observable.just(this.proSymbols), fs)
            .takeFirst((result) -> result != null) : fs;
    }


    /**
     * Rebuilds the lookup map from scratch; a null list leaves an empty map, and otherSymbols is
     * reset as well.
     */
    private void buildSymbolMap(List<SymbolBean> symbols) {
        this.otherSymbols = new ArrayList<>();
        this.symbolMap = new HashMap<>();
        if (symbols == null) return;
        for (SymbolBean e : symbols) {
            this.symbolMap.put(e.getSymbol(), e);
        }
    }

    @Override
    public Observable<List<MarginSymbolBean>> fetchMarginSymbols(boolean cached) {
        // zip waits for both the spot list and the raw margin list, so the margin request does not
        // succeed on its own; if either source fails, the whole stream fails.
        Observable<List<MarginSymbolBean>> marginSymbolObservable =
            Observable.zip(fetchSymbols(cached),
                ApiRequestFactory.createPro(SymbolConfigService.class).getMarginSymbols()
                    .compose(ApiRequestFactory.stringStatusTransformer()),
                (symbols, marginSymbols) -> {
                    // Fills in each margin bean from the spot bean with the same base and quote
                    // currency. This is a nested scan (spot count times margin count); a margin
                    // bean with no match keeps the values the server sent.
                    if (symbols != null && marginSymbols != null) {
                        for (SymbolBean symbolBean : symbols) {
                            for (MarginSymbolBean marginSymbol : marginSymbols) {
                                // Matching compares currency strings exactly, so case or spelling
                                // must agree between the two responses; a null base currency on a
                                // spot bean throws here.
                                if (symbolBean.getBaseCurrency()
                                    .equals(marginSymbol.getBaseCurrency()) &&
                                    symbolBean.getQuoteCurrency()
                                        .equals(marginSymbol.getQuoteCurrency())) {
                                    marginSymbol.setSymbol(symbolBean.getSymbol());
                                    marginSymbol.setSymbolName(symbolBean.getSymbolName());
                                    marginSymbol.setWeight(symbolBean.getWeight());
                                }
                            }

                        }
                    }
                    // The same margin list objects are returned, now mutated in place, so the
                    // stored beans show the spot data.
                    return marginSymbols;
                }).flatMap(symbolBeans -> Observable.from(symbolBeans))
                .sorted((symbolBean, symbolBean2) -> {
                    // Same descending order by weight as the spot sort, but both parses share one
                    // try: if the first weight fails to parse, the second is not read and stays 0,
                    // so both sides compare as 0.
                    Integer weightA = 0;
                    Integer weightB = 0;
                    try {
                        weightA = Integer.valueOf(symbolBean2.getWeight());
                        weightB = Integer.valueOf(symbolBean.getWeight());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return weightA.compareTo(weightB);
                })
                .toList()
                .map(symbols -> {
                    // Stored only after merge and sort; the event goes out again even though a
                    // spot fetch inside the zip has already posted one.
                    this.marginSymbols = symbols;
                    EventBus.getDefault().post(new SymbolsLoadedEvent());
                    return symbols;
                });
        // Same cache-first logic as fetchSymbols, using marginSymbols as the cached value.
        return cached ? Observable.concat(Observable.just(this.marginSymbols),
            marginSymbolObservable).takeFirst((result) -> result != null) : marginSymbolObservable;
    }

    @Override
    public Observable<List<? extends SymbolInfo>> fetchSymbolsWithBase(boolean cached) {
        Observable symbolObservable;
        // When the flag is on, the margin fetch also runs; only its side effect of storing
        // marginSymbols is kept, because the zip function returns the spot list.
        if (AppConfigUtil.isLegalEnabled()) {
            // Each item is the spot list, re-flattened and sorted again by weight, so the output
            // has the same order as proSymbols.
            symbolObservable =
                Observable.zip(fetchSymbols(cached), fetchMarginSymbols(cached), (a, b) -> a)
                    .flatMap(symbolBeans -> Observable.from(symbolBeans))
                    .sorted((symbolBean, symbolBean2) -> {
                        Integer weightA = 0;
                        Integer weightB = 0;
                        try {
                            weightA = Integer.valueOf(symbolBean2.getWeight());
                            weightB = Integer.valueOf(symbolBean.getWeight());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        return weightA.compareTo(weightB);
                    })
                    .toList()
                    .map(symbols -> {
                        this.combinedSymbols = symbols;
                        return symbols;
                    });
        } else {
            // Without the flag, only the spot list is fetched and re-sorted; marginSymbols is left
            // as it was.
            symbolObservable = fetchSymbols(cached)
                .flatMap(symbolBeans -> Observable.from(symbolBeans))
                .sorted((symbolBean, symbolBean2) -> {
                    Integer weightA = 0;
                    Integer weightB = 0;
                    try {
                        weightA = Integer.valueOf(symbolBean2.getWeight());
                        weightB = Integer.valueOf(symbolBean.getWeight());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return weightA.compareTo(weightB);
                })
                .toList()
                .map(symbols -> {
                    this.combinedSymbols = symbols;
                    return symbols;
                });
        }

        // combinedSymbols is not reset by the other fetches, so with cached true this can return a
        // list older than the current proSymbols.
        return cached ? Observable.concat(Observable.just(this.combinedSymbols), symbolObservable)
            .takeFirst((result) -> result != null) : symbolObservable;
    }

    /**
     * Replaces the list instead of appending to it, so repeated calls still leave exactly one
     * index entry.
     */
    private void initIndexSymbols() {
        this.indexSymbols = new ArrayList<>();
        SymbolBean indexSymbol = new SymbolBean();
        indexSymbol.setSymbol("huobi10");
        // The display name comes from a string resource, so it follows the app's current locale
        // each time this is rebuilt.
        indexSymbol.setSymbolName(HuobiApplication.getInstance2().getResources().getString(R.string.symbol_name_huobi_index));
        this.indexSymbols.add(indexSymbol);
    }

    @Override
    public String getSymbolAlias(String symbol, TradeType tradeType) {
        // Returns the bean's state value, not a display name, or "" when the symbol is not found
        // or no list is loaded yet.
        String state = "";
        // PRO and MARGIN are both looked up in the spot list, because margin pairs share spot
        // codes after the merge; all other types use otherSymbols.
        if (TradeType.PRO == tradeType || TradeType.MARGIN == tradeType) {
            if (proSymbols != null) {
                for (SymbolBean symbolBean : proSymbols) {
                    if (symbolBean.getSymbol().equals(symbol)) {
                        state = symbolBean.getState();
                        break;
                    }
                }
            }
        } else {
            if (otherSymbols != null) {
                for (SymbolBean symbolBean : otherSymbols) {
                    if (symbolBean.getSymbol().equals(symbol)) {
                        state = symbolBean.getState();
                        break;
                    }
                }
            }
        }
        return state;
    }

    @Override
    public SymbolInfo getSymbolInfo(String symbol, TradeType tradeType) {
        // Returns the first spot bean whose code matches, or null if none is found; INDEX is not
        // special-cased and falls through to otherSymbols.
        SymbolBean symbolBean = null;
        if (TradeType.PRO == tradeType || TradeType.MARGIN == tradeType) {
            if (proSymbols != null) {
                for (SymbolBean symbol1 : proSymbols) {
                    if (symbol1.getSymbol().equals(symbol)) {
                        symbolBean = symbol1;
                        break;
                    }
                }
            }
        } else {
            if (otherSymbols != null) {
                for (SymbolBean symbol1 : otherSymbols) {
                    if (symbol1.getSymbol().equals(symbol)) {
                        symbolBean = symbol1;
                        break;
                    }
                }
            }
        }
        return symbolBean;
    }

    @Override
    public List<MarginSymbolBean> getMarginSymbols() {
        // Returns the stored list itself, not a copy, and null before the first margin fetch.
        return this.marginSymbols;
    }

    @Override
    public List<? extends SymbolInfo> getSymbolsByType(TradeType type) {
        // The default branch covers every type except PRO, MARGIN and INDEX; MARGIN returns the
        // merged margin beans, not the spot list.
        return TradeType.PRO == type ? proSymbols : TradeType.MARGIN == type ? marginSymbols :
            TradeType.INDEX == type ? indexSymbols : otherSymbols;
    }

    @Override
    public List<String> getCodesForType(TradeType type) {
        // Lists every code of the type without filtering by state or country rules; before a fetch
        // it returns an empty list.
        List<String> symbolList = new ArrayList<>();
        if (TradeType.PRO == type) {
            if (proSymbols != null && proSymbols.size() > 0) {
                for (SymbolBean symbolBean : proSymbols) {
                    symbolList.add(symbolBean.getSymbol());
                }
            }
        } else if (TradeType.MARGIN == type) {
            if (marginSymbols != null && marginSymbols.size() > 0) {
                for (MarginSymbolBean marginSymbolBean : marginSymbols) {
                    symbolList.add(marginSymbolBean.getSymbol());
                }
            }
        } else if (TradeType.INDEX == type) {
            if (indexSymbols != null && indexSymbols.size() > 0) {
                for (SymbolBean symbolBean : indexSymbols) {
                    symbolList.add(symbolBean.getSymbol());
                }
            }
        } else {
            if (otherSymbols != null && otherSymbols.size() > 0) {
                for (SymbolBean symbolBean : otherSymbols) {
                    symbolList.add(symbolBean.getSymbol());
                }
            }
        }
        return symbolList;
    }

    @Override
    public List<String> getSymbolCodes(TradeType tradeType) {
        // Like getCodesForType, but for spot and other types it drops hidden pairs; margin and
        // index codes pass through unfiltered.
        List<String> symbolList = new ArrayList<>();
        if (TradeType.PRO == tradeType) {
            if (proSymbols != null && proSymbols.size() > 0) {
                for (SymbolBean symbolBean : proSymbols) {
                    // A pair is kept when it is not "offline" and is either white-enabled or not
                    // country-disabled; the white flag overrides the country block.
                    if ("offline".equals(symbolBean.getState())) continue;
                    if (symbolBean.isWhiteEnabled()) symbolList.add(symbolBean.getSymbol());
                    else if (!symbolBean.isCountryDisabled()) {
                        symbolList.add(symbolBean.getSymbol());
                    }
                }
            }
        } else if (TradeType.MARGIN == tradeType) {
            if (marginSymbols != null && marginSymbols.size() > 0) {
                for (MarginSymbolBean marginSymbolBean : marginSymbols) {
                    symbolList.add(marginSymbolBean.getSymbol());
                }
            }
        } else if (TradeType.INDEX == tradeType) {
            if (indexSymbols != null && indexSymbols.size() > 0) {
                for (SymbolBean symbolBean : indexSymbols) {
                    symbolList.add(symbolBean.getSymbol());
                }
            }
        } else {
            if (otherSymbols != null && otherSymbols.size() > 0) {
                for (SymbolBean symbolBean : otherSymbols) {
                    if ("offline".equals(symbolBean.getState())) continue;
                    if (symbolBean.isWhiteEnabled()) symbolList.add(symbolBean.getSymbol());
                    else if (!symbolBean.isCountryDisabled()) {
                        symbolList.add(symbolBean.getSymbol());
                    }
                }
            }
        }
        return symbolList;
    }

    @Override
    public List<String> getMarginCodes() {
        List<String> list = new ArrayList<>();
        // Only pairs whose state is exactly "online" are kept, so any other state, including a
        // different case, is left out; this reads the spot list, not marginSymbols.
        if (proSymbols != null && proSymbols.size() > 0) {
            for (SymbolBean symbol : proSymbols) {
                if ("online".equals(symbol.getState())) {
                    list.add(symbol.getSymbol());
                }
            }
        }
        return list;
    }

    @Override
    public List<String> getSymbolCodesOf(TradeType type) {
        List<String> symbolNameList = new ArrayList<>();
        if (TradeType.PRO == type) {
            if (proSymbols != null && proSymbols.size() > 0) {
                for (SymbolBean symbolBean : proSymbols) {
                    String symbolName = symbolBean.getSymbolName();
                    // The name is upper-cased with Locale.US so letters such as "i" do not change
                    // under a Turkish locale; for example "btc/usdt" becomes "BTC/USDT". A null or
                    // empty name is added unchanged.
                    if (!TextUtils.isEmpty(symbolName)) symbolName = symbolName.toUpperCase(Locale.US);
                    if ("offline".equals(symbolBean.getState())) continue;
                    if (symbolBean.isWhiteEnabled()) symbolNameList.add(symbolName);
                    else if (!symbolBean.isCountryDisabled()) {
                        symbolNameList.add(symbolName);
                    }
                }
            }
        } else if (TradeType.MARGIN == type) {
            if (marginSymbols != null && marginSymbols.size() > 0) {
                for (MarginSymbolBean marginSymbolBean : marginSymbols) {
                    String symbolName = marginSymbolBean.getSymbolName();
                    if (!TextUtils.isEmpty(symbolName)) symbolName = symbolName.toUpperCase(Locale.US);
                    symbolNameList.add(symbolName);
                }
            }
        } else if (TradeType.INDEX == type) {
            // Rebuilt on each call so the name follows a locale change made after construction.
            initIndexSymbols();
            if (indexSymbols != null && indexSymbols.size() > 0) {
                for (SymbolBean symbolBean : indexSymbols) {
                    String symbolName = symbolBean.getSymbolName();
                    if (!TextUtils.isEmpty(symbolName)) symbolName = symbolName.toUpperCase(Locale.US);
                    symbolNameList.add(symbolName);
                }
            }
        } else {
            if (otherSymbols != null && otherSymbols.size() > 0) {
                for (SymbolBean symbolBean : otherSymbols) {
                    String symbolName = symbolBean.getSymbolName();
                    if (!TextUtils.isEmpty(symbolName)) symbolName = symbolName.toUpperCase(Locale.US);
                    if ("offline".equals(symbolBean.getState())) continue;
                    if (symbolBean.isWhiteEnabled()) symbolNameList.add(symbolName);
                    else if (!symbolBean.isCountryDisabled()) {
                        symbolNameList.add(symbolName);
                    }
                }
            }
        }
        return symbolNameList;
    }

    @Override
    public List<String> getLeverageCodesOf(TradeType type) {
        List<String> leverageList = new ArrayList<>();
        // Returns base currencies, not pair codes; duplicates remain, so a base that appears in
        // three visible pairs is listed three times.
        if (TradeType.PRO == type || TradeType.MARGIN == type) {
            if (proSymbols != null && proSymbols.size() > 0) {
                for (SymbolBean symbolBean : proSymbols) {
                    if ("offline".equals(symbolBean.getState())) continue;
                    if (symbolBean.isWhiteEnabled())
                        leverageList.add(symbolBean.getBaseCurrency());
                    else if (!symbolBean.isCountryDisabled())
                        leverageList.add(symbolBean.getBaseCurrency());
                }
            }
        } else {
            if (otherSymbols != null && otherSymbols.size() > 0) {
                for (SymbolBean symbolBean : otherSymbols) {
                    if ("offline".equals(symbolBean.getState())) continue;
                    if (symbolBean.isWhiteEnabled())
                        leverageList.add(symbolBean.getBaseCurrency());
                    else if (!symbolBean.isCountryDisabled())
                        leverageList.add(symbolBean.getBaseCurrency());
                }
            }
        }
        return leverageList;
    }


    @Override
    public List<String> getFrozenCodes() {
        // Distinct quote currencies of every spot pair in sorted order, with no state filter;
        // contains makes this quadratic in the list size.
        List<String> frozenList = new ArrayList<String>();
        if (proSymbols != null && proSymbols.size() > 0) {
            for (SymbolBean symbol : proSymbols) {
                if (!frozenList.contains(symbol.getQuoteCurrency()))
                    frozenList.add(symbol.getQuoteCurrency());
            }
        }
        return frozenList;
    }

    @Override
    public List<String> getAllSymbolCodes() {
        // Distinct quote currencies of the visible spot pairs only, using the same offline, white
        // and country rule as getSymbolCodes.
        List<String> onlineList = new ArrayList<String>();
        if (proSymbols != null && proSymbols.size() > 0) {
            for (SymbolBean symbol : proSymbols) {
                if ("offline".equals(symbol.getState())) continue;
                if (symbol.isWhiteEnabled()) {
                    if (!onlineList.contains(symbol.getQuoteCurrency()))
                        onlineList.add(symbol.getQuoteCurrency());
                } else if (!symbol.isCountryDisabled() && !onlineList.contains(symbol.getQuoteCurrency()))
                    onlineList.add(symbol.getQuoteCurrency());
            }
        }
        return onlineList;
    }

    @Override
    public List<String> getLeverageCodes() {
        List<String> leverageList = new ArrayList<String>();
        if (proSymbols != null && proSymbols.size() > 0) {
            for (SymbolBean symbol : proSymbols) {
                // The state check ignores case, unlike the exact "offline" checks elsewhere; a
                // pair with a null state throws here.
                if (symbol.isPrimeCloudTag() &&
                    !symbol.getState().equalsIgnoreCase("offline"))
                    leverageList.add(symbol.getSymbol());
            }
        }
        return leverageList;
    }

    @Override
    public List<String> getOfflineCodes() {
        List<String> offlineList = new ArrayList<String>();
        // Distinct quote currencies of otherSymbols with no filter; it is empty once a spot fetch
        // has reset that list.
        if (otherSymbols != null && otherSymbols.size() > 0) {
            for (SymbolBean symbol : otherSymbols) {
                if (!offlineList.contains(symbol.getQuoteCurrency()))
                    offlineList.add(symbol.getQuoteCurrency());
            }
        }
        return offlineList;
    }

    @Override
    public List<String> getOnlineCodes() {
        // Same visibility rule as getAllSymbolCodes, applied to otherSymbols.
        List<String> onlineList = new ArrayList<String>();
        if (otherSymbols != null && otherSymbols.size() > 0) {
            for (SymbolBean symbol : otherSymbols) {
                if ("offline".equals(symbol.getState())) continue;
                if (symbol.isWhiteEnabled()) {
                    if (!onlineList.contains(symbol.getQuoteCurrency()))
                        onlineList.add(symbol.getQuoteCurrency());
                } else if (!symbol.isCountryDisabled() && !onlineList.contains(symbol.getQuoteCurrency()))
                    onlineList.add(symbol.getQuoteCurrency());
            }
        }
        return onlineList;
    }

    @Override
    public List<String> getHiddenCodes() {
        // Distinct quote currencies of the margin pairs, in the margin sort order.
        List<String> hiddenList = new ArrayList<String>();
        if (marginSymbols != null && marginSymbols.size() > 0) {
            for (MarginSymbolBean symbol : marginSymbols) {
                if (!hiddenList.contains(symbol.getQuoteCurrency()))
                    hiddenList.add(symbol.getQuoteCurrency());
            }
        }
        return hiddenList;
    }

    @Override
    public int getSymbolPrecision(String symbol, TradeType type) {
        String pricePrecision = "";
        if (TradeType.PRO == type || TradeType.MARGIN == type) {
            if (proSymbols != null && proSymbols.size() > 0) {
                int length = proSymbols.size();
                for (int i = 0; i < length; i++) {
                    // The loop does not break, so if codes repeat the last match wins; a symbol
                    // that is not found gives 0.
                    if (proSymbols.get(i).getSymbol().equals(symbol))
                        pricePrecision = proSymbols.get(i).getTradePricePrecision();
                }
            }
        } else if (TradeType.INDEX == type) {
            // Index entries always use two price decimals without looking at any list.
            return 2;
        } else {
            if (otherSymbols != null && otherSymbols.size() > 0) {
                int length = otherSymbols.size();
                for (int i = 0; i < length; i++) {
                    if (otherSymbols.get(i).getSymbol().equals(symbol))
                        pricePrecision = otherSymbols.get(i).getTradePricePrecision();
                }
            }
        }
        // The stored string is parsed when it is needed; a non-numeric value throws
        // NumberFormatException, and an empty or missing value gives 0.
        return !TextUtils.isEmpty(pricePrecision) ? Integer.valueOf(pricePrecision) : 0;
    }

    @Override
    public int getSymbolDecimals(String symbol, TradeType type) {
        // Same lookup as getSymbolPrecision but for the amount precision; INDEX has no fixed value
        // here and reads otherSymbols.
        String amountPrecision = "";
        if (TradeType.PRO == type || TradeType.MARGIN == type) {
            if (proSymbols != null && proSymbols.size() > 0) {
                int length = proSymbols.size();
                for (int i = 0; i < length; i++) {
                    if (proSymbols.get(i).getSymbol().equals(symbol))
                        amountPrecision = proSymbols.get(i).getTradeAmountPrecision();
                }
            }
        } else {
            if (otherSymbols != null && otherSymbols.size() > 0) {
                int length = otherSymbols.size();
                for (int i = 0; i < length; i++) {
                    if (otherSymbols.get(i).getSymbol().equals(symbol))
                        amountPrecision = otherSymbols.get(i).getTradeAmountPrecision();
                }
            }
        }
        return !TextUtils.isEmpty(amountPrecision) ? Integer.valueOf(amountPrecision) : 0;
    }

    @Override
    public int getSymbolLimit(String symbol, TradeType type) {
        // Returns the total precision as an int, for example "8" gives 8; parsing follows the same
        // rules as getSymbolPrecision.
        String price = "";
        if (TradeType.PRO == type || TradeType.MARGIN == type) {
            if (proSymbols != null && proSymbols.size() > 0) {
                int length = proSymbols.size();
                for (int i = 0; i < length; i++) {
                    if (proSymbols.get(i).getSymbol().equals(symbol))
                        price = proSymbols.get(i).getTradeTotalPrecision();
                }
            }
        } else {
            if (otherSymbols != null && otherSymbols.size() > 0) {
                int length = otherSymbols.size();
                for (int i = 0; i < length; i++) {
                    if (otherSymbols.get(i).getSymbol().equals(symbol))
                        price = otherSymbols.get(i).getTradeTotalPrecision();
                }
            }
        }
        return !TextUtils.isEmpty(price) ? Integer.valueOf(price) : 0;
    }

    @Override
    public int getSymbolFee(String symbol, TradeType type) {
        // Fee precision follows the same last-match, empty-gives-0 rule as the other precision
        // getters.
        String fee = "";
        if (TradeType.PRO == type || TradeType.MARGIN == type) {
            if (proSymbols != null && proSymbols.size() > 0) {
                int length = proSymbols.size();
                for (int i = 0; i < length; i++) {
                    if (proSymbols.get(i).getSymbol().equals(symbol))
                        fee = proSymbols.get(i).getFeePrecision();
                }
            }
        } else {
            if (otherSymbols != null && otherSymbols.size() > 0) {
                int length = otherSymbols.size();
                for (int i = 0; i < length; i++) {
                    if (otherSymbols.get(i).getSymbol().equals(symbol))
                        fee = otherSymbols.get(i).getFeePrecision();
                }
            }
        }
        // A non-numeric fee string throws NumberFormatException instead of returning 0.
        return !TextUtils.isEmpty(fee) ? Integer.valueOf(fee) : 0;
    }

    @Override
    public String getSymbolDisplayName(String symbol) {
        String displayName = "";
        if (proSymbols != null && proSymbols.size() > 0) {
            // The partition is returned only if the symbol passes the visibility filter; an
            // offline or blocked pair gives "" even though it is in proSymbols.
            List<String> symbols = getSymbolCodes(TradeType.PRO);
            int length = symbols.size();
            for (int i = 0; i < length; i++) {
                if (symbols.get(i).equals(symbol)) {
                    for (SymbolBean bean : proSymbols) {
                        if (bean.getSymbol().equals(symbol)) {
                            displayName = bean.getSymbolPartition();
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return displayName;
    }

    @Override
    public Map<String, ? extends SymbolInfo> getSymbolMap(TradeType tradeType) {
        // Both branches return the same spot map, so every trade type sees spot beans; it is null
        // before the first spot fetch.
        return TradeType.PRO == tradeType ? this.symbolMap : this.symbolMap;
    }

    @Override
    public String getDefaultSymbol() {
        // Joins base and quote of each margin pair with commas, for example "btc"+"usdt" and
        // "eth"+"usdt" become "btcusdt,ethusdt"; with no margin list the result is "".
        StringBuilder builder = new StringBuilder();
        List<String> symbols = new ArrayList<>();
        if (marginSymbols != null && marginSymbols.size() > 0) {
            for (MarginSymbolBean symbol : marginSymbols) {
                symbols.add((symbol.getBaseCurrency() + symbol.getQuoteCurrency()));
            }
        }
        int length = symbols.size();
        for (int i = 0; i < length; i++) {
            // The last item gets no comma after it, so the string never ends with a separator.
            if (i == length - 1) {
                builder.append(symbols.get(i));
            } else {
                builder.append(symbols.get(i));
                builder.append(",");
            }
        }
        return builder.toString();
    }

}
