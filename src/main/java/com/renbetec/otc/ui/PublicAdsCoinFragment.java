/*
 * Shows one page of OTC ads for a single coin and trade side, read from the arguments set in
 * newInstance. The presenter loads ads through the getters here, which expose the filter values
 * most recently pushed by AdsFilterState while the page is visible. It reports back through
 * showAds, onRefreshDone, onLoadMoreEnd and showLoadError. Pull-to-refresh and load-more both call
 * loadAds, with hasMore gating paging. Tapping an ad sends a logged-in user with a supported pay
 * method to a ticket request whose result opens the order dialog.
 */
package com.renbetec.otc.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.otc.bean.Ads;
import com.renbetec.otc.bean.OtcAdTicket;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.callback.AdsSelectListener;
import com.renbetec.otc.callback.Callback;
import com.renbetec.otc.callback.RefreshListener;
import com.renbetec.otc.dialog.PlaceOrderDialog;
import com.renbetec.otc.filter.AdsFilterState;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.helper.OtcAmountUtils;
import com.renbetec.otc.persenter.PublicAdsFragmentPresenter;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.page.SmartRefreshFooter;
import com.renbetec.page.SmartRefreshHeader;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.FeatureFlags;
import com.renbetec.utils.ListUtils;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.RealEasyRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.List;

public class PublicAdsCoinFragment extends BaseFragment implements RefreshListener, AdsSelectListener, AdsFilterState.FilterListener, PublicAdsFragmentPresenter.PageView {

    SmartRefreshLayout refreshLayout;
    RealEasyRecyclerView listView;
    private SmartRefreshHeader refreshHeader;
    private SmartRefreshFooter refreshFooter;
    PlaceOrderDialog ticketDialog;
    TradeType tradeType;
    int coinId;
    String merchantName;
    String amount;
    String payMethod;
    String legalCoin;
    String country;
    List<Integer> filterIds;
    private Callback activityCallback;
    private LoadingLayout loadingLayout;
    /**
     * Cleared by onLoadMoreEnd and set again by a pull refresh or onRefreshDone(true); while
     * false, load-more skips the request.
     */
    protected boolean hasMore = true;

    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getViewCallback();
    }

    /**
     * Arguments are read back in initViews under the same keys, coinID and tradeType.
     */
    public static PublicAdsCoinFragment newInstance(int coinId, TradeType tradeType) {
        PublicAdsCoinFragment testFragment = new PublicAdsCoinFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("coinID", coinId);
        bundle.putString("tradeType", tradeType.toString());
        testFragment.setArguments(bundle);
        return testFragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_otc_public_page_child, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // otc.activity 已经实现了此接口
        if (getActivity() instanceof Callback) {
            activityCallback = (Callback) getActivity();
        }
        // getArguments must be non-null, so the page has to be created through newInstance or
        // given these keys; a missing coinID reads as 0.
        String typeStr = getArguments().getString("tradeType");
        coinId = getArguments().getInt("coinID");
        tradeType = TradeType.parseFromValue(typeStr);
        listView = (RealEasyRecyclerView) viewFinder.findView(R.id.list_view);
        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.public_ads_ptr);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.otc_order_loading_layout);
        // Auto load-more is off, so paging starts only when the user pulls the footer.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshHeader = new SmartRefreshHeader(getContext());
        refreshLayout.setRefreshHeader(refreshHeader);
        refreshFooter = new SmartRefreshFooter(getContext());
        refreshLayout.setRefreshFooter(refreshFooter);
    }

    @Override
    protected void onDelayedVisible(boolean isVisible) {
        // Listens for filter changes only while visible, so edits made in the drawer do not reload
        // hidden pages.
        if (isVisible) {
            AdsFilterState.getInstance().addListener(this);
        } else {
            AdsFilterState.getInstance().removeListener(this);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        loadingLayout.setOnRetryClickListener(v -> {
            // With filters cached, retry reloads from the first page with the second flag set;
            // otherwise the activity is asked through onComplete to fetch the filters, and this
            // page shows loading meanwhile.
            if (OtcDynamicModel.getInstance().getAdsFilterCollection() != null) {
                getViewCallback().getLoadingLayout().showLoading();
                ((PublicAdsFragmentPresenter) getPresenter()).loadAds(true, true);
            } else if (activityCallback != null) {  //如果页面未拉取
                activityCallback.onComplete();
                showLoading();
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Without more data the request is skipped and the footer is put into its
                // no-more-data state.
                if (hasMore) {
                    ((PublicAdsFragmentPresenter) getPresenter()).loadAds(false, false);
                } else {
                    onLoadMoreEnd();
                }
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh reopens paging before requesting the first page.
                hasMore = true;
                ((PublicAdsFragmentPresenter) getPresenter()).loadAds(true, false);
            }
        });
    }

    /*
     * MVP模式Fragment
     * */
    protected PublicAdsFragmentPresenter.PageView getViewCallback() {
        return this;
    }

    protected PublicAdsFragmentPresenter newPresenter() {
        return new PublicAdsFragmentPresenter();
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return listView;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public TradeType getTradeType() {
        return tradeType;
    }

    @Override
    public int getCoinId() {
        return coinId;
    }

    @Override
    public String getMerchantName() {
        return merchantName;
    }

    @Override
    public String getPayMethod() {
        return payMethod;
    }

    @Override
    public String getCountry() {
        return country;
    }

    @Override
    public List<Integer> getFilterIds() {
        return filterIds;
    }

    @Override
    public String getLegalCoin() {
        return legalCoin;
    }

    /**
     * Normalises the raw amount through a double, falling back to 0.0, so "100" is sent as
     * "100.0".
     */
    @Override
    public String getAmount() {
        return String.valueOf(OtcAmountUtils.parseDoubleOrDefault(this.amount, 0.0));
    }

    @Override
    public void showTradeDialog(Ads ads, OtcAdTicket ticket) {
        // A new dialog is created for each ticket, and the ad's price is overwritten with the
        // ticket's price before binding, so the dialog works from the ticket's price.
        ticketDialog = new PlaceOrderDialog(getContext());
        ticketDialog.show();
        ticketDialog.setTicket(ticket);

        ads.setPrice(ticket.getPrice());

        ticketDialog.bindData(ads, tradeType);
    }

    @Override
    public void showAds(List<ViewHandlerNamed> adsList) {
        // Each ad gets this page as its select listener, so taps reach onAdsSelected.
        for (ViewHandlerNamed data : adsList) {
            ((Ads) data).setListener(this);
        }

        listView.setData(adsList);

        // An empty list switches to the empty view; otherwise content is shown.
        if (FeatureFlags.isEmpty(adsList)) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
    }

    @Override
    public void onLoadMoreEnd() {
        // Records the end of paging so onLoadMore stops asking the presenter.
        hasMore = false;
        refreshLayout.finishLoadMore();
        refreshLayout.setNoMoreData(true);
    }

    @Override
    public void showLoading() {
        getLoadingLayout().showLoading();
    }

    @Override
    public void onRefreshDone(boolean enableLoadMore) {
        // Ends both the refresh and load-more spinners. Paging is reopened only when
        // enableLoadMore is true; otherwise hasMore and the no-more-data flag stay as they were.
        // The header then shows the current time as its last update.
        getLoadingLayout().showContent();
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        if (enableLoadMore) {
            hasMore = true;
            refreshLayout.setNoMoreData(false);
        }

        String formatTime = DateUtils.formatTime(DateUtils.getCurrentTime());
        refreshHeader.setLastUpdateText(formatTime);
    }

    @Override
    public void showLoadError() {
        loadingLayout.showError();
    }

    @Override
    public void onAdsSelected(Ads ads) {
        // Logged-out users are sent to login with an empty JumpTarget, and nothing is tracked.
        if (!AccountHelper.getInstance().isLogin()) {
            LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(null, null));
        } else {
            // A ticket is requested only when the ad has a usable pay method; otherwise a toast
            // says the pay method is not supported.
            if (ads.hasEnablePay()) {
                ((PublicAdsFragmentPresenter) getPresenter()).requestAdTicket(getContext(), ads);
            } else {
                ToastUtils.showCustomLong(R.string.otc_order_detail_pay_method_not_support);
            }

            // Tracking runs whether or not a ticket was requested. The event is named for the side
            // opposite the ad's trade type, with a _limited suffix when hasTakerLimit is true.
            if (ads.hasTakerLimit()) {  //限额不满足
                if (!ads.getTradeType().isBuy()) {
                    trackEvent("buy_limited");
                } else {
                    trackEvent("sell_limited");
                }
            } else {
                if (!ads.getTradeType().isBuy()) {
                    trackEvent("buy");
                } else {
                    trackEvent("sell");
                }
            }
        }
    }

    private void trackEvent(String event) {
        OtcTracker.trackClick(getContext(), event);
    }

    @Override
    public void onRefresh() {
        showErrorView();
    }

    public void showErrorView() {
        showLoadError();
    }

    @Override
    public void onFilterChanged(String merchantName, String amount, String payMethod, String legalCoin, String country, List<Integer> filterIds) {

        // Old values are kept so the change test below can compare them after the fields are
        // overwritten.
        String oldMerchantName = this.merchantName;
        String oldAmount = this.amount;
        String oldPayMethod = this.payMethod;
        String oldLegalCoin = this.legalCoin;
        String oldCountry = this.country;
        List<Integer> oldFilterIds = this.filterIds;

        this.merchantName = merchantName;
        this.amount = amount;
        this.payMethod = payMethod;
        this.legalCoin = legalCoin;
        this.country = country;
        this.filterIds = filterIds;

        Logger.debug(PublicAdsCoinFragment.class.getSimpleName(), "legalCoin = " + legalCoin + "; merchant = " + merchantName + "; payMethod = " + payMethod + "; countryOrRegion = " + country);

        // Any field that differs under TextUtils.equals, which treats two nulls as equal, or tag
        // ids without the same elements counts as a change.
        boolean filterChanged = !TextUtils.equals(oldMerchantName, this.merchantName) ||
                !TextUtils.equals(oldAmount, this.amount) ||
                !TextUtils.equals(oldPayMethod, this.payMethod) ||
                !TextUtils.equals(oldLegalCoin, this.legalCoin) ||
                !TextUtils.equals(oldCountry, this.country) ||
                !ListUtils.containsSameElements(oldFilterIds, filterIds);

        // Always reloads the first page. The second flag is true if the filters changed or the
        // list is empty or unbound: unchanged filters over 20 shown ads pass false, and a new
        // amount passes true. Skipped while there is no presenter.
        if (getPresenter() != null) {
            ((PublicAdsFragmentPresenter) getPresenter()).loadAds(true, filterChanged || listView.getAdapter() == null || listView.getAdapter().getItemCount() == 0);
        }

    }
}
