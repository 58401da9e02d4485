/*
 * Drives the symbol search screen through one list of ViewHandlerNamed items that is shared with
 * an EasyAdapter. loadHistory and search replace that list's contents and then call
 * notifyDataSetChanged. History comes from PairDatabase under the account id or "local_uid".
 * Search results come from SymbolSearchIndex and are marked collected from server favorites when
 * logged in, or from the local pair list otherwise. Row binders post events on the default
 * EventBus. The presenter registers at the end of attach and unregisters in onDestroy. It handles
 * history taps by filling the search box and star taps by adding or removing a favorite.
 */
package com.renbetec.search.presenter;

import android.support.annotation.Keep;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.network.exceptions.APIStatusErrorException;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.homemarket.event.FavoriteChangedEvent;
import com.renbetec.login.nav.FavoriteTradingPairs;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.search.data.PairDatabase;
import com.renbetec.search.bean.SearchHistoryItem;
import com.renbetec.search.bean.SearchResultItem;
import com.renbetec.search.event.SearchHistoryClickEvent;
import com.renbetec.search.index.SymbolSearchIndex;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchSymbolPresenter extends ActivityPresenter<SearchSymbolPresenter.SearchSymbolView> {

    private EasyAdapter<ViewHandlerNamed> adapter;
    /**
     * This is the same list instance handed to the adapter. It is changed in place and never
     * replaced after attach, so the adapter sees every change.
     */
    private List<ViewHandlerNamed> items;
    private boolean loggedIn;
    private String userId;

    @Override
    public void attach(BaseCoreActivity activity, SearchSymbolView view) {
        super.attach(activity, view);
        items = new ArrayList<>();
        adapter = new EasyAdapter<>(items);
        getView().getRecyclerView().setAdapter(adapter);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        getView().getRecyclerView().setLayoutManager(manager);

        loadHistory();
        loggedIn = AccountHelper.getInstance().isLogin();
        EventBus.getDefault().register(this);
    }

    /**
     * Sets userId to the logged-in account's id, falling back to "local_uid" when it is empty. If
     * no history is saved, the list and the empty view are left untouched. Otherwise the list
     * becomes a header item holding the localized latest-search text, followed by one item per
     * history entry. The history binder recognises the header by that text.
     */
    public void loadHistory() {
        if (AccountHelper.getInstance().isLogin()) {
            userId = AccountHelper.getInstance().getUserId();
        }
        if (TextUtils.isEmpty(userId)) {
            userId = "local_uid";
        }
        List<String> searchHistoryList = PairDatabase.getInstance(getActivity()).getSearchHistory(userId);
        if (searchHistoryList.size() > 0) {
            getView().showEmptyView(false);
            items.clear();

            SearchHistoryItem item = new SearchHistoryItem();
            item.setSearchKeyWord(getRes().getString(R.string.search_symbol_lastest_search));
            items.add(item);

            for (String str : searchHistoryList) {
                item = new SearchHistoryItem();
                item.setSearchKeyWord(str);
                items.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the list from the index matches. A query with no match shows the empty view and
     * returns false, while true means at least one result is shown. Each item starts with the
     * collected flag the star will display, and the favorite handler later flips it.
     */
    public boolean search(String inputString) {
        List<String> result = SymbolSearchIndex.filterSymbols(inputString);
        items.clear();

        if (AccountHelper.getInstance().isLogin()) {
            for (String symbol : result) {
                SearchResultItem item = new SearchResultItem();
                item.setSymbol(symbol);
                item.setCollected(FavoriteTradingPairs.isFavorite(symbol));
                items.add(item);
            }
        } else {
            for (String symbol : result) {
                SearchResultItem item = new SearchResultItem();
                item.setSymbol(symbol);
                // Each call reads the whole local pair list again through isLocallyCollected.
                item.setCollected(isLocallyCollected(symbol));
                items.add(item);

            }
        }

        boolean rs;
        if (items.size() > 0) {
            getView().showEmptyView(false);
            rs = true;
        } else {
            getView().showEmptyView(true);
            rs = false;
        }
        adapter.notifyDataSetChanged();
        return rs;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Favorites are refreshed from the server only for a logged-in user.
        if (AccountHelper.getInstance().isLogin()) {
            syncFavorites();
        }
    }

    private boolean isLocallyCollected(String tradingPair) {
        List<String> pairs = PairDatabase.getInstance(getActivity()).getPairs();
        // An empty or null pair is never reported as collected, whatever the stored list holds.
        return !TextUtils.isEmpty(tradingPair) && pairs.contains(tradingPair);
    }

    private void syncFavorites() {

        // The fetch runs on IO, delivers on the main thread and is tied to the view's lifecycle.
        // Each callback only passes through to CallbackSubscriber.
        FavoriteTradingPairs.fetchFavorites(false)
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(new CallbackSubscriber<List<String>>() {
                    @Override
                    public void onNext(List<String> tradingPairs) {
                        super.onNext(tradingPairs);
                    }

                    @Override
                    public void handleApiError(APIStatusErrorException e) {
                        super.handleApiError(e);
                    }

                    @Override
                    public void handleError(Throwable e) {
                        super.handleError(e);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // This pairs with the register call at the end of attach.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SearchHistoryClickEvent event) {
        String latestSearchStr = getRes().getString(R.string.search_symbol_lastest_search);
        // The header row carries the latest-search text and is ignored. Any other keyword is put
        // into the search box.
        if (!event.getItem().getSearchKeyWord().equals(latestSearchStr)) {
            getView().getEditText().setText(event.getItem().getSearchKeyWord());
        }
    }

    @Keep
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final FavoriteChangedEvent event) {
        String symbol = event.getItem().getSymbol();
        // The branch follows the item's current flag: not collected means add, collected means
        // remove.
        if (!event.getItem().isCollected()) {
            //添加收藏
            FavoriteTradingPairs.addFavorite(symbol, getActivity())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(CallbackSubscriber.create(
                            s -> {
                                // The icon and the flag change only after the server call
                                // succeeds. On failure they keep their old state and only a toast
                                // is shown.
                                updateCollectedIcon(event.getItem(), event.getView());
                                ToastUtils.showSystemShort(getStringRes(R.string.market_add_collection_success));
                            },
                            throwable -> ToastUtils.showCustomShort(getStringRes(R.string.market_add_collection_failed)),
                            code -> {
                            }));
        } else {
            //取消收藏
            FavoriteTradingPairs.removeFavorite(symbol, getActivity())
                    .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                    .subscribe(CallbackSubscriber.create(
                            s -> {
                                updateCollectedIcon(event.getItem(), event.getView());
                                ToastUtils.showSystemShort(getStringRes(R.string.market_delete_collection_success));
                            },
                            throwable -> ToastUtils.showSystemShort(getStringRes(R.string.market_delete_collection_failed)),
                            code -> {
                            }));
        }
    }

    /**
     * Flips both the star image and the item's flag, based on the current flag, so it must run
     * exactly once per successful change.
     */
    private void updateCollectedIcon(SearchResultItem item, ImageView collectView) {
        if (item.isCollected()) {
            collectView.setImageResource(R.drawable.star_common);
            item.setCollected(false);
        } else {
            collectView.setImageResource(R.drawable.star_common_light);
            item.setCollected(true);
        }
    }

    /**
     * Implemented by the screen that hosts this presenter. It supplies the list and the search box
     * and shows or hides the empty placeholder.
     */
    public interface SearchSymbolView extends HuobiView {
        RecyclerView getRecyclerView();

        EditText getEditText();

        void showEmptyView(boolean show);
    }
}
