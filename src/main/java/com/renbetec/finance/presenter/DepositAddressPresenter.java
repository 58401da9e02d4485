/*
 * Loads the deposit chains for one coin, picks a chain, and fetches that chain's deposit address
 * as text plus a QR bitmap for the view. attach reads the coin type and calls loadChains.
 * loadChains' map step stores the chain list, sets selectedChain, sets the view flags and rebuilds
 * addressItems before its subscriber calls loadDeposit. The selection callback shared by every
 * chain item switches selectedChain, cancels the pending address request and loads again.
 * showReplaceChainDialog separately fetches the address of the chain from getDefaultChain for a
 * replacement prompt.
 */
package com.renbetec.finance.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.api.FinanceService;
import com.renbetec.finance.bean.ChainItem;
import com.renbetec.finance.bean.CurrencyAddrWithTag;
import com.renbetec.finance.util.ChainInfoHelper;
import com.renbetec.network.RequestParams;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.DialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class DepositAddressPresenter extends ActivityPresenter<DepositAddressPresenter.DepositView> {

    /**
     * The chain whose address is requested and shown; set by loadChains' map step or onSelect, and
     * while null requests go out without a "chain" parameter.
     */
    private ChainInfo selectedChain;
    private String coinType;
    /**
     * Last list received from requestChains, read by showReplaceChainDialog and getDefaultChain;
     * null until the first load completes.
     */
    private List<ChainInfo> chains;

    /**
     * The same list instance is cleared and refilled on every chain load and handed to the view
     * again after each selection.
     */
    private final List<ChainItem> addressItems = new ArrayList<>();
    private boolean loadingChains;
    private boolean firstLoad = true;
    private boolean addressLoaded;
    private boolean chainChanged;

    /**
     * Holds the latest address request so a chain switch can unsubscribe it before starting the
     * next one.
     */
    private Subscription pendingSubscription;

    @Override
    public void attach(BaseCoreActivity context, DepositView view) {
        super.attach(context, view);
        Intent intent = getActivity().getIntent();
        coinType = intent != null ? intent.getStringExtra("coin_type") : "btc";
        // Locale.US keeps the lower-casing independent of the device language, so the code sent as
        // "currency" is stable.
        coinType = coinType.toLowerCase(Locale.US);
        getView().showLoading();
        // selectedChain is still null at this point, so getChainName returns an empty string here.
        getView().showChainName(getChainName());
        loadChains();
    }

    /**
     * Chooses the response shape by the selected chain's tag requirement; both branches store
     * their subscription in pendingSubscription.
     */
    private void loadDeposit() {
        if (ChainInfoHelper.requiresAddressTag(selectedChain)) {
            loadAddressWithTag();
        } else {
            loadPlainAddress();
        }
    }

    // address

    private void loadPlainAddress() {
        // Passes the same tag flag to fetchDepositAddress as loadDeposit used, so the emitted pair
        // is Pair<String, Bitmap> and matches this subscriber's type.
        pendingSubscription = fetchDepositAddress(ChainInfoHelper.requiresAddressTag(selectedChain), coinType, selectedChain == null ? null : selectedChain.getChain())
                .subscribe(new CallbackSubscriber<Pair<String, Bitmap>>() {

                    @Override
                    public void onNext(Pair<String, Bitmap> pair) {
                        super.onNext(pair);
                        getView().showDepositAddress(pair.first, null, pair.second);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException exception) {
                        super.handleApiError(exception);
                        getView().showApiError();
                    }

                    @Override
                    public void handleError(Throwable cause) {
                        super.handleError(cause);
                        getView().showNetworkError();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Hides the loading indicator shown by attach or by onSelect.
                        getView().hideLoading();
                    }
                });
    }

    private void loadAddressWithTag() {
        pendingSubscription = fetchDepositAddress(ChainInfoHelper.requiresAddressTag(selectedChain), coinType, selectedChain == null ? null : selectedChain.getChain())
                .subscribe(new CallbackSubscriber<Pair<CurrencyAddrWithTag, Bitmap>>() {
                    @Override
                    public void onNext(Pair<CurrencyAddrWithTag, Bitmap> pair) {
                        super.onNext(pair);
                        // pair.first is null when the response was not a CurrencyAddrWithTag, in
                        // which case address and tag both reach the view as null.
                        String address = pair.first == null ? null : pair.first.getAddress();
                        String tag = pair.first == null ? null : pair.first.getTag();
                        getView().showDepositAddress(address, tag, pair.second);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException exception) {
                        super.handleApiError(exception);
                        getView().showApiError();
                    }

                    @Override
                    public void handleError(Throwable cause) {
                        super.handleError(cause);
                        getView().showNetworkError();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        getView().hideLoading();
                    }
                });
    }

    // request

    private Observable fetchDepositAddress(boolean containsTag, String coinType, String chain) {
        // Returns a raw Observable whose element is Pair<CurrencyAddrWithTag, Bitmap> when
        // containsTag is true and Pair<String, Bitmap> otherwise, so callers must subscribe with
        // the matching type; "chain" is added only when a chain id is known.
        RequestParams params = new RequestParams().put("currency", coinType);
        if (chain != null) {
            params.put("chain", chain);
        }
        if (containsTag) {
            return ApiRequestFactory.createPro(FinanceService.class).getDepositAddressWithTag(params.getParams())
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .observeOn(Schedulers.computation())
                    .map(addr -> {
                        Pair<CurrencyAddrWithTag, Bitmap> p;
                        if (addr instanceof CurrencyAddrWithTag) {
                            // The QR code is drawn on the computation scheduler as a square of
                            // 9/20 of the screen width, e.g. 1080 px wide gives 1080 * 9 / 20 =
                            // 486 px; an unexpected response type yields a (null, null) pair
                            // instead of an error.
                            Bitmap bitmap = getView().createQrCode(addr.getAddress(),
                                    ScreenUtils.getScreenWidth() * 9 / 20, ScreenUtils.getScreenWidth() * 9 / 20);
                            p = new Pair<>(addr, bitmap);
                        } else {
                            p = new Pair<>(null, null);
                        }
                        return p;
                    }).compose(RxTransformers
                            .applyIoToMainWithLifecycle(getView()));
        } else {
            return ApiRequestFactory.createPro(FinanceService.class)
                    .getDepositAddress(params.getParams())
                    .compose(ApiRequestFactory.stringStatusTransformer())
                    .observeOn(Schedulers.computation())
                    .map(addr -> {
                        Pair<String, Bitmap> p;
                        if (addr instanceof String) {
                            Bitmap bitmap = getView().createQrCode(addr,
                                    ScreenUtils.getScreenWidth() * 9 / 20, ScreenUtils.getScreenWidth() * 9 / 20);
                            p = new Pair<>(addr, bitmap);
                        } else {
                            p = new Pair<>(null, null);
                        }
                        return p;
                    })
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()));
        }
    }

    // chains

    private ChainItem.ChainCallback chainItemListener = new ChainItem.ChainCallback() {

        // A chain that cannot take deposits only opens an explanatory dialog and keeps the current
        // selection; any other chain becomes selected and its address is reloaded.
        @Override
        public void onSelect(int position, ChainInfo info) {
            if (info != null) {
                // The click is tracked before the deposit check, so blocked chains are recorded as
                // well.
                FinanceClickTracker.trackClick(getActivity(), info.getChain());
            }
            boolean canDeposit = ChainInfoHelper.canDeposit(info);
            if (!canDeposit) {
                // The title fills the string resource's placeholder with the upper-cased display
                // name, or with an empty string when the chain has no display name.
                String title = String.format(getActivity().getString(R.string.balance_forbiden_recharge_content_txt),
                        info.getDisplayName() == null ? "" : info.getDisplayName().toUpperCase(Locale.US));
                String content = info.getSuspendDepositDesc();
                String left = getActivity().getString(R.string.balance_forbiden_instruction_dialog_ok);

                DialogUtils.showBalanceAccessTipDialog(DepositAddressPresenter.this.getActivity(),
                        title,
                        content,
                        null,
                        null,
                        left,
                        true,
                        null, (dialog, which) -> dialog.dismiss());
            } else {
                selectedChain = info;
                // Re-sends the same item list after selectedChain changes; canSelect compares
                // against selectedChain, so only the newly chosen item reports as selected.
                getView().showAddressItems(addressItems);

                // load address
                firstLoad = true;
                addressLoaded = chainChanged = false;
                // Cancels the previous chain's request so its late response cannot replace the
                // address of the newly selected chain.
                cancelPending();

                getView().showMemo(ChainInfoHelper.getDepositDescText(selectedChain));
                // A single synchronous emission so that onStart shows the loading dialog before
                // onNext starts the address request.
                Observable.just(1)
                        .subscribe(new EmptySubscriber<Integer>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                getView().showLoading("", "", true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                getView().hideLoading();
                            }

                            @Override
                            public void onNext(Integer i) {
                                super.onNext(i);
                                loadDeposit();
                            }
                        });
            }
        }

        @Override
        public boolean canSelect(int position, ChainInfo info) {
            // False for every item while no chain is selected.
            return selectedChain != null && selectedChain.equals(info);
        }
    };

    /**
     * Does nothing unless the list holds both old and new chains; the tag flag of the default
     * chain decides the response shape, and the callback unwraps either shape to the address
     * string.
     */
    public void showReplaceChainDialog() {
        if (ChainInfoHelper.hasOldAndNewChains(chains)) {
            ChainInfo defaultChain = getDefaultChain();
            Observable<Pair<Object, Bitmap>> obs = fetchDepositAddress(ChainInfoHelper.requiresAddressTag(defaultChain), coinType,
                    defaultChain == null ? null : defaultChain.getChain());
            obs.subscribe(ProgressSubscriber.create(getView(), pair -> {
                // pair.first is a CurrencyAddrWithTag for tagged chains and a String, or null,
                // otherwise.
                String addr = pair.first instanceof CurrencyAddrWithTag
                        ? ((CurrencyAddrWithTag) pair.first).getAddress() : (String) pair.first;
                Bitmap bitmap = pair.second;
                // The popup description is null when no default chain is found.
                String desc = defaultChain != null ? defaultChain.getReplaceChainPopupDesc() : null;
                getView().showReplaceChain(addr, bitmap, desc);
            }));
        }
    }

    /**
     * Returns the chain ChainInfoHelper.findOldChain picks from the loaded list, which is null
     * before chains arrive.
     */
    public ChainInfo getDefaultChain() {
        return ChainInfoHelper.findOldChain(chains);
    }

    public void loadChains() {
        // The map step runs before the subscriber's onNext, so chains, selectedChain and
        // addressItems are set when loadDeposit runs.
        Observable<List<ChainInfo>> obs = requestChains()
                .map(list -> {
                    chains = list;
                    ChainInfo defaultChain = ChainInfoHelper.findDepositChain(list);
                    // In each branch the chain from findDepositChain is preferred, else the first
                    // chain; only the old-and-new branch prefers the new chain and shows the
                    // recharge tip, and only the selection branch marks the tag as required.
                    if (ChainInfoHelper.hasAtMostOneChain(list)) {
                        selectedChain = defaultChain == null ? ChainInfoHelper.findFirstChain(list) : defaultChain;
                        getView().setTagRequired(false);
                        getView().setRechargeTipVisible(false);
                    } else if (ChainInfoHelper.hasOldAndNewChains(list)) {
                        ChainInfo newChain = ChainInfoHelper.findNewChain(list);
                        if (newChain != null) {
                            selectedChain = newChain;
                        } else {
                            selectedChain = defaultChain == null ?
                                    ChainInfoHelper.findFirstChain(list) : defaultChain;
                        }
                        getView().setTagRequired(false);
                        getView().setRechargeTipVisible(true);
                    } else if (ChainInfoHelper.needsChainSelection(list)) {
                        selectedChain = defaultChain == null ?
                                ChainInfoHelper.findFirstChain(list) : defaultChain;
                        getView().setTagRequired(true);
                        getView().setRechargeTipVisible(false);
                    } else {
                        selectedChain = defaultChain == null ?
                                ChainInfoHelper.findFirstChain(list) : defaultChain;
                        getView().setTagRequired(false);
                        getView().setRechargeTipVisible(false);
                    }

                    getView().showMemo(ChainInfoHelper.getDepositDescText(selectedChain));

                    // Items are rebuilt from scratch, null entries are skipped, every item shares
                    // chainItemListener, and the item equal to selectedChain starts selected.
                    addressItems.clear();
                    if (list != null) {
                        for (ChainInfo info : list) {
                            if (info == null) continue;
                            ChainItem chainItem = new ChainItem();
                            chainItem.setCallback(chainItemListener);
                            chainItem.setChainInfo(info);
                            chainItem.setSelected(info.equals(selectedChain));
                            addressItems.add(chainItem);
                        }
                    }
                    getView().showAddressItems(addressItems);
                    return list;
                });
        obs.subscribe(new CallbackSubscriber<List<ChainInfo>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onNext(List<ChainInfo> chainInfos) {
                // The emitted list is ignored; loadDeposit works from the selectedChain set in the
                // map step.
                loadDeposit();
            }

            @Override
            public void handleApiError(APIStatusErrorException exception) {
                getView().showApiError();
            }

            @Override
            public void handleError(Throwable cause) {
                getView().showNetworkError();
            }

            @Override
            public void onAfter() {
                loadingChains = false;
            }
        });
    }

    /**
     * The field keeps pointing at the unsubscribed request until the next load replaces it.
     */
    private void cancelPending() {
        if (pendingSubscription != null) {
            pendingSubscription.unsubscribe();
        }
    }

    public Observable<List<ChainInfo>> requestChains() {
        // The stored locale header is passed as the language argument of fetchChains.
        String lang = LocaleManager.getInstance().getStoredHeader();
        return CurrencyConfigHelper.fetchChains(coinType, false, lang)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()));
    }

    public String getCoinTypeUpper() {
        // Returns an empty string when coinType is null or empty.
        return !TextUtils.isEmpty(coinType) ? coinType.toUpperCase(Locale.US) : "";
    }

    public String getChainName() {
        // Empty until a chain is selected; otherwise the alias for the coin on the selected chain
        // id.
        return selectedChain != null ? CurrencyConfigHelper.getCurrencyAlias(coinType, selectedChain.getChain()) : "";
    }

    /**
     * createQrCode is called on the computation scheduler inside fetchDepositAddress, so
     * implementations run off the main thread.
     */
    public interface DepositView extends HuobiView {
        void showReplaceChain(String address, Bitmap bitmap, String desc);

        void showNetworkError();

        void showApiError();

        void showLoading();

        void showDepositAddress(String address, String tag, Bitmap bitmap);

        void showChainName(String chainName);

        Bitmap createQrCode(String content, int width, int height);

        void showMemo(String desc);

        void setTagRequired(boolean required);

        void setRechargeTipVisible(boolean visible);

        void showAddressItems(List<ChainItem> items);
    }
}
