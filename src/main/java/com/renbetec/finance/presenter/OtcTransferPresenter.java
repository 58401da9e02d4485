/*
 * Moves a chosen coin's balance between the spot and OTC accounts and keeps the screen's coin list
 * and both balance maps current. attach reads the starting currency, registers on the EventBus and
 * calls refresh(true), which loads the transferable coins and then the OTC and TradeType.PRO
 * balances into maps keyed by lowercase short name before telling the view. A transfer posts a
 * from/to request; on success it toasts and refreshes three times, and on error code 20001 it
 * offers face verification in a web page. Bus events can switch the selected coin or send the user
 * to login.
 */
package com.renbetec.finance.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.account.api.AccountService;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.finance.bean.CoinWrapper;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.RequestParams;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.network.request.ApiRequestFactory;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.otc.bean.FaceRiskPortalBean;
import com.renbetec.otc.bean.MarketCoin.Coin;
import com.renbetec.otc.helper.CoinCache;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.ui.OTCWebActivity;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func2;

public class OtcTransferPresenter extends ActivityPresenter<OtcTransferPresenter.Ui> {
    /**
     * Transferable coins shown by the view, each flagged selected when it matches currency;
     * loadCoins clears and rebuilds it, while loadOtcValues fills it only when it is still empty.
     */
    private List<ViewHandlerNamed> coins = new ArrayList<>();
    /**
     * Lowercase short name to truncated TradeType.PRO balance; entries are overwritten on each
     * load but never removed.
     */
    private Map<String, String> proValues = new HashMap<>();
    /**
     * Lowercase short name to truncated OTC balance, resolved from coin-id keyed balances in
     * loadOtcValues.
     */
    private Map<String, String> otcValues = new HashMap<>();
    /**
     * Selected coin's short name, set in attach and replaced by onCoinChange; every comparison
     * against it ignores case.
     */
    private String currency;

    /**
     * Returns the live list, so the view sees later clear/add calls made by the loaders.
     */
    public List<ViewHandlerNamed> getCoins() {
        return coins;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Sends a spot-to-otc transfer for the given amount string. Error code 20001 opens the
     * verification dialog instead of showing a message, other API errors toast the server text,
     * and any other failure toasts the throwable's message.
     */
    public void transferToOtc(String currency, String amount) {
        Map<String, Object> params = RequestParams.create()
                .put("currency", currency)
                .put("amount", amount)
                .put("from", "spot")
                .put("to", "otc").getParams();
        ApiRequestFactory.createPro(AccountService.class)
                .getTransferResult(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        onTransferSucceeded(integer);
                    }

                    // Balances are reloaded by three quiet refreshes rather than one immediate
                    // call, so no loading indicator is involved.
                    public void onTransferSucceeded(Integer response) {
                        ToastUtils.showSystemShort(R.string.transfer_successfully);
                        refreshAfterDelay(false);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException exception) {
                        if (exception.getErrCode().equals("20001")) {
                            //资金划转需要风控
                            showVerifyDialog(getActivity());
                        } else {
                            ToastUtils.showCustomShort(exception.getErrMsg());
                        }
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        ToastUtils.showCustomShort(throwable.getMessage());
                    }
                });
    }

    /**
     * Cancel only dismisses the dialog. Submit fetches the face risk portal and opens its lite URL
     * in OTCWebActivity with the same context that showed the dialog; that request is composed
     * with a null view, so it is not tied to this screen's view.
     */
    private void showVerifyDialog(Context context) {
        DialogUtils.showTwoButtonDialog(context, context.getResources().getString(R.string.otc_verify_dialog_title),
                context.getResources().getString(R.string.otc_verify_dialog_content),
                context.getResources().getString(R.string.otc_verify_dialog_cancel),
                context.getResources().getString(R.string.otc_verify_dialog_submit), new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeBtnClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveBtnClick(DialogInterface dialog, int which) {
                        // 人脸识别
                        OtcRemoteApi.loadFaceRiskPortal().compose(RxTransformers.applyIoToMainWithLifecycle(null)).subscribe(CallbackSubscriber.create(new Action1<FaceRiskPortalBean>() {
                            @Override
                            public void call(FaceRiskPortalBean faceRiskPortalBean) {
                                OTCWebActivity.start(context, "", faceRiskPortalBean.getLiteUrl(),"", false, true);
                            }
                        }));
                    }
                }
        );
    }

    private void refreshAfterDelay(boolean showLoading) {
        // interval(1, 1, SECONDS).take(3) emits at about 1 s, 2 s and 3 s after success, so
        // refresh(false) runs three times and then the stream completes.
        Observable.interval(1, 1, TimeUnit.SECONDS).take(3).subscribe(i -> {
            refresh(showLoading);
        });
    }

    /**
     * Same flow as transferToOtc with from and to swapped, including the 20001 verification path
     * and the delayed refreshes.
     */
    public void transferToSpot(String currency, String amount) {
        Map<String, Object> params = RequestParams.create()
                .put("currency", currency)
                .put("amount", amount)
                .put("from", "otc")
                .put("to", "spot").getParams();
        ApiRequestFactory.createPro(AccountService.class)
                .getTransferResult(params)
                .compose(ApiRequestFactory.ucIntCodeTransformer())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        onTransferSucceeded(integer);
                    }

                    public void onTransferSucceeded(Integer response) {
                        ToastUtils.showSystemShort(R.string.transfer_successfully);
                        refreshAfterDelay(false);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException exception) {
                        if (exception.getErrCode().equals("20001")) {
                            //资金划转需要风控
                            showVerifyDialog(getActivity());
                        } else {
                            ToastUtils.showCustomShort(exception.getErrMsg());
                        }
                    }

                    @Override
                    public void handleError(Throwable throwable) {
                        ToastUtils.showCustomShort(throwable.getMessage());
                    }
                });
    }

    /**
     * tag must be the lowercase short name; null means that coin had no entry after the last load.
     */
    public String getProValue(String tag) {
        return proValues.get(tag);
    }

    public String getOtcValue(String tag) {
        return otcValues.get(tag);
    }

    @Override
    public void attach(BaseCoreActivity activity, Ui view) {
        super.attach(activity, view);
        // Registration here is paired with the unregister in onDestroy. Without that, the bus
        // would keep delivering events to a finished screen.
        EventBus.getDefault().register(this);

        // A missing or empty CURRENCY extra falls back to "BTC"; Locale.US keeps the upper-casing
        // independent of the device locale.
        currency = getActivity().getIntent().getStringExtra("CURRENCY");
        if (TextUtils.isEmpty(currency)) {
            currency = "btc".toUpperCase(Locale.US);
        }
        // The first load passes true so the coin list is fetched before the balances are matched
        // against it.
        refresh(true);
    }

    public Observable<Boolean> loadProValues() {
        // Only coins already in coins get a pro value, so this depends on the list being filled
        // first; refresh(true) guarantees that by running loadCoins ahead of it.
        return AccountBalanceRepository.getInstance().getTradeBalancesNetOfCredit(TradeType.PRO, false, "")
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .map(map -> {
                    if (coins != null && !coins.isEmpty()) {
                        for (ViewHandlerNamed obj : coins) {
                            if (obj instanceof Coin) {
                                String coin = ((Coin) obj).getShortName();
                                if (coin != null) {
                                    String key = coin.toLowerCase();
                                    // The balance map is looked up with the lowercase short name;
                                    // a coin missing from it still gets an entry, whatever
                                    // formatPrice returns for a null value.
                                    proValues.put(key, formatPrice(map.get(key), coin));
                                }
                            }
                        }
                    }
                    return true;
                });
    }

    private Observable<Boolean> loadOtcValues() {
        // A failed balance request is replaced by an empty map, so the zip still emits and the
        // coin list can be filled even when balances cannot be loaded.
        return Observable.zip(
                AccountBalanceRepository.getInstance().getAvailableBalances(false).onErrorResumeNext(Observable.just(new HashMap<Integer, String>())),
                CoinCache.fetchCoins(true).compose(RxTransformers.applyIoToMainWithLifecycle(getView())),
                (Func2<Map<Integer, String>, List<Coin>, Boolean>) (map, coinList) -> {
                    if (coinList == null || coinList.isEmpty()) {
                        return true;
                    }

                    // This fills the list only when it is empty, which lets the refresh(false)
                    // path show coins without calling loadCoins.
                    if (coins.isEmpty()) {
                        for (ViewHandlerNamed obj : coinList) {
                            if (obj instanceof Coin && ((Coin) obj).isTransfer()) {
                                if (currency.equalsIgnoreCase(((Coin) obj).getShortName())) {
                                    ((Coin) obj).setSelected(true);
                                } else {
                                    ((Coin) obj).setSelected(false);
                                }
                                coins.add(obj);
                            }
                        }
                    }

                    // With no balances the maps keep their previous values and nothing is cleared.
                    if (map == null || map.isEmpty()) {
                        return true;
                    }
                    for (Map.Entry<Integer, String> entry : map.entrySet()) {
                        if (entry.getKey() == null) {
                            continue;
                        }

                        int coinId = entry.getKey();
                        String shortName = "";
                        // Linear search for the coin with this id. For example, entry {5:
                        // "1.23456789"} and a coin with id 5 named "ETH" stores otcValues["eth"]
                        // as the truncated amount; ids with no matching coin are skipped.
                        for (Coin coin : coinList) {
                            if (coinId == coin.getCoinId()) {
                                shortName = coin.getShortName();
                                break;
                            }
                        }
                        if (!TextUtils.isEmpty(shortName)) {
                            otcValues.put(shortName.toLowerCase(), formatPrice(entry.getValue(), shortName));
                        }
                    }
                    return true;
                });
    }

    public Observable<Boolean> loadCoins(boolean showLoading) {
        // A null or empty coin list leaves the current list untouched. Otherwise it is cleared and
        // rebuilt with coins where isTransfer() is true, and the selected flag is reset on each.
        return CoinCache.fetchCoins(showLoading)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .map(marketCoins -> {
                    if (marketCoins == null || marketCoins.isEmpty()) {
                        return true;
                    }
                    coins.clear();
                    for (ViewHandlerNamed obj : marketCoins) {
                        if (obj instanceof Coin && ((Coin) obj).isTransfer()) {
                            if (currency.equalsIgnoreCase(((Coin) obj).getShortName())) {
                                ((Coin) obj).setSelected(true);
                            } else {
                                ((Coin) obj).setSelected(false);
                            }
                            coins.add(obj);
                        }
                    }
                    return true;
                });
    }

    public void refresh(boolean showLoading) {
        Observable<Boolean> observable;
        if (showLoading) {
            // The balance zip runs inside flatMap, so it starts only after loadCoins has emitted
            // and rebuilt the list; loadCoins itself is always called with false here.
            observable = loadCoins(false).flatMap(aBoolean -> Observable.zip(loadOtcValues(), loadProValues(), (otc, pro) -> true));
        } else {
            // Without a loading indicator the coin list is not refetched through loadCoins; both
            // balance loads run together and the zip emits once both have emitted.
            observable = Observable.zip(loadOtcValues(), loadProValues(), (otc, pro) -> true);
        }
        observable.subscribe(new CallbackSubscriber<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                super.onNext(aBoolean);
                onDataLoaded(aBoolean);
            }

            public void onDataLoaded(Boolean ok) {
                // One view callback covers the whole load; the view reads coins and the value maps
                // through the getters.
                getView().onDataUpdated();
            }

            @Override
            public void handleApiError(APIStatusErrorException exception) {
                super.handleApiError(exception);
                exception.printStackTrace();
                // Only a refresh started with a loading indicator needs it dismissed on failure.
                if (showLoading) {
                    getView().dismissLoading();
                }
            }

            @Override
            public void handleError(Throwable throwable) {
                super.handleError(throwable);
                throwable.printStackTrace();
                if (showLoading) {
                    getView().dismissLoading();
                }
            }
        });
    }

    private String formatPrice(String value, String currency) {
        // Cuts the value to the precision PrecisionUtils gives for TradeType.MARGIN and this
        // currency, for both the OTC and the pro maps.
        return NumberUtils.truncate(value, PrecisionUtils.getPrecisionForType(TradeType.MARGIN, currency));
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    @Keep
    public void onCoinChange(CoinWrapper event) {
        // Events without a coin or short name are ignored, so currency never becomes null here.
        if (event.coin == null || event.coin.getShortName() == null) {
            return;
        }
        currency = event.coin.getShortName();
        // Only the selected flags change; the balance maps already hold every loaded coin, so no
        // reload is needed before notifying the view.
        if (!coins.isEmpty()) {
            for (ViewHandlerNamed obj : coins) {
                if (obj instanceof Coin) {
                    if (currency.equalsIgnoreCase(((Coin) obj).getShortName())) {
                        ((Coin) obj).setSelected(true);
                    } else {
                        ((Coin) obj).setSelected(false);
                    }
                }
            }
        }
        FinanceClickTracker.trackEvent(getActivity(), "currency_tab");
        getView().onDataUpdated();
    }

    /**
     * Delivered on the main thread, so the login screen can be opened and this activity finished
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        LoginNavigator.getInstance().openLogin(getActivity(), null);
        getActivity().finish();
    }

    /**
     * The screen's callbacks: onDataUpdated after a successful load or a coin change,
     * dismissLoading after a failed refresh(true).
     */
    public interface Ui extends HuobiView {
        void onDataUpdated();
        void dismissLoading();
    }
}
