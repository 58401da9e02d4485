/*
 * Hosts the list of points packs. The activity finds the loading layout, the pull-to-refresh
 * container and the RecyclerView, and gives the list a vertical layout. It then hands all three to
 * PointsListBuyPresenter through the getters.
 */
package com.renbetec.points.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.points.presenter.PointsListBuyPresenter;
import com.renbetec.view.LoadingLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The points packs on sale (USDT), paged by PointsListBuyPresenter.
 */
public class PointsListBuyActivity extends BaseActivity implements PointsListBuyPresenter.PointsListBuyView {

    /**
     * These are set in initViews, so the getters return null if called before it runs.
     */
    private LoadingLayout loadingLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected ActivityPresenter createPresenter() {
        return new PointsListBuyPresenter();
    }

    @Override
    protected MvpView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_points_list;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.points_list_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.points_list_rv);
        // Only the layout manager is set here; no adapter is attached in this class.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * These getters are the presenter's only access to the screen's views.
     */
    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
