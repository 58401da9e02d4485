/*
 * Loads one coin's public ads for a trade side, page by page, for a fragment of the OTC home. Each
 * load builds the filter from the view's current getters, so a changed drawer filter takes effect
 * on the next refresh. Responses replace or extend one kept list, and the view gets a copy plus
 * whether load more stays enabled. A trade ticket can be requested for an ad, and on success the
 * view opens the trade dialog with it.
 */
package com.renbetec.otc.persenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.renbetec.app.BaseFragmentPresenter;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.otc.bean.Ads;
import com.renbetec.otc.bean.OtcAdTicket;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.helper.OtcErrorHandler;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.LoadingLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One coin page of the OTC home: the ads of one coin and side, paged, with the drawer's filter.
 */
public class PublicAdsFragmentPresenter extends BaseFragmentPresenter<PublicAdsFragmentPresenter.PageView> {
    /**
     * Sent as the page size and also used as the more-pages test: a full page of 10 keeps load
     * more enabled.
     */
    static final int PAGE_SIZE = 10;
    private final List<ViewHandlerNamed> ads = new ArrayList<>();
    /**
     * Last page that loaded; it only advances when a response arrives, so a failed load more
     * retries the same page.
     */
    private int currPage = 1;

    /**
     * refresh restarts at page 1, else the next page is appended; showLoading shows the loading
     * state first.
     */
    public void loadAds(boolean refresh, boolean showLoading) {
        PageView view = getView();
        if (showLoading) {
            view.showLoading();
        }
        // After page 2 a load more asks for page 3; a refresh always asks for page 1.
        final int page = refresh ? 1 : currPage + 1;
        Map<String, Object> filter = new HashMap<>();
        filter.put("coinId", view.getCoinId());
        filter.put("tradeType", view.getTradeType().value);
        filter.put("currPage", page);
        filter.put("pageSize", PAGE_SIZE);
        // Values that are empty or "0" are left out, so the server gets no filter for them.
        putIfSet(filter, "currency", view.getLegalCoin());
        putIfSet(filter, "payMethod", view.getPayMethod());
        putIfSet(filter, "country", view.getCountry());
        putIfSet(filter, "blockType", view.getMerchantName());
        // The amount is sent as the view's text, and only when it parses to a number above zero.
        if (view.getAmount() != null && Double.parseDouble(view.getAmount()) > 0) {
            filter.put("amount", view.getAmount());
        }
        if (view.getFilterIds() != null && !view.getFilterIds().isEmpty()) {
            // Tag ids go as one comma-joined string, so [3, 7] becomes "3,7".
            filter.put("tagIds", TextUtils.join(",", view.getFilterIds()));
        }
        // Buyers see the cheapest sell ads first, sellers the highest buy ads.
        String orderByPrice = view.getTradeType() == TradeType.SELL ? "asc" : "desc";
        OtcRemoteApi.loadPublicAds(1, orderByPrice, filter)
                .compose(RxTransformers.applyIoToMainWithLifecycle(view))
                .subscribe(CallbackSubscriber.create(list -> {
                    currPage = page;
                    if (page == 1) {
                        // Page 1 replaces the list; later pages append.
                        ads.clear();
                    }
                    if (list != null) {
                        ads.addAll(list);
                    }
                    // A short or missing page means no more pages. A page of exactly 10 still
                    // allows one more request, which may come back empty.
                    boolean more = list != null && list.size() >= PAGE_SIZE;
                    // The view gets a copy, so later loads do not change a list it already holds.
                    getView().showAds(new ArrayList<>(ads));
                    getView().onRefreshDone(more);
                    if (!more) {
                        getView().onLoadMoreEnd();
                    }
                }, e -> getView().showLoadError(), e -> getView().showLoadError()));
    }

    public void requestAdTicket(Context context, Ads ads) {
        // OtcErrorHandler fetches the ticket; on success the trade dialog opens for this ad with
        // that ticket.
        OtcErrorHandler.requestTicket(context, ads, getView(), new OtcErrorHandler.AdTicketCallback() {
            @Override
            public void onTicketReceived(OtcAdTicket bean) {
                getView().showTradeDialog(ads, bean);
            }

            @Override
            public void onSecuritySettingsOpened() {
            }
        });
    }

    private static void putIfSet(Map<String, Object> map, String key, String value) {
        if (!TextUtils.isEmpty(value) && !"0".equals(value)) {
            map.put(key, value);
        }
    }

    public interface PageView extends HuobiView {
        SmartRefreshLayout getRefreshLayout();

        RecyclerView getRecyclerView();

        LoadingLayout getLoadingLayout();

        TradeType getTradeType();

        int getCoinId();

        String getMerchantName();

        String getPayMethod();

        String getCountry();

        List<Integer> getFilterIds();

        String getLegalCoin();

        String getAmount();

        void showTradeDialog(Ads ads, OtcAdTicket ticket);

        void showAds(List<ViewHandlerNamed> adsList);

        void onLoadMoreEnd();

        void showLoading();

        void onRefreshDone(boolean enableLoadMore);

        void showLoadError();
    }
}
