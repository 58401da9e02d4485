/*
 * Shared coin-list fragment that inflates a layout holding a RecyclerView and a LoadingLayout, and
 * acts as the presenter's view by routing the loading, content, error and empty states to that
 * LoadingLayout. initViews must run before initData, because initData attaches click handlers to
 * the views found there. The empty state uses a separately inflated add-to-favorites view whose
 * click opens the symbol search screen, and the retry button asks the presenter to load again.
 * Each time the presenter reports new data, an optional RecyclerListener is handed the list.
 */
package com.renbetec.homemarket.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.homemarket.presenter.BaseCoinPresenter;
import com.renbetec.search.ui.SearchSymbolActivity;
import com.renbetec.statistics.EventLogger;
import com.renbetec.view.LoadingLayout;

public abstract class BaseCoinFragment<P extends BaseCoinPresenter> extends BaseFragment implements
        BaseCoinPresenter.CoinView {

    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private LinearLayout addCollectionLayout;
    /**
     * Optional; while it is null, onDataUpdated does nothing.
     */
    private RecyclerListener listener;

    @Override
    protected MvpView createView() {
        return getViewCallback();
    }

    public void setListener(RecyclerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void initData() {
        super.initData();
        // The presenter is held under its base type, so it is cast before reloading.
        loadingLayout.setOnRetryClickListener(view -> ((BaseCoinPresenter) getPresenter()).loadData());

        addCollectionLayout.setOnClickListener(view -> {
            EventLogger.logButtonEvent(getActivity(), "app_market_click", "add_favorite");
            Intent intent = new Intent(getActivity(), SearchSymbolActivity.class);
            getActivity().startActivity(intent);
        });
    }

    @Override
    public void onDataUpdated() {
        if (null != listener) {
            listener.onRecyclerReady(getRecyclerView());
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RecyclerView) viewFinder.findView(R.id.coin_market_rv);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        // Inflated with no parent; LoadingLayout takes it over as the empty view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.market_add_collection_empty_view, null);
        addCollectionLayout = (LinearLayout) view.findViewById(R.id.market_add_collection_ll);
        loadingLayout.setEmptyView(view);
        // Starts hidden; it is only meant to appear through the LoadingLayout's empty state.
        view.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        loadingLayout.showContent();
    }

    @Override
    public void showError() {
        loadingLayout.showError();
    }

    @Override
    public void showLoading() {
        loadingLayout.showLoading();
    }

    @Override
    public void showEmpty() {
        loadingLayout.showEmpty();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    /**
     * Subclasses may override this to give the presenter a different view object instead of this
     * fragment.
     */
    protected BaseCoinPresenter.CoinView getViewCallback() {
        return this;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coin, container, false);
    }

    public interface RecyclerListener {
        void onRecyclerReady(RecyclerView recyclerView);
    }
}
