/*
 * Loads, caches and combines account balances for spot, margin and wallet (coin-id keyed) views,
 * and exposes them as RxJava 1 Observables from one shared instance. Account ids, spot balances,
 * margin balances and the wallet list each live in an in-memory field. When asked, the fetch
 * methods emit the cached value first and fall back to a network request through concat plus
 * takeFirst, and each network result is written back to its cache in doOnNext. Raw sub-account
 * rows are reshaped into nested maps (type → currency → balance, or symbol → type → currency →
 * balance). Those maps are then turned into totals or display rows using the cached estimate
 * prices from CurrencyPricing. computeCoinRates derives conversion rates across trading pairs, and
 * clearCache empties every cache so the next calls go to the network.
 */
package com.renbetec.trade.asset;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.renbetec.account.api.AccountService;
import com.renbetec.account.entity.AccountQueryData;
import com.renbetec.account.entity.AccountType;
import com.renbetec.account.entity.BalanceDataTotal;
import com.renbetec.account.entity.BalanceQueryData;
import com.renbetec.account.entity.LegalDataTotal;
import com.renbetec.account.entity.LegalQueryData;
import com.renbetec.account.entity.MarginBalanceDataTotal;
import com.renbetec.account.entity.SubaccountQueryData;
import com.renbetec.baselib.network.response.StringStatusResponse;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.bean.CurrencyBean;
import com.renbetec.entity.EstimateInfos;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.BalanceDetailInfo;
import com.renbetec.finance.bean.LegalDetailInfo;
import com.renbetec.finance.bean.MarginBalanceDetailInfo;
import com.renbetec.finance.util.ChainInfoHelper;
import com.renbetec.homemarket.bean.SymbolPrice;
import com.renbetec.margin.entity.MarginBalanceQueryData;
import com.renbetec.margin.service.MarginService;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.otc.bean.MarketCoin;
import com.renbetec.otc.service.OTCService;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;

/**
 * One process-wide instance holds all caches, so values fetched by one screen are seen by every
 * other caller until clearCache runs.
 */
public class AccountBalanceRepository {

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach the caches.
     */
    private static AccountBalanceRepository instance = new AccountBalanceRepository();

    public static AccountBalanceRepository getInstance() {
        return instance;
    }

    /**
     * Holds two kinds of key in one map: the TradeType's string form followed by an account type
     * (written by getAccountId), or the TradeType followed by coin and symbol (written by
     * getAccountIds). For example, tradeType plus "spot" and tradeType plus coin plus "btcusdt"
     * never collide unless a symbol equals an account type.
     */
    private Map<String, AccountQueryData> accountCache = new HashMap<>();

    /**
     * Built lazily by getBalanceDetailComparator and then reused by every sort of balance detail
     * rows.
     */
    private Comparator<BalanceDetailInfo> detailComparator;

    private AccountBalanceRepository() {

    }

    /**
     * Collects the account ids for one symbol (isSymbol true, inCoins is that symbol) or for a
     * comma-separated list of symbols. Cached accounts are looked up under tradeType + coin +
     * symbol. If at least one is cached, that list is emitted and the network is not asked, so a
     * partial hit returns only the cached ids. Otherwise, null is emitted and the margin-accounts
     * request runs. That request caches every account it returns and emits their ids.
     */
    public Observable<List<Integer>> getAccountIds(TradeType tradeType, String coin, boolean isSymbol, String inCoins) {
        Observable<List<AccountQueryData>> cachedList;
        if (!isSymbol) {
            // Each piece is used as is, with no trimming, so "btcusdt,ethusdt" looks up two keys
            // but "btcusdt, ethusdt" looks up " ethusdt".
            String[] coinArray = inCoins.split(",");
            List<AccountQueryData> cached = new ArrayList<>();
            for (String currency : coinArray) {
                if (accountCache.get(tradeType + coin + currency) != null) {
                    cached.add(accountCache.get(tradeType + coin + currency));
                }
            }
            // The cached list is captured now, so the Observable replays the entries found at call
            // time, not at subscription time.
            if (cached.size() > 0) {
                cachedList = Observable.create(subscriber -> {
                    subscriber.onStart();
                    subscriber.onNext(cached);
                    subscriber.onCompleted();
                });

            } else {
                // Emitting null rather than completing empty lets takeFirst below skip this source
                // and move on to the network one.
                cachedList = Observable.create(subscriber -> {
                    subscriber.onStart();
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                });
            }

        } else {
            // A single symbol is one lookup; a comma in inCoins here is not split.
            List<AccountQueryData> cached = new ArrayList<>();
            if (accountCache.get(tradeType + coin + inCoins) != null) {
                cached.add(accountCache.get(tradeType + coin + inCoins));
            }
            if (cached.size() > 0) {
                cachedList = Observable.create(subscriber -> {
                    subscriber.onStart();
                    subscriber.onNext(cached);
                    subscriber.onCompleted();
                });
            } else {
                cachedList = Observable.create(subscriber -> {
                    subscriber.onStart();
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                });
            }
        }

        // concat subscribes to the network source only after the cache source completes, and
        // takeFirst unsubscribes as soon as a non-null list arrives, so a cache hit never starts
        // the request. toList gathers every returned account into one emission, so takeFirst sees
        // the full network list, not its first element. Each account is cached under its own
        // symbol, so later calls for other symbols can be served without a request.
        return Observable.concat(cachedList, ApiRequestFactory.createForTradeType(tradeType, AccountService.class).getMarginAccounts().compose(ApiRequestFactory.stringStatusTransformer())
                .flatMap(Observable::from)
                .doOnNext(accountQueryData -> accountCache.put(tradeType + coin + accountQueryData.getSymbol(), accountQueryData))
                .toList())
                .takeFirst(accountQueryData -> accountQueryData != null)
                .flatMap(Observable::from)
                .map(AccountQueryData::getId)
                .toList();
    }

    /**
     * Returns the id of the account whose type equals the given type. The cache source emits the
     * cached entry or null. The network source caches every account it gets under tradeType + its
     * type, then passes on only the matching ones. If neither source yields a match, the
     * Observable completes without emitting an id.
     */
    public Observable<Integer> getAccountId(TradeType tradeType, String type) {
        return Observable.concat(
                Observable.create(subscriber -> {
                    subscriber.onStart();
                    subscriber.onNext(accountCache.get(tradeType + type));
                    subscriber.onCompleted();
                }),
                ApiRequestFactory.createForTradeType(tradeType, AccountService.class).getAccounts().compose(ApiRequestFactory.stringStatusTransformer())
                        .flatMap(Observable::from)
                        .doOnNext(accountQueryData -> accountCache.put(tradeType + accountQueryData.getType(), accountQueryData))
                        .filter(accountQueryData -> accountQueryData.getType().equals(type)))
                .takeFirst(accountQueryData -> accountQueryData != null)
                .map(AccountQueryData::getId);
    }

    /**
     * Reads only the cache and never starts a request; 0 means the account for tradeType + type
     * has not been fetched yet.
     */
    public int getCachedAccountId(TradeType tradeType, String type) {
        AccountQueryData queryData = accountCache.get(tradeType+type);
        return queryData != null ? queryData.getId() : 0;
    }

    /**
     * inCoins is appended whole to the key, so this matches only an entry that getAccountIds
     * stored for one symbol, such as coin plus "btcusdt"; 0 means no such entry.
     */
    public int getCachedAccountIdBySymbol(TradeType tradeType, String coin, boolean isSymbol, String inCoins) {
        AccountQueryData queryData = accountCache.get(tradeType+coin+inCoins);
        return queryData != null ? queryData.getId() : 0;
    }

    /**
     * Last balance response per TradeType, keyed by tradeType.name(); written only by the network
     * branch of getBalance.
     */
    private Map<String, BalanceQueryData> balanceCache = new HashMap<>();

    /**
     * 获取币币交易币种账户余额 净值
     */
    public Observable<Map<String, String>> getTradeBalancesNetOfCredit(TradeType tradeType, boolean useCache, String symbol) {
        // Subtracts each currency's "credit" balance from its "trade" balance and rewrites the
        // trade map in place. For example, trade "10.5" and credit "2" give "8.5". Currencies with
        // no credit entry keep their trade value, and when there is no credit map at all the trade
        // map is returned unchanged.
        return getAccountBalanceMap(tradeType, useCache, false).map(data -> {
            Map<String, String> tradeMap = data.get("trade");
            Map<String, String> tradeCreditMap = data.get("credit");
            if (tradeCreditMap != null) {
                // Putting a new value for a key that already exists is not a structural change to
                // a HashMap, so the iterator stays valid while values are replaced.
                Iterator<Map.Entry<String, String>> tradeIterator = tradeMap.entrySet()
                        .iterator();
                while (tradeIterator.hasNext()) {
                    Map.Entry<String, String> entry = tradeIterator.next();
                    if (tradeCreditMap.containsKey(entry.getKey())) {
                        BigDecimal sum = new BigDecimal(entry.getValue()).subtract(new BigDecimal(tradeCreditMap.get(entry.getKey())));
                        tradeMap.put(entry.getKey(), sum.toPlainString());
                    }
                }
            }
            return tradeMap;
        });
    }

    /**
     * 获取币币资产详情
     */
    public Observable<Map<String, Map<String, String>>> getAccountBalanceMap(TradeType tradeType, boolean useCache, boolean needFill) {
        // Tracks currencies that are hidden in the currency list but have a positive balance. The
        // value is the account type they appeared in. A second appearance under another type
        // removes the entry, so only currencies seen in exactly one type remain.
        Map<String, String> mapRemoveForcibly = new HashMap<>();//被强制移除的列表
        // Only currencies in the currency list appear in the result.
        // The result shape is type → currency → balance string.
        // The trade currencies are loaded first (cache first): nothing else loads them before
        // the trade form asks for its balance.
        return CurrencyConfigHelper.fetchProCurrencies(true, null).flatMap(loaded -> getBalance(tradeType, useCache)).flatMap(data -> {
            // Builds type → currency → balance, keeping only currencies that exist in the currency
            // list for this TradeType. Matching is by name, ignoring case, but the account row's
            // currency spelling becomes the map key.
            List<CurrencyBean> itemList = CurrencyConfigHelper.getCurrencies(tradeType);
            final List<SubaccountQueryData> accountList = data.getList();
            Map<String, Map<String, String>> map = new HashMap<>();

            //首先遍历币种列表
            for (CurrencyBean item : itemList) {
                //遍历所有账户
                for (SubaccountQueryData dto : accountList) {
                    //找到币种
                    if (item.getName().equalsIgnoreCase(dto.getCurrency())) {
                        // A type map is created the first time any listed currency shows up under
                        // that type, so types that only hold unlisted currencies never get a map.
                        if (!map.containsKey(dto.getType())) {
                            map.put(dto.getType(), new HashMap<>());
                        }
                        // Visible currencies always keep their balance, even "0". Hidden ones are
                        // kept only when the parsed balance is above zero, so a hidden currency
                        // with "0.000" is dropped entirely.
                        if (item.isVisible()) {
                            map.get(dto.getType()).put(dto.getCurrency(), dto.getBalance());
                        } else if (Double.compare(Double.parseDouble(dto.getBalance()), 0d) > 0) {
                            //不显示的币，不为0 放入另一个map 在最后修改
                            if (!mapRemoveForcibly.containsKey(dto.getCurrency())) {
                                // First sighting of a hidden, non-zero currency: remember the type
                                // it was found in.
                                mapRemoveForcibly.put(dto.getCurrency(), dto.getType());
                            } else {
                                // Seen under a second type as well, so both types already carry it
                                // and no zero filling is needed.
                                mapRemoveForcibly.remove(dto.getCurrency());
                            }
                            map.get(dto.getType()).put(dto.getCurrency(), dto.getBalance());
                        }
                    } else {
                        // Runs for every account row that does not match this currency, so a
                        // visible currency gets "0" in each type map that already exists but lacks
                        // it. Type maps created later in the scan may still miss it until another
                        // non-matching row comes by.
                        if (item.isVisible()) {
                            for (String key : map.keySet()) {
                                if (!map.get(key).containsKey(item.getName()))
                                    map.get(key).put(item.getName(), "0");
                            }
                        }
                    }
                }

            }

            // Gives each hidden currency found in only one type a "0" entry in the other one. A
            // currency found under "trade" gets "frozen" = "0", and anything else gets "trade" =
            // "0". Both maps must already exist at this point.
            for (Map.Entry<String, String> entry : mapRemoveForcibly.entrySet()) {
                if (entry.getValue().equalsIgnoreCase("trade")) {
                    map.get("frozen").put(entry.getKey(), "0");
                } else {
                    map.get("trade").put(entry.getKey(), "0");
                }
            }
            System.out.print(map.toString());

            // The map is wrapped in just because flatMap expects an Observable; exactly one map is
            // emitted per balance response.
            return Observable.just(map);
        });
    }

    /**
     * 获取资产详情
     */
    public Observable<BalanceQueryData> getBalance(TradeType tradeType, boolean useCache) {
        // Fetches the spot-style balance for the given TradeType, serving the per-type cache first
        // when useCache is set.
        Observable network;
        // The cache value is read now, when getBalance is called; a response that lands later is
        // not seen by this Observable.
        Observable<BalanceQueryData> cache = Observable.just(balanceCache.get(tradeType.name()));

        // PRO and MARGIN both read the spot account through the same balance endpoint. The request
        // needs the account id first, so getAccountId (itself cache first) runs before it.
        if (tradeType == TradeType.PRO || TradeType.MARGIN == tradeType) {
            network = getAccountId(tradeType, AccountType.spot.toString())
                    .flatMap(id -> ApiRequestFactory.createForTradeType(tradeType, AccountService.class).getAccountBalance(id))
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .doOnNext(data -> balanceCache.put(tradeType.name(), data));
        } else if (tradeType == TradeType.HADAX) {
            // HADAX also uses the spot account type but calls its own balance endpoint.
            network = getAccountId(tradeType, AccountType.spot.toString())
                    .flatMap(id -> ApiRequestFactory.createForTradeType(tradeType, AccountService.class).getAccountHadaxBalance(id))
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .doOnNext(data -> balanceCache.put(tradeType.name(), data));
        } else if (tradeType == TradeType.POINT) {
            // POINT looks up the point account type instead of spot.
            network = getAccountId(tradeType, AccountType.point.toString())
                    .flatMap(id -> ApiRequestFactory.createForTradeType(tradeType, AccountService.class).getAccountBalance(id))
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .doOnNext(data -> balanceCache.put(tradeType.name(), data));
        } else {
            // No request exists for any other TradeType, so callers are expected to pass one of
            // the four types above.
            network = null;
        }
        // With useCache, a non-null cached balance is emitted and the request is never subscribed.
        // Without it, the request always runs, and it still refreshes balanceCache.
        return useCache
                ? Observable.concat(cache, network)
                .takeFirst(balanceQueryData -> balanceQueryData != null)
                : network;
    }

    /**
     * zip waits until the balance map, the currency-with-chains fetch and the estimate infos have
     * each emitted once. The combiner then builds the total from the balance map alone, because
     * buildBalanceTotal prices through getClosePrices from the cached estimates.
     */
    public Observable<BalanceDataTotal> getBalanceTotal(TradeType tradeType, boolean isLoadNetwork, boolean useCache) {
        String defCurrency = CurrencyUtils.defaultCoin();
        return Observable
                .zip(getAccountBalanceMap(tradeType, useCache, false),
                        CurrencyConfigHelper.fetchCurrenciesWithChains(true, ContextUtils.getLanguage()), CurrencyPricing
                                .getEstimateInfos(), (balance, currency, estimate) -> buildBalanceTotal(defCurrency, balance, tradeType, estimate));
    }

    /**
     * Zips the per-symbol margin balances with a symbol price snapshot and the estimate infos,
     * emitting one MarginBalanceDataTotal once all three have emitted.
     */
    public Observable<MarginBalanceDataTotal> getMarginBalanceTotal(TradeType tradeType, boolean useCache, boolean isSymbol, String totalCoin) {
        String defCurrency = CurrencyUtils.defaultCoin();
        // The snapshot call receives the negation of useCache.
        Observable<Map<String, SymbolPrice>> cachedResult = CurrencyPricing.getSymbolPricesSnapshot(!useCache);

        return Observable.zip(getMarginSubaccountBalances(tradeType, useCache, isSymbol, totalCoin), cachedResult.compose(RxTransformers.applyIoToComputation()), CurrencyPricing
                .getEstimateInfos(), (balance, closePricesMap, estimate) -> buildMarginTotal(defCurrency, balance, closePricesMap, estimate));
    }

    /**
     * 获取杠杆交易账户余额净值
     */
    public Observable<Map<String, Map<String, String>>> getMarginTradeBalances(TradeType tradeType, boolean useCache, boolean isSymbol, String inCoins) {
        // Turns symbol → type → currency → balance into symbol → net trade balances (trade minus
        // credit) for the symbols named in inCoins. An empty or null inCoins yields an empty map.
        // Symbols with no balances are left out.
        return getMarginSubaccountBalances(tradeType, useCache, isSymbol, inCoins).map(balanceMap -> {
            Map<String, Map<String, String>> netBalanceMap = new HashMap<>();
            if (!TextUtils.isEmpty(inCoins)) {
                if (isSymbol) {
                    Map<String, Map<String, String>> symbolBalance = balanceMap.get(inCoins);
                    if (symbolBalance != null) {
                        putNetTradeBalance(symbolBalance, netBalanceMap, inCoins);
                    }
                } else {
                    // Symbols are split on "," and used untrimmed, matching how getMarginBalances
                    // splits the same string.
                    for (String s : inCoins.split(",")) {
                        Map<String, Map<String, String>> symbolBalance = balanceMap.get(s);
                        putNetTradeBalance(symbolBalance, netBalanceMap, s);
                    }
                }
            }

            return netBalanceMap;
        });
    }

    /**
     * Writes the trade map of one symbol, with credit subtracted per currency, under key s. The
     * trade map inside symbolBalance is itself modified, so the caller's balance map also ends up
     * holding net values. A null symbolBalance adds nothing.
     */
    private void putNetTradeBalance(Map<String, Map<String, String>> symbolBalance, Map<String, Map<String, String>> netBalanceMap, String s) {
        if (symbolBalance != null) {
            Map<String, String> tradeMap = symbolBalance.get("trade");
            Map<String, String> tradeCreditMap = symbolBalance.get("credit");

            if (tradeCreditMap != null) {
                Iterator<Map.Entry<String, String>> tradeIterator = tradeMap.entrySet()
                        .iterator();
                while (tradeIterator.hasNext()) {
                    Map.Entry<String, String> entry = tradeIterator.next();
                    if (tradeCreditMap.containsKey(entry.getKey())) {
                        // Example: trade "5" and credit "1.25" for the same currency give "3.75",
                        // as a plain string with no exponent.
                        BigDecimal sum = new BigDecimal(entry.getValue()).subtract(new BigDecimal(tradeCreditMap.get(entry.getKey())));
                        tradeMap.put(entry.getKey(), sum.toPlainString());
                    }
                }
            }
            netBalanceMap.put(s, tradeMap);
        }
    }

    /**
     * 按交易对汇总杠杆子账户余额：symbol -> type -> currency -> balance
     */
    public Observable<Map<String, Map<String, Map<String, String>>>> getMarginSubaccountBalances(TradeType tradeType, boolean useCache, boolean isSymbol, String inCoins) {
        // Only currencies named in the currency list for this TradeType may open a type map under
        // a symbol.
        Set<String> coinSet = new HashSet<>(CurrencyConfigHelper.getCurrencyNames(tradeType));
        // Flattens the list of per-symbol margin responses and merges them into one HashMap, so a
        // symbol returned twice keeps the later balance for each type and currency.
        return getMarginBalances(tradeType, useCache, isSymbol, inCoins)
                .flatMap(Observable::from)
                .collect(HashMap::new, (map, marginBalanceQueryData) -> {
                    if (!map.containsKey(marginBalanceQueryData.getSymbol()))
                        map.put(marginBalanceQueryData.getSymbol(), new HashMap<>());
                    for (SubaccountQueryData subaccountQueryData : marginBalanceQueryData.getList()) {
                        // A type map is opened only by a listed currency. Once it exists, later
                        // rows of any currency under that type are stored too. For example, rows
                        // (trade, listed) then (trade, unlisted) keep both, while the reverse
                        // order drops the unlisted row.
                        if (!map.get(marginBalanceQueryData.getSymbol()).containsKey(subaccountQueryData.getType()) && coinSet.contains(subaccountQueryData.getCurrency()))
                            map.get(marginBalanceQueryData.getSymbol()).put(subaccountQueryData.getType(), new HashMap<>());
                        if (map.get(marginBalanceQueryData.getSymbol()).get(subaccountQueryData.getType()) != null)
                            map.get(marginBalanceQueryData.getSymbol()).get(subaccountQueryData.getType()).put(subaccountQueryData.getCurrency(), subaccountQueryData.getBalance());
                    }
                });
    }

    /**
     * 获取法币资产列表
     */
    public Observable<LegalDataTotal> getLegalDataTotal(boolean useCache) {
        // zip waits for the coin list (fetched twice), the wallet balances and the estimate infos.
        // The combiner reads the second coin list, the balances and the cached estimates it loads
        // itself. It produces a total priced with the getBtc values, a borrow total for the "ht"
        // coin only, and detail rows sorted for display.
        return Observable.zip(com.renbetec.otc.helper.CoinCache.fetchCoins(useCache), com.renbetec.otc.helper.CoinCache.fetchCoins(useCache), getWalletBalances(useCache), CurrencyPricing.getEstimateInfos(),
                (coins, support, balances, closePrices) -> {
                    BigDecimal totalAsset = BigDecimal.ZERO;
                    BigDecimal totalBurrow = BigDecimal.ZERO;
                    // Integer.MIN_VALUE is the same marker that CoinCache.getCoinId returns for an
                    // unknown coin. If no coin has short name "ht", htId keeps it and no borrow is
                    // added to the total.
                    int htId = Integer.MIN_VALUE;

                    for (MarketCoin.Coin item : support) {
                        if ("ht".equalsIgnoreCase(item.getShortName())) {
                            htId = item.getCoinId();
                            break;
                        }
                    }

                    Map<Integer, BigDecimal> estimate1Map = new HashMap<>();
                    Map<Integer, BigDecimal> estimateBTCMap = new HashMap<>();
                    // estimate1Map receives each coin's getBtc value and estimateBTCMap its
                    // getClose value, both keyed by coin id. These come from CurrencyPricing's
                    // cached estimates, not from the zipped estimate emission.
                    getInstance().fillEstimatePrices(estimate1Map, estimateBTCMap, CurrencyPricing.getCachedEstimates());

                    // Only coins with a getBtc estimate count toward the total. Keys 0 (available)
                    // and 1 (frozen) are multiplied by that estimate, and key 2 (borrow) is added
                    // unpriced only for the "ht" coin. Example: available "2", frozen "1" and
                    // estimate 0.5 add 1.5.
                    for (Map.Entry<Integer, Map<Integer, String>> entry : balances.entrySet()) {
                        int id = entry.getKey();
                        Map<Integer, String> item = entry.getValue();
                        //过滤不支持的币种
                        if (item == null || item.isEmpty() || estimate1Map.get(id) == null) {
                            continue;
                        }

                        BigDecimal estimatePrice = estimate1Map.get(id);
                        for (Map.Entry<Integer, String> itemEntry : item.entrySet()) {
                            if (itemEntry.getKey() != null) {
                                // 2 为借币数量，只计入 HT 的借币总额
                                if (2 != itemEntry.getKey()) {
                                    String detailNumber = itemEntry.getValue();
                                    // A missing amount counts as zero instead of failing the
                                    // BigDecimal parse.
                                    detailNumber = detailNumber == null ? "0.0" : detailNumber;
                                    totalAsset = totalAsset.add(new BigDecimal(detailNumber).multiply(estimatePrice));
                                } else if (id == htId) {
                                    String detailNumber = itemEntry.getValue();
                                    detailNumber = detailNumber == null ? "0.0" : detailNumber;
                                    totalBurrow = totalBurrow.add(new BigDecimal(detailNumber));
                                }
                            }
                        }
                    }

                    //1.获取估值下的币种对应数量列表
                    List<LegalDetailInfo> details = getInstance().buildLegalDetailsSafe(estimate1Map, estimateBTCMap, balances);
                    // Orders rows by descending rank. Supported currencies rank near
                    // Integer.MAX_VALUE in the order usdt, btc, eth, then any other supported
                    // currency. Unsupported coins rank by their coin id, so they follow, highest
                    // id first. Example: usdt versus btc returns (MAX − 1) − MAX = −1, so usdt
                    // sorts first.
                    if (details != null && !details.isEmpty()) {
                        Collections.sort(details, new Comparator<LegalDetailInfo>() {
                            @Override
                            public int compare(LegalDetailInfo o1, LegalDetailInfo o2) {
                                int value1 = Integer.MAX_VALUE;
                                int value2 = Integer.MAX_VALUE;
                                int pos1 = o1.getCoinId();
                                int pos2 = o2.getCoinId();

                                String currency1 = com.renbetec.otc.helper.CoinCache.getCoinShortName(pos1);
                                String currency2 = com.renbetec.otc.helper.CoinCache.getCoinShortName(pos2);
                                boolean isLegal1 = com.renbetec.otc.repository.OtcRemoteApi.isSupportedCurrency(currency1);
                                boolean isLegal2 = com.renbetec.otc.repository.OtcRemoteApi.isSupportedCurrency(currency2);

                                if (isLegal1) {
                                    if ("usdt".equalsIgnoreCase(currency1)) {
                                        value1 = Integer.MAX_VALUE;
                                    } else if ("btc".equalsIgnoreCase(currency1)) {
                                        value1 = Integer.MAX_VALUE - 1;
                                    } else if ("eth".equalsIgnoreCase(currency1)) {
                                        value1 = Integer.MAX_VALUE - 2;
                                    } else {
                                        value1 = Integer.MAX_VALUE - 3;
                                    }
                                } else {
                                    value1 = pos1;
                                }

                                if (isLegal2) {
                                    if ("usdt".equalsIgnoreCase(currency2)) {
                                        value2 = Integer.MAX_VALUE;
                                    } else if ("btc".equalsIgnoreCase(currency2)) {
                                        value2 = Integer.MAX_VALUE - 1;
                                    } else if ("eth".equalsIgnoreCase(currency2)) {
                                        value2 = Integer.MAX_VALUE - 2;
                                    } else {
                                        value2 = Integer.MAX_VALUE - 3;
                                    }
                                } else {
                                    value2 = pos2;
                                }

                                return value2 - value1;
                            }
                        });
                    }
                    LegalDataTotal data = new LegalDataTotal();
                    data.setNetAsset(totalAsset.doubleValue());
                    data.setTotalBurrow(totalBurrow.doubleValue());
                    // The raw coin id → {0, 1, 2} balance map is kept on the result alongside the
                    // sorted rows.
                    data.setDetailAsset(balances);
                    data.setDetailInfos(details);
                    return data;
                });
    }

    /**
     * Produces one row per coin id in balances, except coins whose balance map is null or empty.
     * estimateMap holds each coin's close price after CurrencyPricing.toLocalAmount.
     */
    private List<LegalDetailInfo> buildLegalDetails(Map<Integer, BigDecimal> estimate1Map, Map<Integer, BigDecimal> estimateBTCMap, Map<Integer, Map<Integer, String>> balances) {
        // Each row gets the coin's market flags as status bits, its available, on-order and borrow
        // amounts, and two estimates. The first is a getBtc-based total and the second a
        // local-currency total from estimateMap. The coin is found by a linear search of
        // CoinCache's coin list for each id.
        List<LegalDetailInfo> details = new ArrayList<>();
        List<MarketCoin.Coin> coins = com.renbetec.otc.helper.CoinCache.getCoins();
        Map<Integer, String> estimateMap = new ArrayMap<>();

        for (Map.Entry<Integer, BigDecimal> entry : estimateBTCMap.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }
            // The values in estimateBTCMap come from getClose in fillEstimatePrices; toLocalAmount
            // converts each before it is parsed again below.
            String value = CurrencyPricing.toLocalAmount(entry.getValue().toPlainString());
            estimateMap.put(entry.getKey(), value);
        }
        for (Map.Entry<Integer, Map<Integer, String>> item : balances.entrySet()) {
            int id = item.getKey();

            MarketCoin.Coin marketItem = null;
            if (coins != null && !coins.isEmpty()) {
                for (MarketCoin.Coin entry : coins) {
                    if (entry != null && entry.getCoinId() == id) {
                        marketItem = entry;
                        break;
                    }
                }
            }

            LegalDetailInfo info = new LegalDetailInfo();
            info.setCoinId(id);
            info.setShow(true);
            // 状态位：4 不可充值，1 不可交易，2 不可划转
            int statusAsset = 0;
            // Each missing capability sets its own bit, so a coin that can neither be deposited
            // nor traded gets 4 | 1 = 5.
            if (marketItem != null) {
                if (!marketItem.isRecharge()) {
                    statusAsset |= 4;
                }
                if (!marketItem.isTrade()) {
                    statusAsset |= 1;
                }
                if (!marketItem.isTransfer()) {
                    statusAsset |= 2;
                }
                info.setCurrency(marketItem.getShortName() != null ? marketItem.getShortName().toLowerCase() : "--");
            } else {
                // An id with no market entry is given all three bits (4 | 2 | 1 = 7) and the
                // currency "--".
                statusAsset = 7;
                info.setCurrency("--");
            }

            // The status is set before the empty-map check, but a row skipped by that check is
            // never added.
            info.setStatus(statusAsset);
            Map<Integer, String> itemMap = item.getValue();
            //过滤不支持的币种
            if (itemMap == null || itemMap.isEmpty()) {
                continue;
            }

            // A coin without a getBtc estimate still gets a row, with a getBtc-based total of
            // zero.
            BigDecimal estimatePrice = estimate1Map.get(id) == null ? BigDecimal.ZERO : estimate1Map.get(id);
            BigDecimal estimateToCurrency = BigDecimal.ZERO;
            // An id missing from estimateMap makes new BigDecimal(null) throw. The catch logs it
            // and leaves the local estimate at zero, so the row is still built.
            try {
                estimateToCurrency = new BigDecimal(estimateMap.get(id));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            BigDecimal total = BigDecimal.ZERO;
            BigDecimal totalToCurrency = BigDecimal.ZERO;
            // Keys follow getWalletBalances: 0 available, 1 on orders, 2 borrow. Borrow is shown
            // but not valued. Example: available "3", on orders "1", borrow "5" with estimate 0.1
            // give a total of 0.4.
            for (Map.Entry<Integer, String> itemEntry : itemMap.entrySet()) {
                if (itemEntry.getKey() != null) {
                    // 2 为借币数量，不计入估值
                    if (2 != itemEntry.getKey()) {
                        String detailNumber = itemEntry.getValue();
                        BigDecimal asset = detailNumber == null ? BigDecimal.ZERO : new BigDecimal(detailNumber);
                        total = total.add(asset.multiply(estimatePrice));
                        totalToCurrency = totalToCurrency.add(asset.multiply(estimateToCurrency));
                    }
                    switch (itemEntry.getKey()) {
                        case 0:
                            info.setAvailableAble(itemEntry.getValue());
                            break;
                        case 1:
                            info.setOnOrders(itemEntry.getValue());
                            break;
                        case 2:
                            info.setBorrow(itemEntry.getValue());
                            break;
                        default:
                            break;
                    }
                }
            }
            info.setEstimateAmountToBtc(total.toPlainString());
            // The local-currency total goes through formatDecimal, while the getBtc total is kept
            // as a plain string.
            info.setEstimateAmount(CurrencyPricing.formatDecimal(totalToCurrency));
            details.add(info);
        }
        return details;
    }

    /**
     * Returns an empty list for null or empty balances, so the caller's sort and setDetailInfos
     * always receive a list.
     */
    private List<LegalDetailInfo> buildLegalDetailsSafe(Map<Integer, BigDecimal> estimate1Map, Map<Integer, BigDecimal> estimateBTCMap, Map<Integer, Map<Integer, String>> balances) {
        if (balances == null || balances.isEmpty()) {
            return new ArrayList<>();
        }
        return buildLegalDetails(estimate1Map, estimateBTCMap, balances);
    }

    /**
     * Copy of the last wallet list from the OTC wallet request; null means nothing has been loaded
     * since start or since clearCache.
     */
    private List<LegalQueryData> walletCache = null;

    private Observable<List<LegalQueryData>> fetchWallet(boolean isCache) {
        // The field is read now, so this emits the wallet cached at call time, or null, which
        // takeFirst skips.
        Observable cache = Observable.just(walletCache);
        Observable<List<LegalQueryData>> request = ApiRequestFactory.createHadax(OTCService.class).getWallet().compose(RxTransformers.applyIoToMainWithLifecycle(null))
                .compose(ApiRequestFactory.otcStatusTransformer())
                .doOnNext(list -> {
                    if (list != null) {
                        // The cache holds a new list with the same elements, not the list instance
                        // that was emitted.
                        walletCache = new ArrayList<>();
                        walletCache.addAll(list);
                    }
                });
        // With isCache, a non-null cached wallet ends the stream before the request is subscribed.
        // Otherwise the request always runs.
        return isCache ? Observable.concat(cache, request).takeFirst(balanceQueryData -> balanceQueryData != null) : request;
    }

    /**
     * Converts name-keyed estimates into coin-id-keyed BigDecimals: getBtc goes into estimate1Map
     * and getClose into estimateBTCMap. Names that CoinCache cannot map to an id are skipped, and
     * either target map may be null to skip filling it. A null or empty source leaves both maps
     * untouched.
     */
    public void fillEstimatePrices(Map<Integer, BigDecimal> estimate1Map, Map<Integer, BigDecimal> estimateBTCMap, Map<String, EstimateInfos.Estimate> estimateInfosMap) {
        if (estimateInfosMap == null || estimateInfosMap.isEmpty()) {
            return;
        } else {
            for (Map.Entry<String, EstimateInfos.Estimate> entry : estimateInfosMap.entrySet()) {
                int coinId = com.renbetec.otc.helper.CoinCache.getCoinId(entry.getKey());
                if (coinId == Integer.MIN_VALUE) {
                    continue;
                }
                if (estimate1Map != null) {
                    estimate1Map.put(coinId, new BigDecimal(entry.getValue().getBtc()));
                }

                if (estimateBTCMap != null) {
                    estimateBTCMap.put(coinId, new BigDecimal(entry.getValue().getClose()));
                }
            }
        }
    }

    /**
     * Returns coin id → value of one unit in totalCoin. totalCoin itself maps to 1, and every
     * other rate comes from computeCoinRates over the cached symbol prices, treated as PRO pairs.
     * Currencies CoinCache cannot map to an id are dropped. An empty totalCoin gives an empty map.
     */
    public Map<Integer, BigDecimal> getCoinPrices(String totalCoin) {
        Map<Integer, BigDecimal> coinRates = new ArrayMap<>();

        if (!TextUtils.isEmpty(totalCoin)) {
            Map<String, SymbolPrice> mapSymbolPrice = CurrencyPricing.getCachedSymbolPrices();
            Map<String, BigDecimal> symbolPriceMap = mapSymbolPrice != null && mapSymbolPrice.size() > 0 ?
                    getInstance().computeCoinRates(totalCoin, mapSymbolPrice, TradeType.PRO) : null;

            int totalCoinId = com.renbetec.otc.helper.CoinCache.getCoinId(totalCoin);
            if (totalCoinId != Integer.MIN_VALUE) {
                coinRates.put(totalCoinId, BigDecimal.ONE);
            }

            if (symbolPriceMap != null && !symbolPriceMap.isEmpty()) {
                for (Map.Entry<String, BigDecimal> entry : symbolPriceMap.entrySet()) {
                    int id = com.renbetec.otc.helper.CoinCache.getCoinId(entry.getKey());
                    if (id != Integer.MIN_VALUE) {
                        coinRates.put(id, entry.getValue());
                    }
                }
            }
        }
        return coinRates;
    }

    /**
     * Groups the wallet list as coin id → {0: available, 1: frozen, 2: borrow}. A coin id listed
     * twice keeps the values of its last entry. Null entries are skipped.
     */
    private Observable<Map<Integer, Map<Integer, String>>> getWalletBalances(boolean useCache) {
        return fetchWallet(useCache)
                .flatMap(Observable::from)
                .collect(HashMap::new, (map, bean) -> {
                    if (bean != null) {
                        if (!map.containsKey(bean.getCoinId())) {
                            map.put(bean.getCoinId(), new HashMap<>());
                        }
                        map.get(bean.getCoinId()).put(0, bean.getAvaialAble());
                        map.get(bean.getCoinId()).put(1, bean.getFrozen());
                        map.get(bean.getCoinId()).put(2, bean.getBorrow());
                    }
                });
    }

    /**
     * Coin id → available amount only, read from the same wallet fetch and cache as
     * getWalletBalances.
     */
    public Observable<Map<Integer, String>> getAvailableBalances(boolean useCache) {
        return fetchWallet(useCache)
                .flatMap(Observable::from)
                .collect(HashMap::new, (map, bean) -> {
                    if (bean != null) {
                        map.put(bean.getCoinId(), bean.getAvaialAble());
                    }
                });
    }

    /**
     * Last margin balance per symbol, filled by either request in getMarginBalances. It stays null
     * until a response arrives, which getCachedMarginBalances and getMarginBalance treat as empty.
     */
    private Map<String, MarginBalanceQueryData> marginBalanceCache = null;

    /**
     * With isSymbol, symbol is one trading pair and the single-symbol endpoint is called.
     * Otherwise symbol is a comma-separated list sent to the multi-symbol endpoint. Both requests
     * store every returned row in marginBalanceCache by its symbol.
     */
    public Observable<List<MarginBalanceQueryData>> getMarginBalances(TradeType tradeType, boolean useCache, boolean isSymbol, String symbol) {
        Observable<List<MarginBalanceQueryData>> request;
        if (isSymbol) {
            request = ApiRequestFactory.createPro(MarginService.class).getMaginBalanceWithSymbol(symbol)
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .doOnNext(dataList -> {
                        if (dataList != null) {
                            if (marginBalanceCache == null) {
                                marginBalanceCache = new HashMap<>();
                            }
                            for (MarginBalanceQueryData data : dataList) {
                                if (data != null) {
                                    marginBalanceCache.put(data.getSymbol(), data);
                                }
                            }
                        }
                    });
        } else {
            request = ApiRequestFactory.createPro(MarginService.class).getMaginBalanceWithSymbols(symbol)
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .doOnNext(dataList -> {
                        if (dataList != null) {
                            if (marginBalanceCache == null) {
                                marginBalanceCache = new HashMap<>();
                            }
                            for (MarginBalanceQueryData data : dataList) {
                                if (data != null) {
                                    marginBalanceCache.put(data.getSymbol(), data);
                                }
                            }
                        }
                    });
        }

        // Without the cache, the request always runs, and it still updates marginBalanceCache.
        if (!useCache) {
            return request;
        }

        // Built only from entries present now. Once the cache map exists, even an empty list
        // counts as a hit for takeFirst, so the request is skipped when none of the requested
        // symbols are cached.
        List<MarginBalanceQueryData> balanceList = new ArrayList<>();
        Observable<List<MarginBalanceQueryData>> cache;
        if (marginBalanceCache != null) {
            if (isSymbol) {
                if (marginBalanceCache.get(symbol) != null) {
                    balanceList.add(marginBalanceCache.get(symbol));
                }
            } else {
                for (String s : symbol.split(",")) {
                    if (marginBalanceCache.get(s) != null) {
                        balanceList.add(marginBalanceCache.get(s));
                    }
                }
            }
            cache = Observable.just(balanceList);
        } else {
            // The cache map was never created, so null is emitted and takeFirst moves on to the
            // request.
            cache = Observable.just(null);
        }

        return Observable.concat(cache, request)
                .takeFirst(marginBalanceQueryDataList -> marginBalanceQueryDataList != null);
    }

    /**
     * Reads only the cache and never starts a request. The map is copied first, then rows for the
     * requested symbol or comma-separated symbols are picked in request order. Symbols not cached
     * are skipped, so the result may be empty but never null.
     */
    public List<MarginBalanceQueryData> getCachedMarginBalances(boolean isSymbol, String symbol) {
        Map<String, MarginBalanceQueryData> balanceMap = new HashMap<>();
        if (marginBalanceCache != null) {
            balanceMap.putAll(marginBalanceCache);
        }

        List<MarginBalanceQueryData> balanceList = new ArrayList<>();
        if (isSymbol) {
            if (balanceMap.get(symbol) != null) {
                balanceList.add(balanceMap.get(symbol));
            }
        } else {
            for (String s : symbol.split(",")) {
                if (balanceMap.get(s) != null) {
                    balanceList.add(balanceMap.get(s));
                }
            }
        }
        return balanceList;
    }

    /**
     * Returns the cached row for one symbol, or null when the symbol or the whole cache is absent.
     */
    public MarginBalanceQueryData getMarginBalance(String symbol) {
        MarginBalanceQueryData balanceQueryData = marginBalanceCache == null ? null : marginBalanceCache.get(symbol);
        return balanceQueryData == null ? null : balanceQueryData;
    }

    @NonNull
    public MarginBalanceDataTotal buildMarginTotal(String defAsset, Map<String, Map<String, Map<String, String>>> balance, Map<String, SymbolPrice> prices, EstimateInfos estimate) {
        double totalAsset = 0d;// 总资产，不算负债
        double netAsset = 0d;//净资产，计算负债
        if (balance != null && !balance.isEmpty()) {
            Map<String, BigDecimal> closePricesMap = getClosePrices();
            for (Map.Entry<String, Map<String, Map<String, String>>> entry : balance.entrySet()) {
                Map<String, Map<String, String>> item = entry.getValue();
                for (Map.Entry<String, Map<String, String>> subEntry : item.entrySet()) {
                    for (Map.Entry<String, String> listEntry : subEntry.getValue().entrySet()) {
                        if (listEntry.getKey().equalsIgnoreCase(defAsset)) {
                            totalAsset = totalAsset + Double.valueOf(listEntry.getValue());
                            if (!subEntry.getKey().equals("loan")) {
                                if (subEntry.getKey().equals("credit")) {
                                    netAsset = netAsset - Double.valueOf(listEntry.getValue());
                                } else
                                    netAsset = netAsset + Double.valueOf(listEntry.getValue());
                            } else {
                                netAsset = netAsset + Double.valueOf(listEntry.getValue());
                            }
                        } else if (closePricesMap.containsKey(listEntry.getKey())) {
                            BigDecimal businessRatio = closePricesMap.get(listEntry.getKey());
                            BigDecimal balanceBig = new BigDecimal(listEntry.getValue());
                            totalAsset = totalAsset + Double.valueOf(businessRatio.multiply(balanceBig).toPlainString());
                            if (!subEntry.getKey().equals("loan")) {
                                if (subEntry.getKey().equals("credit")) {
                                    netAsset = netAsset - Double.valueOf(businessRatio.multiply(balanceBig).toPlainString());
                                } else
                                    netAsset = netAsset + Double.valueOf(businessRatio.multiply(balanceBig).toPlainString());
                            } else {
                                netAsset = netAsset + Double.valueOf(businessRatio.multiply(balanceBig).toPlainString());
                            }
                        }
                    }
                }
            }
        }

        MarginBalanceDataTotal dto = new MarginBalanceDataTotal();
        dto.setTotalAsset(totalAsset);
        dto.setNetAsset(netAsset);
        // A null balance map is replaced by an empty one, so getDetailAsset is never null.
        dto.setDetailAsset(balance == null ? new ArrayMap<>() : balance);
        return dto;
    }

    @NonNull
    public BalanceDataTotal buildBalanceTotal(String defAsset, Map<String, Map<String, String>> balance, TradeType tradeType, EstimateInfos estimate) {
        double totalAsset = 0d;// 总资产，不算负债
        double netAsset = 0d;//净资产，计算负债
        if (balance != null && !balance.isEmpty()) {
            Map<String, BigDecimal> closePricesMap = getClosePrices();
            for (Map.Entry<String, Map<String, String>> subEntry : balance.entrySet()) {
                for (Map.Entry<String, String> listEntry : subEntry.getValue().entrySet()) {
                    //HADAX 账户跳过 BTC、HT、ETH、USDT
                    if (tradeType == TradeType.HADAX && listEntry.getKey() != null) {
                        String coin = listEntry.getKey().toLowerCase();
                        if (coin.equals("btc") || coin.equals("ht") || coin.equals("usdt") || coin.equals("eth")) {
                            continue;
                        }
                    }

                    if (listEntry.getKey().equalsIgnoreCase(defAsset)) {
                        totalAsset = totalAsset + Double.valueOf(listEntry.getValue());
                        if (!subEntry.getKey().equals("loan")) {
                            if (subEntry.getKey().equals("credit")) {
                                netAsset = netAsset - Double.valueOf(listEntry.getValue());
                            } else
                                netAsset = netAsset + Double.valueOf(listEntry.getValue());
                        }
                    } else if (closePricesMap.containsKey(listEntry.getKey())) {
                        BigDecimal businessRatio = closePricesMap.get(listEntry.getKey());
                        BigDecimal balanceBig = new BigDecimal(listEntry.getValue());
                        // A null ratio counts as 1, so such a balance is added at face value.
                        businessRatio = businessRatio == null ? BigDecimal.ONE : businessRatio;
                        totalAsset = totalAsset + Double.valueOf(businessRatio.multiply(balanceBig).toPlainString());
                        if (!subEntry.getKey().equals("loan")) {
                            if (subEntry.getKey().equals("credit")) {
                                netAsset = netAsset - Double.valueOf(businessRatio.multiply(balanceBig).toPlainString());
                            } else
                                netAsset = netAsset + Double.valueOf(businessRatio.multiply(balanceBig).toPlainString());
                        }
                    }
                }
            }
        }

        BalanceDataTotal dto = new BalanceDataTotal();
        dto.setTotalAsset(totalAsset);
        dto.setNetAsset(netAsset);
        dto.setDetailAsset(balance == null ? new ArrayMap<>() : balance);
        return dto;
    }

    /**
     * 获取各币种的BTC估值
     */
    public Map<String, BigDecimal> getClosePrices() {
        // Currency name → getBtc value of the cached estimates. Only the getBtc side is filled,
        // since fillEstimateStrings receives null for the close map. No cached estimates gives an
        // empty map, and every non-default currency is then left out of the totals.
        Map<String, BigDecimal> closePrices = new HashMap<>();

        Map<String, String> map = new HashMap<>();
        fillEstimateStrings(null, map);

        for (String s : map.keySet()) {
            closePrices.put(s, new BigDecimal(map.get(s)));
        }
        return closePrices;
    }

    /**
     * Finds, for each reachable currency, the value of one unit in totalCoin. A first pass handles
     * pairs that touch totalCoin directly and parks all others with their close price. Later
     * passes repeatedly use parked pairs where one side's rate is already known, until a pass
     * learns nothing new. Example with totalCoin "usdt": btcusdt at 30000 gives btc 30000, then a
     * parked ethbtc at 0.05 gives eth 30000 × 0.05 = 1500.
     */
    public Map<String, BigDecimal> computeCoinRates(String totalCoin, Map<String, SymbolPrice> estimateInfosMap, TradeType type) {
        Map<String, BigDecimal> coinRates = new HashMap<>();

        // 暂时无法直接换算的交易对
        Map<String, BigDecimal> invalidSymbols = new HashMap<>();

        // 行情价格副本
        Map<String, SymbolPrice> estimateMap = new HashMap<>();

        if (estimateInfosMap != null) {
            try {
                // A copy is iterated instead of the caller's map. A failure while copying is
                // logged and the method continues with whatever was copied.
                estimateMap.putAll(estimateInfosMap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (totalCoin != null) {
            coinRates.put(totalCoin, BigDecimal.ONE);
        }

        for (Map.Entry<String, SymbolPrice> entry : estimateMap.entrySet()) {
            // Base and quote are split out of the pair key by SymbolHelper. The rate map uses that
            // spelling, while matching against totalCoin ignores case.
            String baseCurrency = SymbolHelper.getBaseCurrencyAny(entry.getKey());
            String quoteCurrency = SymbolHelper.getQuoteCurrencyAny(entry.getKey());

            boolean hasQuote = coinRates.containsKey(quoteCurrency);
            boolean hasBase = coinRates.containsKey(baseCurrency);

            // 基础计价在左
            if (baseCurrency.equalsIgnoreCase(totalCoin) && !hasQuote) {

                // totalCoin is the base here, so one quote unit is worth 1 / close. Example: close
                // 4 gives 0.25, computed to 32 places and rounded down.
                SymbolPrice prices = entry.getValue();
                if (prices != null && prices.getClose() != null) {
                    BigDecimal price = new BigDecimal(prices.getClose().toString());
                    // price 为 0 的时候 置空
                    coinRates.put(quoteCurrency, price.compareTo(BigDecimal.ZERO) == 0 ? null :
                            BigDecimal.ONE.divide(price, 32, BigDecimal.ROUND_DOWN));
                } else {
                    invalidSymbols.put(entry.getKey(), null);
                }

            } else if (quoteCurrency.equalsIgnoreCase(totalCoin) && !hasBase) {

                // totalCoin is the quote here, so the close price is the base's value directly.
                SymbolPrice prices = entry.getValue();
                if (prices != null && prices.getClose() != null) {
                    BigDecimal price = new BigDecimal(prices.getClose().toString());
                    coinRates.put(baseCurrency, price);
                } else {
                    invalidSymbols.put(entry.getKey(), null);
                }

            } else {

                SymbolPrice prices = entry.getValue();
                BigDecimal price = null;
                if (prices != null && prices.getClose() != null) {
                    price = new BigDecimal(prices.getClose().toString());
                }
                // Pairs not touching totalCoin, or whose side was already known, are parked with
                // their close price (or null) for the derivation passes below.
                invalidSymbols.put(entry.getKey(), price);
            }

        }

        int size = invalidSymbols.size();
        boolean hasDefinedQuote;
        List<Map.Entry<String, BigDecimal>> invalidSymbolList = null;
        while (size > 0) {

            // The list is built and, for usdt, sorted only once. Order matters because the first
            // pair that derives a currency fixes its rate, and later pairs then see that side as
            // known.
            if (invalidSymbolList == null) {
                invalidSymbolList = new ArrayList<>(invalidSymbols.entrySet());

                //优先BTC和ETH对
                if ("usdt".equalsIgnoreCase(totalCoin)) {
                    sortByQuotePriority(invalidSymbolList);
                }
            }

            int reduce = 0;
            for (Map.Entry<String, BigDecimal> entry : invalidSymbolList) {

                // Parked pairs with no price cannot derive anything and are skipped in every pass.
                if (entry.getValue() != null) {
                    String baseC = SymbolHelper.getBaseCurrencyAny(entry.getKey());
                    String quoteC = SymbolHelper.getQuoteCurrencyAny(entry.getKey());

                    BigDecimal quoteCurrencyRate = coinRates.get(quoteC);
                    BigDecimal baseCurrencyRate = coinRates.get(baseC);


                    // Only the base side is known: one quote unit is worth (1 / price) × base
                    // rate. Example: base rate 30000 and price 20 give 1500. A zero price derives
                    // nothing.
                    if (baseCurrencyRate != null && quoteCurrencyRate == null) {
                        // price 为 0 时 跳过
                        if (entry.getValue().compareTo(BigDecimal.ZERO) != 0) {
                            coinRates.put(quoteC, BigDecimal.ONE.divide(entry.getValue(), 32, BigDecimal.ROUND_DOWN)
                                    .multiply(baseCurrencyRate));
                            reduce++;
                        }
                    } else if (baseCurrencyRate == null && quoteCurrencyRate != null) {

                        // Only the quote side is known: one base unit is worth quote rate × price.
                        coinRates.put(baseC, quoteCurrencyRate.multiply(entry.getValue()));
                        reduce++;
                    }

                }

            }
            // Each counted step turns an unknown rate into a known one that stays known, so the
            // loop runs at most about once per currency before a pass counts zero. size itself is
            // never reduced.
            hasDefinedQuote = reduce != 0;
            if (!hasDefinedQuote) {
                // 无法继续推算，跳出循环
                break;
            }
        }


        return coinRates;
    }

    /**
     * Empties all four caches, so the next cache-first call for each kind of data goes to the
     * network.
     */
    public void clearCache() {
        accountCache.clear();
        balanceCache.clear();
        marginBalanceCache = null;
        walletCache = null;
    }

    /**
     * Builds display rows from a type → currency map that must hold "trade" and "frozen" maps.
     * Each trade currency gets a row with its available amount and on-orders "0.0". Frozen amounts
     * then fill the on-orders of matching rows, or add new rows for listed currencies. The rows
     * are then valued, rows that qualify are removed, and the rest are sorted. An empty or null
     * map returns an empty list.
     */
    public List<BalanceDetailInfo> getBalanceDetails(TradeType tradeType, Map<String, Map<String, String>> map) {
        List<BalanceDetailInfo> balanceList = new ArrayList<>();
        if (map == null || map.isEmpty()) {
            return balanceList;
        }
        Map<String, String> tradeMap = map.get("trade");
        Map<String, String> frozenMap = map.get("frozen");

        HashMap<String, BalanceDetailInfo> balanceMap = new HashMap<>();
        List<CurrencyBean> currencies = CurrencyConfigHelper.getCurrencies(tradeType);
        List<MarketCoin.Coin> marketInfos = com.renbetec.otc.helper.CoinCache.getCoins();

        // 状态位：16 白名单，8 国家禁用，1 不可见，2 不可充值，4 不可提币，0x20 不可交易
        for (Map.Entry<String, String> entry : tradeMap.entrySet()) {
            // Trade-side rows are built for every currency, including ones absent from the
            // currency list; those are marked with bit 1.
            String currency = entry.getKey();
            if (currency == null) {
                continue;
            }

            CurrencyBean currencyConfigItem = null;
            if (currencies != null && !currencies.isEmpty()) {
                for (CurrencyBean item : currencies) {
                    if (item != null && item.getName().equalsIgnoreCase(currency)) {
                        currencyConfigItem = item;
                        break;
                    }
                }
            }


            int statusAsset = 0;
            if (currencyConfigItem != null) {
                if (currencyConfigItem.isWhiteEnabled()) {
                    statusAsset |= 16;
                }
                if (currencyConfigItem.isCountryDisabled()) {
                    statusAsset |= 8;
                }
                if (!currencyConfigItem.isVisible()) {
                    statusAsset |= 1;
                }

                if (!currencyConfigItem.isDepositEnabled()) {
                    statusAsset |= 2;
                }

                if (!currencyConfigItem.isWithdrawEnabled()) {
                    statusAsset |= 4;
                }

            } else {
                statusAsset |= 1;
            }

            MarketCoin.Coin marketItem = null;
            if (marketInfos != null && !marketInfos.isEmpty()) {
                for (MarketCoin.Coin entry1 : marketInfos) {
                    if (entry1 != null && entry1.getShortName() != null && entry1.getShortName().equalsIgnoreCase(currency)) {
                        marketItem = entry1;
                        break;
                    }
                }
            }

            // The tradeable bit comes from the OTC coin list, matched by short name ignoring case.
            // A currency missing there is also marked 0x20.
            if (marketItem == null || !marketItem.isTrade()) {
                statusAsset |= 0x20;
            }

            BalanceDetailInfo singleCoinDate = new BalanceDetailInfo();
            singleCoinDate.setShow(true);
            singleCoinDate.setCurrency(currency);
            singleCoinDate.setAvailableAble(entry.getValue());
            singleCoinDate.setOnOrders("0.0");
            singleCoinDate.setTradeType(tradeType);
            // The legal currency is looked up only when AppConfigUtil reports a token.
            if (AppConfigUtil.hasToken()) {
                singleCoinDate.setLegalCurrency(CloudServiceHelper.getInstance().getLegalCurrency(currency));
            }

            if (currencyConfigItem != null) {
                // For trade-side rows, the deposit and withdraw suspension texts come from the
                // currency's default chain.
                ChainInfo defaultChain = ChainInfoHelper.findDefaultChain(currencyConfigItem.getChainInfos());
                singleCoinDate.setDescCanNotDeposit(ChainInfoHelper.getDepositSuspendText(defaultChain));
                singleCoinDate.setDescCanNotWithDraw(ChainInfoHelper.getWithdrawSuspendText(defaultChain));
                singleCoinDate.setDescInvisible(currencyConfigItem.getSuspendVisibleDesc());
            }
            singleCoinDate.setStatus(statusAsset);
            balanceMap.put(currency, singleCoinDate);
        }

        for (Map.Entry<String, String> entry : frozenMap.entrySet()) {
            String currency = entry.getKey();

            // HADAX 下 btc、ht、usdt、eth 跳过
            if (currency == null || (tradeType == TradeType.HADAX && (currency == null ||
                    currency.equalsIgnoreCase("btc")
                    || currency.equalsIgnoreCase("ht")
                    || currency.equalsIgnoreCase("usdt")
                    || currency.equalsIgnoreCase("eth")))) {
                continue;
            }

            CurrencyBean currencyConfigItem = null;
            if (currencies != null && !currencies.isEmpty()) {
                for (CurrencyBean item : currencies) {
                    if (item != null && item.getName().equalsIgnoreCase(currency)) {
                        currencyConfigItem = item;
                        break;
                    }
                }
            }

            // Frozen currencies missing from the currency list are dropped, even with a non-zero
            // amount.
            if (currencyConfigItem != null) {
                if (balanceMap.containsKey(currency)) {
                    // A currency that already has a trade row gets its on-order amount truncated
                    // to the default price precision, and no second row is made.
                    balanceMap.get(currency).setOnOrders(NumberUtils.truncate(entry.getValue(), PrecisionUtils.getDefaultPricePrecision()));
                    continue;
                }


                int statusAsset = 0;
                if (currencyConfigItem != null) {
                    if (currencyConfigItem.isWhiteEnabled()) {
                        statusAsset |= 16;
                    }
                    if (currencyConfigItem.isCountryDisabled()) {
                        statusAsset |= 8;
                    }
                    if (!currencyConfigItem.isVisible()) {
                        statusAsset |= 1;
                    }

                    if (!currencyConfigItem.isDepositEnabled()) {
                        statusAsset |= 2;
                    }

                    if (!currencyConfigItem.isWithdrawEnabled()) {
                        statusAsset |= 4;
                    }

                } else {
                    statusAsset |= 1;
                }

                MarketCoin.Coin marketItem = null;
                if (marketInfos != null && !marketInfos.isEmpty()) {
                    for (MarketCoin.Coin entry1 : marketInfos) {
                        if (entry1 != null && entry1.getShortName() != null && entry1.getShortName().equalsIgnoreCase(currency)) {
                            marketItem = entry1;
                            break;
                        }
                    }
                }

                if (marketItem == null || !marketItem.isTrade()) {
                    statusAsset |= 0x20;
                }


                // Frozen-only rows start with available "0.0", and the frozen amount is stored as
                // received.
                BalanceDetailInfo singleCoinDate = new BalanceDetailInfo();
                singleCoinDate.setShow(true);
                singleCoinDate.setTradeType(tradeType);
                singleCoinDate.setCurrency(currency);
                singleCoinDate.setAvailableAble("0.0");
                singleCoinDate.setOnOrders(entry.getValue());

                if (currencyConfigItem != null) {
                    // These rows take suspension texts from the currency config itself, not from a
                    // chain as the trade rows do.
                    singleCoinDate.setDescCanNotDeposit(currencyConfigItem.getSuspendDepositDesc());
                    singleCoinDate.setDescCanNotWithDraw(currencyConfigItem.getSuspendWithdrawDesc());
                    singleCoinDate.setDescInvisible(currencyConfigItem.getSuspendVisibleDesc());
                }
                singleCoinDate.setStatus(statusAsset);
                balanceMap.put(currency, singleCoinDate);
            }
        }
        //转为列表
        for (Map.Entry<String, BalanceDetailInfo> item : balanceMap.entrySet()) {
            // HashMap order is not meaningful; the comparator below sets the final order.
            balanceList.add(balanceMap.get(item.getKey()));
        }
        //汇总估值
        applyEstimateAmounts(balanceList, map, tradeType);
        //排序
        Collections.sort(balanceList, getBalanceDetailComparator());

        return balanceList;
    }

    /**
     * Built once and cached in detailComparator. Supported currencies come before unsupported
     * ones. Two unsupported currencies sort by descending estimate, ties by descending PRO weight.
     * Two supported currencies sort by descending PRO weight, computed as a difference.
     */
    private Comparator<BalanceDetailInfo> getBalanceDetailComparator() {
        if (detailComparator == null) {
            detailComparator = (arg0, arg1) -> {
                Integer costCurrency0 = 0;
                Integer costCurrency1 = 0;

                String currency0 = arg0.getCurrency();
                String currency1 = arg1.getCurrency();

                //均非支持币种时按估值降序，估值相同按权重排序；否则支持币种在前
                boolean isLegalCurrency0 = com.renbetec.otc.repository.OtcRemoteApi.isSupportedCurrency(currency0);
                boolean isLegalCurrency1 = com.renbetec.otc.repository.OtcRemoteApi.isSupportedCurrency(currency1);

                if (!isLegalCurrency0 && !isLegalCurrency1) {
                    // If a weight or estimate cannot be parsed, the exception is logged and that
                    // side keeps its zero default instead of failing the sort.
                    Double one = Double.valueOf(0D);
                    Double two = Double.valueOf(0D);
                    try {
                        one = NumberUtils.parseDoubleOrZero(arg1.getEstimateAmount());
                        two = NumberUtils.parseDoubleOrZero(arg0.getEstimateAmount());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Comparing arg1's estimate with arg0's gives a descending order. Example:
                    // estimates "12.5" and "3" return −1, so the 12.5 row comes first.
                    if (Double.compare(two.doubleValue(), one.doubleValue()) != 0) {
                        costCurrency0 = one.compareTo(two);
                    } else {
                        try {
                            costCurrency0 = Integer.valueOf(CurrencyConfigHelper.getWeightForType(arg1.getCurrency(), TradeType.PRO));
                            costCurrency1 = Integer.valueOf(CurrencyConfigHelper.getWeightForType(arg0.getCurrency(), TradeType.PRO));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        costCurrency0 = costCurrency0.compareTo(costCurrency1);
                    }

                } else {

                    if (isLegalCurrency0 && isLegalCurrency1) {
                        try {
                            costCurrency0 = Integer.valueOf(CurrencyConfigHelper.getWeightForType(arg1.getCurrency(), TradeType.PRO));
                            costCurrency1 = Integer.valueOf(CurrencyConfigHelper.getWeightForType(arg0.getCurrency(), TradeType.PRO));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                    } else if (isLegalCurrency0 && !isLegalCurrency1) {
                        // Only arg0 is supported: 0 − MAX_VALUE is negative, so arg0 sorts first.
                        costCurrency1 = Integer.MAX_VALUE;
                    } else if (isLegalCurrency1 && !isLegalCurrency0) {
                        // Only arg1 is supported: MAX_VALUE − 0 is positive, so arg1 sorts first.
                        costCurrency0 = Integer.MAX_VALUE;
                    }

                    costCurrency0 = costCurrency0 - costCurrency1;
                }
                return costCurrency0;
            };
        }
        return detailComparator;
    }

    /**
     * Ranks parked pairs by substrings of their key, higher first. A usdt pair without btc or eth
     * ranks MAX_VALUE. A key with btc but not eth ranks MAX_VALUE − 1. Any key with eth ranks
     * MAX_VALUE − 2, and all others rank 0. Example: "xyzusdt" sorts before "btcusdt", which sorts
     * before "ethbtc". The ranks are never negative, so value1 − value0 cannot overflow.
     */
    private void sortByQuotePriority(List<Map.Entry<String, BigDecimal>> invalidSymbolList) {
        if (invalidSymbolList != null && !invalidSymbolList.isEmpty()) {
            Collections.sort(invalidSymbolList, (cost0, cost1) -> {
                int value0 = 0;
                int value1 = 0;

                if (cost0 != null && cost0.getKey() != null) {
                    if (cost0.getKey().contains("usdt")) {
                        if (cost0.getKey().contains("btc")) {
                            value0 = Integer.MAX_VALUE - 1;
                        } else if (cost0.getKey().contains("eth")) {
                            value0 = Integer.MAX_VALUE - 2;
                        } else {
                            value0 = Integer.MAX_VALUE;
                        }
                    } else if (cost0.getKey().contains("btc")) {
                        if (cost0.getKey().contains("eth")) {
                            value0 = Integer.MAX_VALUE - 2;
                        } else {
                            value0 = Integer.MAX_VALUE - 1;
                        }
                    } else if (cost0.getKey().contains("eth")) {
                        value0 = Integer.MAX_VALUE - 2;
                    }

                }

                if (cost1 != null && cost1.getKey() != null) {
                    if (cost1.getKey().contains("usdt")) {
                        if (cost1.getKey().contains("btc")) {
                            value1 = Integer.MAX_VALUE - 1;
                        } else if (cost1.getKey().contains("eth")) {
                            value1 = Integer.MAX_VALUE - 2;
                        } else {
                            value1 = Integer.MAX_VALUE;
                        }
                    } else if (cost1.getKey().contains("btc")) {
                        if (cost1.getKey().contains("eth")) {
                            value1 = Integer.MAX_VALUE - 2;
                        } else {
                            value1 = Integer.MAX_VALUE - 1;
                        }
                    } else if (cost1.getKey().contains("eth")) {
                        value1 = Integer.MAX_VALUE - 2;
                    }
                }

                return value1 - value0;
            });
        }
    }

    /**
     * Fills currency name → String.valueOf(getClose) into estimate0Map and →
     * String.valueOf(getBtc) into estimateBTCMap, from CurrencyPricing's cached estimates. Either
     * map may be null to skip it. No cached estimates leaves both maps unchanged. A copy of the
     * cached map is iterated.
     */
    private void fillEstimateStrings(Map<String, String> estimate0Map, Map<String, String> estimateBTCMap) {
        Map<String, EstimateInfos.Estimate> estimateInfosMap = CurrencyPricing.getCachedEstimates();
        if (estimateInfosMap == null || estimateInfosMap.size() <= 0) {
            return;
        } else {
            Map<String, EstimateInfos.Estimate> copyUsdtPrices = new HashMap<>();
            copyUsdtPrices.putAll(estimateInfosMap);

            for (String s : copyUsdtPrices.keySet()) {
                if (estimate0Map != null) {
                    estimate0Map.put(s, String.valueOf(copyUsdtPrices.get(s).getClose()));
                }

                if (estimateBTCMap != null) {
                    estimateBTCMap.put(s, String.valueOf(copyUsdtPrices.get(s).getBtc()));
                }
            }
        }
    }

    /**
     * Values each row and removes some in place through the iterator. A row is removed when its
     * available plus on-orders is zero or less, it is not whitelisted (0x10), and it is either
     * country-disabled (8) or not visible (1). Rows that remain get a getBtc-based estimate and a
     * local-currency estimate.
     */
    private void applyEstimateAmounts(List<BalanceDetailInfo> sortableBalances, Map<String, Map<String, String>> detailTotals,
                                      TradeType tradeType) {
        if (sortableBalances == null || sortableBalances.isEmpty() || detailTotals == null || detailTotals.isEmpty()) {
            return;
        }

        final Map<String, String> estimate0Map = new HashMap<>();
        final Map<String, String> estimateBTCMap = new HashMap<>();
        fillEstimateStrings(estimate0Map, estimateBTCMap);

        Iterator<BalanceDetailInfo> iterator = sortableBalances.iterator();
        while (iterator.hasNext()) {
            BalanceDetailInfo detailInfo = iterator.next();
            String coin = detailInfo.getCurrency();

            int status = detailInfo.getStatus();
            boolean statusWhiteList = (status & 0x10) != 0;
            boolean statusDisplayed = (status & 1) != 0;
            boolean statusNation = (status & 8) != 0;

            String close = estimate0Map == null ? null : estimate0Map.get(coin);
            String btc = estimateBTCMap == null ? null : estimateBTCMap.get(coin);

            BigDecimal available = new BigDecimal(detailInfo.getAvailableAble());
            BigDecimal frozen = new BigDecimal(detailInfo.getOnOrders());
            // The same sum drives both the removal test and both estimates. It assumes both fields
            // hold numbers, as the rows built above do.
            BigDecimal balance = available.add(frozen);

            boolean isZeroBalance = Double.compare(balance.doubleValue(), 0) <= 0;
            boolean shouldBeRemoved = !statusWhiteList && isZeroBalance && (statusNation || statusDisplayed);
            if (shouldBeRemoved) {
                iterator.remove();
            } else {
                // Example: getBtc "0.02" and balance 1.5 give "0.030". A currency with no estimate
                // gets "0.00".
                if (!TextUtils.isEmpty(btc)) {
                    btc = new BigDecimal(btc).multiply(balance).toPlainString();
                } else {
                    btc = "0.00";
                }
                detailInfo.setEstimateAmountToBtc(btc);

                String target;
                // When the row's own currency is the current display currency, the balance itself
                // is the estimate, formatted by formatDecimal without any price.
                if (detailInfo.getCurrency().equalsIgnoreCase(CurrencyPricing.getCurrentCurrencyCode())) {
                    target = CurrencyPricing.formatDecimal(new BigDecimal(detailInfo.getAvailableAble()).add(new BigDecimal(detailInfo.getOnOrders())));
                } else {
                    if (!TextUtils.isEmpty(close)) {
                        // Otherwise the close estimate times the balance is passed through
                        // formatLocalAmount, or "0.00" when there is no close estimate.
                        close = new BigDecimal(close).multiply(balance).toPlainString();
                        close = CurrencyPricing.formatLocalAmount(close);
                    } else {
                        close = "0.00";
                    }
                    target = close;
                }

                detailInfo.setEstimateAmount(target);
            }
        }
    }

    /**
     * Treats a null or empty string as zero, so a missing estimate or amount contributes nothing.
     * Example: ("3", null) gives 0.
     */
    private BigDecimal multiplyOrZero(String x, String y) {
        BigDecimal bigX = TextUtils.isEmpty(x) ? BigDecimal.ZERO : new BigDecimal(x);
        BigDecimal bigY = TextUtils.isEmpty(y) ? BigDecimal.ZERO : new BigDecimal(y);
        return bigX.multiply(bigY);
    }

    /**
     * For each margin pair, sums base and quote holdings priced by their close estimate into a
     * local amount, and by their getBtc estimate into a second figure. Available, loaned, interest
     * and on-orders are added, and credit is subtracted. The list is then sorted in place.
     * Example: base 2 available, 1 loaned, 0.5 credit at close 10 plus quote 100 at close 1 gives
     * 125.
     */
    public void fillMarginEstimates(List<MarginBalanceDetailInfo> allDetails) {
        Map<String, String> estimate0Map = new ArrayMap<>();
        Map<String, String> estimateBTCMap = new ArrayMap<>();
        fillEstimateStrings(estimate0Map, estimateBTCMap);

        for (MarginBalanceDetailInfo detail : allDetails) {
            String baseCurrency = detail.getBaseCurrency();
            String quoteCurrency = detail.getQuoteCurrency();
            String base0Estimate = estimate0Map.get(baseCurrency);
            String quote0Estimate = estimate0Map.get(quoteCurrency);

            String baseBTCEstimate = estimateBTCMap.get(baseCurrency);
            String quoteBTCEstimate = estimateBTCMap.get(quoteCurrency);

            BigDecimal totalBaseEstimate = multiplyOrZero(detail.getBaseCurrencyAvaiable(), base0Estimate)
                    .add(multiplyOrZero(detail.getBaseCurrencyLoaned(), base0Estimate))
                    .add(multiplyOrZero(detail.getBaseCurrencyInterest(), base0Estimate))
                    .add(multiplyOrZero(detail.getBaseCurrencyOnorders(), base0Estimate))
                    .subtract(multiplyOrZero(detail.getBaseCurrencyCredit(), base0Estimate));
            BigDecimal totalQuoteEstimate = multiplyOrZero(detail.getQuoteCurrencyAvaiable(), quote0Estimate)
                    .add(multiplyOrZero(detail.getQuoteCurrencyInterest(), quote0Estimate))
                    .add(multiplyOrZero(detail.getQuoteCurrencyLoaned(), quote0Estimate))
                    .add(multiplyOrZero(detail.getQuoteCurrencyOnorders(), quote0Estimate))
                    .subtract(multiplyOrZero(detail.getQuoteCurrencyCredit(), quote0Estimate));
            BigDecimal totalEstimate = totalBaseEstimate.add(totalQuoteEstimate);
            // The local figure is formatted through formatLocalAmount, while the getBtc figure
            // below is kept as a plain string.
            detail.setEstimateAmount(CurrencyPricing.formatLocalAmount(totalEstimate.toPlainString()));

            BigDecimal totalBaseBTCEstimate = multiplyOrZero(detail.getBaseCurrencyAvaiable(), baseBTCEstimate)
                    .add(multiplyOrZero(detail.getBaseCurrencyLoaned(), baseBTCEstimate))
                    .add(multiplyOrZero(detail.getBaseCurrencyInterest(), baseBTCEstimate))
                    .add(multiplyOrZero(detail.getBaseCurrencyOnorders(), baseBTCEstimate))
                    .subtract(multiplyOrZero(detail.getBaseCurrencyCredit(), baseBTCEstimate));
            BigDecimal totalQuoteBTCEstimate = multiplyOrZero(detail.getQuoteCurrencyAvaiable(), quoteBTCEstimate)
                    .add(multiplyOrZero(detail.getQuoteCurrencyInterest(), quoteBTCEstimate))
                    .add(multiplyOrZero(detail.getQuoteCurrencyLoaned(), quoteBTCEstimate))
                    .add(multiplyOrZero(detail.getQuoteCurrencyOnorders(), quoteBTCEstimate))
                    .subtract(multiplyOrZero(detail.getQuoteCurrencyCredit(), quoteBTCEstimate));
            BigDecimal totalBTCEstimate = totalBaseBTCEstimate.add(totalQuoteBTCEstimate);
            detail.setEstimateToBtc(totalBTCEstimate.toPlainString());
        }

        // Sorts by descending local estimate parsed as Double, ties by descending MARGIN symbol
        // weight. If a parse throws, the value not yet assigned stays 0 and the sort continues.
        Collections.sort(allDetails, (o1, o2) -> {
            int value = 0;
            Double one = Double.valueOf(0d);
            Double two = Double.valueOf(0d);
            try {
                one = Double.valueOf(o2.getEstimateAmount());
                two = Double.valueOf(o1.getEstimateAmount());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (Double.compare(two.doubleValue(), one.doubleValue()) != 0) {
                value = one.compareTo(two);
            } else {
                Integer costCurrency0 = 0;
                Integer costCurrency1 = 0;

                String symbol0 = o1.getSymbol();
                String symbol1 = o2.getSymbol();

                try {
                    costCurrency0 = Integer.valueOf(SymbolHelper.getSymbolWeight(symbol1, TradeType.MARGIN));
                    costCurrency1 = Integer.valueOf(SymbolHelper.getSymbolWeight(symbol0, TradeType.MARGIN));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                value = costCurrency0.compareTo(costCurrency1);
            }
            return value;
        });
    }

    /**
     * Refreshes or reads the margin balances for the comma-separated symbols in totalCoin, then
     * builds one detail row per cached symbol. The emitted grouped map is not read. Rows come from
     * getCachedMarginBalances, which the fetch has just filled on a network response or which
     * already held the data on a cache hit. The scratch maps are created once per call and cleared
     * for each symbol.
     */
    public Observable<List<MarginBalanceDetailInfo>> getMarginBalanceDetails(boolean useCache, String totalCoin) {
        Map<String, MarginBalanceDetailInfo> marginDetailMap = new HashMap<>();
        Map<String, BigDecimal> avaiableAbleMap = new HashMap<>();
        Map<String, BigDecimal> onOrdersMap = new HashMap<>();
        Map<String, BigDecimal> marginLoanMap = new HashMap<>();
        Map<String, BigDecimal> interestAmountMap = new HashMap<>();
        Map<String, BigDecimal> creditMap = new HashMap<>();

        return getMarginSubaccountBalances(TradeType.MARGIN, useCache, false, totalCoin)
                .map(data -> {
                    for (MarginBalanceQueryData item : getCachedMarginBalances(false, totalCoin)) {
                        MarginBalanceDetailInfo marginInfo = new MarginBalanceDetailInfo();
                        String symbol = item.getSymbol();
                        marginInfo.setSymbol(symbol);

                        marginInfo.setShow(true);
                        marginInfo.setState(item.getState());
                        // Base and quote are split from the symbol by PRO rules, even though the
                        // balances come from the margin endpoints.
                        String baseCurrency = SymbolHelper.getBaseCurrencyOf(symbol, TradeType.PRO);
                        String quoteCurrency = SymbolHelper.getQuoteCurrencyOf(symbol, TradeType.PRO);

                        marginInfo.setBaseCurrency(baseCurrency);
                        marginInfo.setQuoteCurrency(quoteCurrency);
                        marginInfo.setFlPrice(item.getFlPrice());
                        marginInfo.setRiskRate(item.getRiskRate());

                        avaiableAbleMap.clear();
                        marginLoanMap.clear();
                        onOrdersMap.clear();
                        interestAmountMap.clear();
                        creditMap.clear();

                        // Rows route by type into the five sums; any other type is ignored.
                        // Amounts of one currency within the same type add up. Example: two trade
                        // rows of "1" and "0.5" for the base give base available "1.5".
                        for (SubaccountQueryData singleCoinDate : item.getList()) {
                            String currency = singleCoinDate.getCurrency();
                            String balance = singleCoinDate.getBalance();

                            Map<String, BigDecimal> targetMap = null;
                            switch (singleCoinDate.getType()) {
                                case "trade":
                                    targetMap = avaiableAbleMap;
                                    break;
                                case "frozen":
                                    targetMap = onOrdersMap;
                                    break;
                                case "loan":
                                    targetMap = marginLoanMap;
                                    break;
                                case "interest":
                                    targetMap = interestAmountMap;
                                    break;
                                case "credit":
                                    targetMap = creditMap;
                                    break;
                            }

                            if (targetMap != null) {
                                BigDecimal oldValue = targetMap.get(currency);
                                BigDecimal number = oldValue != null ? oldValue.add(new BigDecimal(balance)) : new BigDecimal(balance);
                                targetMap.put(currency, number);
                            }
                        }

                        // A currency with no row of that type is shown as "0" rather than left
                        // null.
                        marginInfo.setBaseCurrencyAvaiable(avaiableAbleMap.get(baseCurrency) == null ? BigDecimal.ZERO.toPlainString() : avaiableAbleMap.get(baseCurrency).toPlainString());
                        marginInfo.setQuoteCurrencyAvaiable(avaiableAbleMap.get(quoteCurrency) == null ? BigDecimal.ZERO.toPlainString() : avaiableAbleMap.get(quoteCurrency).toPlainString());

                        marginInfo.setBaseCurrencyOnorders(onOrdersMap.get(baseCurrency) == null ? BigDecimal.ZERO.toPlainString() : onOrdersMap.get(baseCurrency).toPlainString());
                        marginInfo.setQuoteCurrencyOnorders(onOrdersMap.get(quoteCurrency) == null ? BigDecimal.ZERO.toPlainString() : onOrdersMap.get(quoteCurrency).toPlainString());

                        marginInfo.setBaseCurrencyInterest(interestAmountMap.get(baseCurrency) == null ? BigDecimal.ZERO.toPlainString() : interestAmountMap.get(baseCurrency).toPlainString());
                        marginInfo.setQuoteCurrencyInterest(interestAmountMap.get(quoteCurrency) == null ? BigDecimal.ZERO.toPlainString() : interestAmountMap.get(quoteCurrency).toPlainString());

                        marginInfo.setBaseCurrencyCredit(creditMap.get(baseCurrency) == null ? BigDecimal.ZERO.toPlainString() : creditMap.get(baseCurrency).toPlainString());
                        marginInfo.setQuoteCurrencyCredit(creditMap.get(quoteCurrency) == null ? BigDecimal.ZERO.toPlainString() : creditMap.get(quoteCurrency).toPlainString());

                        marginInfo.setBaseCurrencyLoaned(marginLoanMap.get(baseCurrency) == null ? BigDecimal.ZERO.toPlainString() : marginLoanMap.get(baseCurrency).toPlainString());
                        marginInfo.setQuoteCurrencyLoaned(marginLoanMap.get(quoteCurrency) == null ? BigDecimal.ZERO.toPlainString() : marginLoanMap.get(quoteCurrency).toPlainString());

                        // Keyed by symbol, so a symbol appearing twice in the cache list keeps its
                        // last row.
                        marginDetailMap.put(symbol, marginInfo);
                    }

                    //转为列表
                    List<MarginBalanceDetailInfo> allDetails = new ArrayList<>();
                    // Comes out in HashMap order; fillMarginEstimates is what sorts the list.
                    for (Map.Entry<String, MarginBalanceDetailInfo> item : marginDetailMap.entrySet()) {
                        allDetails.add(marginDetailMap.get(item.getKey()));
                    }
                    return allDetails;
                });
    }

    /**
     * Sends a repay request for one coin code with the amount as the only parameter. It returns
     * the raw response, with no status transformer applied and no cache updated.
     */
    public Observable<StringStatusResponse<Object>> repayMargin2(String coinCode, String amount) {
        HashMap<String, String> param = new HashMap<>();
        param.put("amount", amount);
        return ApiRequestFactory.createPro(FinanceService.class).repayMargin(coinCode, param);
    }

}
