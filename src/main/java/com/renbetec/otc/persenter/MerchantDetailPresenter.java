/*
 * Loads and shows one merchant's detail screen: the merchant's profile plus its online buy and
 * sell ads in two recycler lists, and starts an order when an ad is clicked. attach reads the
 * merchant id from the launching intent, wires both lists to adapters backed by buyAds and
 * sellAds, builds the shared ad click listener, then fires three requests whose results are zipped
 * into one map and pushed to the view. A click checks login, asks OtcErrorHandler for a ticket and
 * opens a PlaceOrderDialog with it; needRefresh carries a pending profile refresh into onResume.
 * Between onStart and onStop the presenter listens on EventBus for token errors, which send the
 * user to login.
 */
package com.renbetec.otc.persenter;

import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.otc.dialog.PlaceOrderDialog;
import com.renbetec.otc.helper.OtcErrorHandler;
import com.renbetec.otc.bean.Ads;
import com.renbetec.otc.bean.MerchantInfo;
import com.renbetec.otc.bean.OtcAdTicket;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.listener.AdsListener;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.otc.ui.PublicAdsActivity;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.VerticalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class MerchantDetailPresenter extends ActivityPresenter<MerchantDetailPresenter.MerchantDetailView> {
    /**
     * Read from the launch intent's merchant_id extra, and 0 when the extra is absent; refresh()
     * reloads with the same id.
     */
    private long merchantId;
    TradeType selectedTradeType;
    PlaceOrderDialog tradeDialog;
    private EasyAdapter<Ads> buyAdapter;
    private EasyAdapter<Ads> sellAdapter;
    private AdsListener adsClickListener;
    /**
     * Backing lists owned by this presenter and handed to the adapters; they are refilled in
     * place, so each adapter keeps the same list instance.
     */
    private List<Ads> buyAds = new ArrayList<>();
    private List<Ads> sellAds = new ArrayList<>();
    /**
     * Set when the ticket flow opened security settings, so the profile is refreshed once the user
     * comes back to this screen.
     */
    private boolean needRefresh = false;

    @Override
    public void attach(BaseCoreActivity activity, MerchantDetailView view) {
        super.attach(activity, view);
        merchantId = getActivity().getIntent().getLongExtra("merchant_id", 0L);
        // Order matters: the adapters and the click listener must exist before results arrive,
        // because showBuyAds and showSellAds use both.
        setupRecyclers();
        createAdsClickListener();
        loadData(merchantId);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            // Cleared before refreshing so the profile is fetched only once per trip to security
            // settings.
            needRefresh = false;
            AccountHelper.getInstance().refreshProfile();
        }
    }

    public void refresh() {
        loadData(merchantId);
    }

    private void createAdsClickListener() {
        // One listener shared by every ad in both lists; the tracked label depends on whether the
        // ad has a taker limit and on its trade type.
        adsClickListener = (ads, position) -> {
            if (ads.hasTakerLimit()) {
                if (!ads.getTradeType().isBuy()) {
                    OtcTracker.trackClick(getActivity(), "buy_limited");
                } else {
                    OtcTracker.trackClick(getActivity(), "sell_limited");
                }
            } else {
                if (!ads.getTradeType().isBuy()) {
                    OtcTracker.trackClick(getActivity(), "buy");
                } else {
                    OtcTracker.trackClick(getActivity(), "sell");
                }
            }
            // Logged-out users are routed to login with an empty jump target instead of requesting
            // a ticket.
            if (AccountHelper.getInstance().isLogin()) {
                // Kept in a field as the last selected type; the async callback binds the
                // clicked ad's own trade type.
                selectedTradeType = ads.getTradeType();
                OtcErrorHandler.requestTicket(getActivity(), ads, (HuobiView) getView(),
                        new OtcErrorHandler.AdTicketCallback() {
                            @Override
                            public void onTicketReceived(OtcAdTicket ticket) {
                                // A new dialog per ticket; the ad's price is replaced by the
                                // ticket's price before binding, so the dialog shows the price
                                // that came with the ticket.
                                tradeDialog = new PlaceOrderDialog(getActivity());
                                tradeDialog.show();
                                tradeDialog.setTicket(ticket);
                                ads.setPrice(ticket.getPrice());
                                tradeDialog.bindData(ads, ads.getTradeType());
                            }

                            @Override
                            public void onSecuritySettingsOpened() {
                                needRefresh = true;
                            }
                        }
                );
            } else {
                LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(null, null));
            }
        };
    }

    private void setupRecyclers() {
        getView().getBuyRecycler().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        buyAdapter = new EasyAdapter<>(buyAds);
        getView().getBuyRecycler().setAdapter(buyAdapter);
        // Draws a 0.5dp divider with a left margin between rows; the override leaves the base
        // offsets as they are.
        getView().getBuyRecycler().addItemDecoration(new VerticalDividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider_with_left_margin), ScreenUtils.dpToPx(0.5f), false, true) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int size = buyAds.size();
            }
        });
        getView().getBuyRecycler().setHasFixedSize(true);
        // Nested scrolling is off so the list moves with its parent container rather than
        // scrolling on its own.
        getView().getBuyRecycler().setNestedScrollingEnabled(false);

        getView().getSellRecycler().setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        sellAdapter = new EasyAdapter<>(sellAds);
        getView().getSellRecycler().setAdapter(sellAdapter);
        getView().getSellRecycler().addItemDecoration(new VerticalDividerItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.divider_with_left_margin), ScreenUtils.dpToPx(0.5f), false, true) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);
                int size = sellAds.size();
            }
        });
        getView().getSellRecycler().setHasFixedSize(true);
        getView().getSellRecycler().setNestedScrollingEnabled(false);
    }

    /**
     * Builds three requests, each switched to the main thread and tied to the view's lifecycle,
     * and zips them so the view updates only after the buy ads, sell ads and merchant info have
     * all arrived; if any one request fails, the combined stream goes to the error handlers
     * instead.
     */
    private void loadData(long merchantId) {
        Map extra = null;
        extra = new HashMap<>();
        // Only the first page of ads is requested; tradeType selects the buy side here and the
        // sell side in the second map.
        extra.put("currPage", "1");
        extra.put("tradeType", TradeType.BUY.value);
        Observable<List<Ads>> obBuy = OtcRemoteApi.loadMerchantOnlineAds(merchantId, extra)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()));

        extra = new HashMap<>();
        extra.put("currPage", "1");
        extra.put("tradeType", TradeType.SELL.value);
        Observable<List<Ads>> obSell = OtcRemoteApi.loadMerchantOnlineAds(merchantId, extra)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()));

        Observable<MerchantInfo> obMerchantInfo = OtcRemoteApi.loadMerchantInfo(merchantId)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()));

        // The combiner packs the three results into a map under fixed keys that handleResult reads
        // back.
        Observable.zip(obBuy, obSell, obMerchantInfo, (onlineBuy, onlineSell, merchantInfo) -> {
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("onlineBuy", onlineBuy);
                    maps.put("onlineSell", onlineSell);
                    maps.put("merchantInfo", merchantInfo);
                    return maps;
                }
        )
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResult((Map<String, Object>) o);
                    }


                    @Override
                    public void onStart() {
                        super.onStart();
                        getView().getLoadingLayout().showLoading();
                    }

                    // Hands the map to the base subscriber's onNext first, then switches the
                    // loading layout to content and fills both lists and the merchant header.
                    public void handleResult(Map<String, Object> result) {
                        super.onNext(result);
                        getView().getLoadingLayout().showContent();
                        showBuyAds((List<Ads>) result.get("onlineBuy"));
                        showSellAds((List<Ads>) result.get("onlineSell"));
                        MerchantInfo merchantInfo = (MerchantInfo) result.get("merchantInfo");
                        getView().showMerchantInfo(merchantInfo);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        super.handleApiError(e);
                        getView().getLoadingLayout().showError();
                    }

                    @Override
                    public void handleError(Throwable e) {
                        super.handleError(e);
                        getView().getLoadingLayout().showError();
                    }
                });
    }

    /**
     * A null or empty result hides the buy list and returns without touching buyAds or the
     * adapter. Otherwise each ad gets the shared click listener and type handler 1, then the list
     * is replaced and the adapter is told to redraw.
     */
    private void showBuyAds(List<Ads> ads) {
        if (ads == null || ads.isEmpty()) {
            getView().setBuyListVisible(false);
            return;
        }
        buyAds.clear();
        for (Ads adsItem : ads) {
            adsItem.setAdsClickListener(adsClickListener);
            adsItem.setTypeHandler(1);
        }
        buyAds.addAll(ads);
        buyAdapter.notifyDataSetChanged();
        getView().setBuyListVisible(true);
    }

    /**
     * Same steps as showBuyAds, applied to the sell list and its adapter.
     */
    private void showSellAds(List<Ads> ads) {
        if (ads == null || ads.isEmpty()) {
            getView().setSellListVisible(false);
            return;
        }
        sellAds.clear();
        for (Ads adsItem : ads) {
            adsItem.setAdsClickListener(adsClickListener);
            adsItem.setTypeHandler(1);
        }
        sellAds.addAll(ads);
        sellAdapter.notifyDataSetChanged();
        getView().setSellListVisible(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception; onStop mirrors it when unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread while registered; opens login with a jump target pointing at
     * PublicAdsActivity and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onTokenError(TokenErrorEvent event) {
        Intent intent = new Intent(getActivity(), PublicAdsActivity.class);
        LoginNavigator.getInstance().openLogin(getActivity(), new JumpTarget(intent, intent));
        getActivity().finish();
    }

    /**
     * Contract the hosting activity implements so the presenter can reach both recycler views,
     * list visibility, the merchant header and the loading layout.
     */
    public interface MerchantDetailView extends HuobiView {

        RecyclerView getBuyRecycler();

        RecyclerView getSellRecycler();

        void setBuyListVisible(boolean visible);

        void setSellListVisible(boolean visible);

        void showMerchantInfo(MerchantInfo info);

        LoadingLayout getLoadingLayout();

    }
}
