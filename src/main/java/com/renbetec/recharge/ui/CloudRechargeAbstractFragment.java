/*
 * Base fragment for recharge project lists. It inflates the shared layout, finds the loading
 * layout and RecyclerView, and gives the RecyclerView a vertical linear layout with a divider
 * decoration. Presenters reach these views through getRecyclerView and getLoadingLayout to set the
 * adapter and switch between loading, content and empty states.
 */
package com.renbetec.recharge.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.app.LoadingView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.recharge.presenter.CloudRechargeBasePresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;

public abstract class CloudRechargeAbstractFragment<P extends CloudRechargeBasePresenter<V>, V extends LoadingView> extends BaseFragment<P, V> implements CloudRechargeView {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private LoadingLayout loadingLayout;

    @Override
    protected void initViews() {
        super.initViews();
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        recyclerView = (RecyclerView) viewFinder.findView(R.id.cloud_lock_fragment_rv);
        // The decoration takes the item background and divider color drawables, with both dp
        // values set to zero.
        recyclerView.addItemDecoration(new CommonVerticalDividerItemDecoration(
                ContextCompat.getDrawable(getActivity(), R.color.global_item_bg),
                ContextCompat.getDrawable(getActivity(), R.color.global_divider_color),
                ScreenUtils.dpToPx(0.0F),
                ScreenUtils.dpToPx(0.0F),
                true));

        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmen_cloud_recharge, container, false);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }
}
