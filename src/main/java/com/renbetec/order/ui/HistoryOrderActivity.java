/*
 * History order list screen that mirrors CurrentOrderActivity. It sets up the list, refresh
 * container, loading layout, collapsing toolbar and HistoryOrderFilterPopup, then gives those
 * views to HistoryOrderPresenter through the HistoryOrderView getters. Filter choices go from the
 * popup through onFilter to the presenter. The popup's show and dismiss callbacks restyle the
 * filter header and toggle a mask view. Unlike the current-order screen, it has no history button,
 * and the toolbar is set up only when the presenter supplies a symbol through showSymbol.
 */
package com.renbetec.order.ui;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.order.persenter.HistoryOrderPresenter;
import com.renbetec.order.tracking.OrderTracker;
import com.renbetec.view.BasePopupWindow;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class HistoryOrderActivity extends BaseActivity<HistoryOrderPresenter, HistoryOrderPresenter.HistoryOrderView>
        implements AppBarLayout.OnOffsetChangedListener, HistoryOrderPresenter.HistoryOrderView,
        HistoryOrderFilterPopup.FilterListener, BasePopupWindow.PopupWindowListener {

    private RecyclerView orderList;
    private LinearLayoutManager layoutManager;
    private LoadingLayout loadingLayout;

    private SmartRefreshLayout refreshLayout;

    private TextView filterView;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private TextView titleView;
    private AppBarLayout appBarLayout;

    private HistoryOrderFilterPopup filterPopup;
    /**
     * Dim overlay shown only while the filter popup is open.
     */
    private View popupMaskView;

    private CoordinatorLayout rootLayout;

    @Override
    protected HistoryOrderPresenter createPresenter() {
        return new HistoryOrderPresenter();
    }

    @Override
    protected HistoryOrderPresenter.HistoryOrderView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_order;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();
        orderList = viewFinder.findView(R.id.hisory_order_rv);

        // Same divider styling as the current-order list; both sizes are converted from dp to
        // pixels for the screen density.
        orderList.addItemDecoration(
                new CommonVerticalDividerItemDecoration(ContextCompat.getDrawable(this, R.color.global_item_bg), ContextCompat.getDrawable(this, R.color.global_divider_color), ScreenUtils.dpToPx(10.0f), ScreenUtils.dpToPx(0.5f), true));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        orderList.setLayoutManager(layoutManager);

        refreshLayout = viewFinder.findView(R.id.tradePtrFrame);
        loadingLayout = viewFinder.findView(R.id.loading_layout);
        filterView = viewFinder.findView(R.id.order_select_tv);
        collapsingToolbar = viewFinder.findView(R.id.collapsing_toolbar);
        toolbar = viewFinder.findView(R.id.toolbar);
        // The fixed resource title goes on the collapsing toolbar; the symbol text is set later by
        // showSymbol.
        collapsingToolbar.setTitle(getString(R.string.history_order_title));
        titleView = viewFinder.findView(R.id.order_history_title_tv);
        appBarLayout = viewFinder.findView(R.id.appbar_layout);

        filterPopup = new HistoryOrderFilterPopup(this);

        popupMaskView = viewFinder.findView(R.id.popup_window_view);

        rootLayout = viewFinder.findView(R.id.cl_root);

        // Unlike CurrentOrderActivity, setupToolbar is not called here, so the toolbar stays
        // unconfigured until showSymbol runs.
        gIOignoreView(rootLayout);
    }

    @Override
    protected void initData() {
        // Relies on the views and popup assigned in initViews, so it must run after it.
        filterView.setOnClickListener((v) -> {
            filterPopup.showAsDropDown(appBarLayout);
            // Logged inline with its own event name, separate from the current-order screen's
            // "open_filter" event.
            OrderTracker.logOrderClick(this, "history_filter");
        });

        // Registering this listener is what makes onOffsetChanged hide or show titleView.
        appBarLayout.addOnOffsetChangedListener(this);

        filterPopup.setFilterListener(this);
        filterPopup.setPopupWindowListener(this);
    }

    @Override
    public void showSymbol(String simpleName) {
        // Sets up the toolbar here with the symbol as its title. If the presenter never calls this
        // method, the toolbar keeps whatever the layout gave it.
        setupToolbar(toolbar, simpleName, true);

        titleView.setText(simpleName);
    }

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
        return orderList;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The title hides only at full collapse. With a total scroll range of 240, an offset of
        // -240 hides it, and any offset from 0 to -239 shows it.
        if (appBarLayout.getTotalScrollRange() == Math.abs(verticalOffset)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilter(String symbol, boolean buy, int tradeType) {
        getPresenter().applyFilter(symbol, buy, tradeType);
        // The popup closes only after the presenter has the new filter.
        filterPopup.dismiss();
    }

    @Override
    public void popupWindowShow() {
        // Focus styling while the popup is open; popupWindowDismiss restores the color, the icon
        // and the mask.
        filterView.setTextColor(ContextCompat.getColor(this, R.color.global_jump_btn_color));
        filterView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.order_filter_focus_icon), null, null, null);
        popupMaskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void popupWindowDismiss() {
        filterView.setTextColor(ContextCompat.getColor(this, R.color.global_secondary_text_color));
        filterView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.order_filter_normal_icon), null, null, null);
        popupMaskView.setVisibility(View.GONE);
    }
}
