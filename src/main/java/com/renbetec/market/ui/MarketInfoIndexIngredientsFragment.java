/*
 * Lists an index's ingredients in a recycler view and shows an error state through a
 * LoadingLayout. showIngredients records whether any items arrived, and showErrorIfEmpty later
 * shows the error only if the last push was empty or none has happened. Retry bypasses the
 * EmptyDetailPresenter and asks the hosting activity to reload, but only when that activity
 * implements IndexIngredientsHost.
 */
package com.renbetec.market.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.market.host.IndexIngredientsHost;
import com.renbetec.market.bean.IndexIngredient;
import com.renbetec.market.detail.EmptyDetailPresenter;
import com.renbetec.utils.FeatureFlags;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.RealEasyRecyclerView;

import java.util.ArrayList;
import java.util.List;

//指数成分
public class MarketInfoIndexIngredientsFragment extends BaseFragment implements EmptyDetailPresenter.EmptyDetailView {
    private RealEasyRecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    /**
     * Set by every showIngredients call and read by showErrorIfEmpty. It starts false so that an
     * error can show before any data arrives.
     */
    private boolean hasData = false;

    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_info_index_ingredients, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView = (RealEasyRecyclerView) viewFinder.findView(R.id.recycler_view);
        // Nested scrolling is off so the list does not scroll on its own inside the page.
        recyclerView.setNestedScrollingEnabled(false);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
    }

    @Override
    protected void initData() {
        super.initData();
        loadingLayout.setOnRetryClickListener(v -> {
            // Any other host activity gets no reload, and the click does nothing.
            if (getActivity() instanceof IndexIngredientsHost) {
                ((IndexIngredientsHost) getActivity()).reloadIngredients();
            }
        });
    }

    public void showIngredients(List<IndexIngredient> indexIngredients) {
        // An empty list still switches to showContent rather than an error or empty state; only
        // hasData records that it was empty.
        hasData = !FeatureFlags.isEmpty(indexIngredients);
        loadingLayout.showContent();
        List<ViewHandlerNamed> viewHandlers = new ArrayList<>();
        viewHandlers.addAll(indexIngredients);
        recyclerView.setData(viewHandlers);
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    protected EmptyDetailPresenter newPresenter() {
        return new EmptyDetailPresenter();
    }

    protected EmptyDetailPresenter.EmptyDetailView getPresenterView() {
        return this;
    }

    /**
     * Only replaces the list with the error view when the last showIngredients call had no items,
     * or none has happened; a non-empty list stays on screen.
     */
    public void showErrorIfEmpty() {
        if (!hasData) {
            loadingLayout.showError();
        }
    }
}
