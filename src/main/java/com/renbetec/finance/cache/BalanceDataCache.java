/*
 * Keeps one process-wide, in-memory copy of the signed-in user's spot, HADAX, margin and legal
 * balance totals. Each public getter concatenates a cache stream with a fetch stream. The cached
 * total is emitted first, and only if it belongs to the current user and has its detail list; then
 * the fetched total is emitted and stored through a setter. Setters call switchUser, which drops
 * every total when the account changes, and then zero that kind's dirty flag. markAllDirty sets
 * bit 2 on all flags, which flips the refreshAll argument of the next fetch.
 */
package com.renbetec.finance.cache;

import com.renbetec.account.entity.BalanceDataTotal;
import com.renbetec.account.entity.LegalDataTotal;
import com.renbetec.account.entity.MarginBalanceDataTotal;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.entity.EstimateInfos;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.ContextUtils;
import com.renbetec.utils.RxTransformers;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BalanceDataCache {
    private String userId;
    private BalanceDataTotal balanceTotal,hadaxBalanceTotal;
    private MarginBalanceDataTotal marginTotal;
    private LegalDataTotal legalTotal;
    // 标记位: 1 表示缓存失效, 2 表示已被 markAllDirty 标记
    private int marginDirtyFlags, balanceDirtyFlags,hadaxDirtyFlags,legalDirtyFlags;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile BalanceDataCache instance;
    public static BalanceDataCache getInstance() {
        if (null == instance) {
            synchronized (BalanceDataCache.class) {
                if (null == instance) {
                    instance = new BalanceDataCache();
                }
            }
        }
        return instance;
    }

    public Observable<LegalDataTotal> getLegalData() {
        // concat subscribes to the fetch only after the cache stream completes. A valid cache
        // therefore gives two emissions, cached then fresh, and an invalid one gives only the
        // fresh total; the fetch runs either way.
        return Observable.concat(getCachedLegalData(),fetchLegalData().doOnNext(this::setLegalTotal));
    }

    private Observable<LegalDataTotal> getCachedLegalData() {
        // RxJava 1 lets just carry a null total, which isLegalValid rejects; onErrorResumeNext
        // turns any error into an empty stream, so the fetch in concat still runs.
        return Observable.just(legalTotal).flatMap(legalDataTotal ->
                isLegalValid()?Observable.just(legalDataTotal):Observable.empty()
        ).onErrorResumeNext(Observable.empty());
    }

    private Observable<LegalDataTotal> fetchLegalData() {
        // refreshAll is true unless markAllDirty has set bit 2: flags 0 or 1 give true, and 2 or 3
        // give false.
        boolean refreshAll = (legalDirtyFlags&2) == 0;
        return AccountBalanceRepository.getInstance().getLegalDataTotal(refreshAll);
    }

    public Observable<BalanceDataTotal> getBalanceData(final TradeType tradeType) {
        // The doOnNext store runs before the total reaches subscribers, so a later getBalanceData
        // call can serve it from the cache.
        return Observable.concat(getCachedBalanceData(tradeType),fetchBalanceData(tradeType).doOnNext(new Action1<BalanceDataTotal>() {
                    @Override
                    public void call(BalanceDataTotal marginBalanceDataTotal) {
                        setBalanceTotal(tradeType,marginBalanceDataTotal);
                    }
                }));
    }

    private Observable<BalanceDataTotal> getCachedBalanceData(final TradeType tradeType) {
        Observable<BalanceDataTotal> data = null;
        if(TradeType.HADAX == tradeType){
            data = Observable.just(hadaxBalanceTotal);
        }else{
            data = Observable.just(balanceTotal);
        }
        return data.flatMap(new Func1<BalanceDataTotal, Observable<BalanceDataTotal>>() {
            @Override
            public Observable<BalanceDataTotal> call(BalanceDataTotal marginBalanceDataTotal) {
                // isBalanceValid also sets bit 1 on the matching flag when it returns false.
                return isBalanceValid(tradeType) ? Observable.just(marginBalanceDataTotal) : Observable.<BalanceDataTotal>empty();
            }
        }).onErrorResumeNext(Observable.<BalanceDataTotal>empty());
    }

    private Observable<BalanceDataTotal> fetchBalanceData(final TradeType tradeType) {
        boolean refreshAll = false;
        // Same bit-2 rule as fetchLegalData, read from the HADAX flag or, for any other trade
        // type, from the spot flag.
        if(tradeType == TradeType.HADAX){
            refreshAll = (hadaxDirtyFlags&2) == 0;
        }else{
            refreshAll = (balanceDirtyFlags&2) == 0;
        }
        // Copied into an effectively final local so the anonymous Func1 below can capture it.
        boolean finalRefreshAll = refreshAll;
        // The margin currency list only gates the request: once it emits, flatMap runs on an io
        // thread and zips the balance total with currency rates and estimate infos. zip waits for
        // all three, but the combiner keeps only the total.
        return CurrencyConfigHelper.fetchMarginCurrencies(true, ContextUtils.getLanguage()).observeOn(Schedulers.io())
                .flatMap(new Func1<Object, Observable<? extends BalanceDataTotal>>() {
                    @Override
                    public Observable<? extends BalanceDataTotal> call(Object o) {
                        return Observable.zip(AccountBalanceRepository.getInstance().getBalanceTotal(tradeType,false, finalRefreshAll),
                                CurrencyPricing.getCurrencyRates(true).compose(RxTransformers.applyIoToMainWithLifecycle(null)),
                                CurrencyPricing.getEstimateInfos().compose(RxTransformers.<EstimateInfos>applyIoToMainWithLifecycle(null)),
                                (marginBalanceDataTotal, currencyRates, estimateInfos) -> marginBalanceDataTotal);
                    }
                });
    }
    /**
     * Clears all four totals when no user was recorded or the current user id differs, then
     * records the current id; the dirty flags are left as they are.
     */
    private void switchUser() {
        String current = AccountHelper.getInstance().getUserId();
        if (userId == null || !userId.equals(current)) {
            balanceTotal = null;
            hadaxBalanceTotal = null;
            marginTotal = null;
            legalTotal = null;
        }
        userId = current;
    }
    private void setMarginTotal(MarginBalanceDataTotal marginTotal) {
        switchUser();
        // Zero clears both bits, so the next fetch passes refreshAll true again.
        marginDirtyFlags = 0;
        this.marginTotal = marginTotal;
    }
    private void setLegalTotal(LegalDataTotal legalTotal) {
        switchUser();
        legalDirtyFlags = 0;
        this.legalTotal = legalTotal;
    }
    /**
     * Stored totals are kept and still served while valid. Only the refreshAll argument of each
     * kind's next fetch changes, until that kind's setter resets its flag.
     */
    public void markAllDirty() {
        marginDirtyFlags |= 2;
        balanceDirtyFlags |= 2;
        hadaxDirtyFlags |= 2;
        legalDirtyFlags |= 2;
    }
    private void setBalanceTotal(TradeType tradeType,BalanceDataTotal balanceTotal) {
        switchUser();
        // Details are rebuilt from the total's detail asset before storing, so the validity check
        // sees a non-null list only if the repository returned one; balanceTotal must not be null
        // here, since it is dereferenced.
        balanceTotal.setBalanceDetailInfos(AccountBalanceRepository.getInstance().getBalanceDetails(tradeType, balanceTotal.getDetailAsset()));
        if(tradeType == TradeType.HADAX){
            hadaxDirtyFlags = 0;
            this.hadaxBalanceTotal = balanceTotal;
        }else{
            balanceDirtyFlags = 0;
            this.balanceTotal = balanceTotal;
        }
    }
    public Observable<MarginBalanceDataTotal> getMarginData() {
        return Observable.concat(getCachedMarginData(),fetchMarginData().doOnNext(new Action1<MarginBalanceDataTotal>() {
            @Override
            public void call(MarginBalanceDataTotal marginBalanceDataTotal) {
                setMarginTotal(marginBalanceDataTotal);
            }
        }));
    }

    private Observable<MarginBalanceDataTotal> getCachedMarginData() {
        return Observable.just(marginTotal).flatMap(new Func1<MarginBalanceDataTotal, Observable<MarginBalanceDataTotal>>() {
            @Override
            public Observable<MarginBalanceDataTotal> call(MarginBalanceDataTotal marginBalanceDataTotal) {
                return isMarginValid() ? Observable.just(marginBalanceDataTotal) : Observable.<MarginBalanceDataTotal>empty();
            }
        }).onErrorResumeNext(Observable.<MarginBalanceDataTotal>empty());
    }

    private boolean isMarginValid() {
        // Valid needs a recorded user equal to the current one and a margin total with its detail
        // list; a failed check also sets bit 1 of marginDirtyFlags.
        boolean userInvalid = userId == null || !userId.equals(AccountHelper.getInstance().getUserId());
        boolean marginEmpty = marginTotal == null || marginTotal.getMarginBalanceDetailInfos() == null;
        if (userInvalid || marginEmpty) {
            marginDirtyFlags |= 1;
            return false;
        } else {
            return true;
        }
    }
    private boolean isLegalValid() {
        boolean userInvalid = userId == null || !userId.equals(AccountHelper.getInstance().getUserId());
        boolean legalEmpty = legalTotal == null || legalTotal.getDetailInfos() == null;
        if (userInvalid || legalEmpty) {
            legalDirtyFlags |= 1;
            return false;
        } else {
            return true;
        }
    }
    private boolean isBalanceValid(TradeType tradeType) {
        boolean userInvalid = userId == null || !userId.equals(AccountHelper.getInstance().getUserId());
        boolean balanceEmpty = false;
        if(tradeType == TradeType.HADAX){
            balanceEmpty = hadaxBalanceTotal == null || hadaxBalanceTotal.getBalanceDetailInfos() == null;
        }else{
            balanceEmpty = balanceTotal == null || balanceTotal.getBalanceDetailInfos() == null;
        }
        if (userInvalid || balanceEmpty) {
            if(tradeType == TradeType.HADAX){
                hadaxDirtyFlags |= 1;
            }else{
                balanceDirtyFlags |= 1;
            }
            return false;
        } else {
            return true;
        }
    }
    private Observable<MarginBalanceDataTotal> fetchMarginData() {
        // The same default currency is passed to both the margin total request and the margin
        // detail request.
        String selectedBase = SymbolHelper.getDefaultCurrency();
        final boolean refreshAll = (marginDirtyFlags&2) == 0;
        // zip emits once all five sources have emitted; the combiner does not read the symbols,
        // rates or estimate infos.
        return Observable.zip(SymbolHelper.fetchMarginSymbols(false), AccountBalanceRepository.getInstance().getMarginBalanceTotal(TradeType.MARGIN,refreshAll,false, selectedBase),
                CurrencyPricing.getCurrencyRates(true), AccountBalanceRepository.getInstance().getMarginBalanceDetails(refreshAll, selectedBase),
                CurrencyPricing.getEstimateInfos(), (tradeSymbols, marginBalanceDataTotal, currencyRates, marginBalanceDetails, estimateInfos) -> {
                    // Estimates are filled into the details before they are attached. A null total
                    // is returned as is, and setMarginTotal then stores null, so the next cache
                    // check fails.
                    AccountBalanceRepository.getInstance().fillMarginEstimates(marginBalanceDetails);
                    if(marginBalanceDataTotal != null){
                        marginBalanceDataTotal.setMarginBalanceDetailInfos(marginBalanceDetails);
                    }
                    return marginBalanceDataTotal;
                });
    }
}
