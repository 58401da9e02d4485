/*
 * Order list screen that sets up the order RecyclerView, a pull-to-refresh container, a loading
 * layout, a collapsing toolbar and a filter popup, then exposes those views to
 * CurrentOrderPresenter through the CurrentOrderView getters so the presenter can fill them.
 * Filter choices arrive from CurrentOrderFilterPopup in onFilter and go on to the presenter. The
 * popup's show and dismiss callbacks restyle the filter header and toggle a mask view. The history
 * button opens HistoryOrderActivity with the presenter's current symbol and trade type, and the
 * app bar's collapse state controls a secondary title view.
 */
package com.renbetec.order.ui;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.order.persenter.CurrentOrderPresenter;
import com.renbetec.order.tracking.OrderTracker;
import com.renbetec.view.BasePopupWindow;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Registered with ARouter under this path, so other modules can open the screen by route string
 * instead of by class reference.
 */
@Route(path = "/account/orders")
public class CurrentOrderActivity extends BaseActivity<CurrentOrderPresenter, CurrentOrderPresenter.CurrentOrderView>
        implements AppBarLayout.OnOffsetChangedListener, CurrentOrderPresenter.CurrentOrderView,
        CurrentOrderFilterPopup.FilterListener, BasePopupWindow.PopupWindowListener {

    private RecyclerView orderList;
    private LinearLayoutManager layoutManager;
    private LoadingLayout loadingLayout;

    private SmartRefreshLayout refreshLayout;

    private TextView filterView;

    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private TextView titleView;
    private AppBarLayout appBarLayout;

    private CurrentOrderFilterPopup filterPopup;
    private TextView historyView;
    /**
     * Dim overlay that is visible only while the filter popup is open, toggled by popupWindowShow
     * and popupWindowDismiss.
     */
    private View popupMaskView;

    private CoordinatorLayout rootLayout;

    @Override
    protected CurrentOrderPresenter createPresenter() {
        return new CurrentOrderPresenter();
    }

    @Override
    protected CurrentOrderPresenter.CurrentOrderView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_current_order;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();
        orderList = viewFinder.findView(R.id.current_order_rv);

        // Divider sizes are given in dp and converted to pixels, so the spacing scales with screen
        // density.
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
        // The collapsing title is a fixed resource string; the symbol name goes only to titleView
        // through showSymbol.
        collapsingToolbar.setTitle(getString(R.string.open_orders));
        titleView = viewFinder.findView(R.id.current_order_title_tv);
        appBarLayout = viewFinder.findView(R.id.appbar_layout);

        // The popup is built here but gets its listeners only in initData.
        filterPopup = new CurrentOrderFilterPopup(this);

        historyView = viewFinder.findView(R.id.history_order_view_tv);
        popupMaskView = viewFinder.findView(R.id.popup_window_view);

        setupToolbar(toolbar, "", true);

        rootLayout = viewFinder.findView(R.id.cl_root);

        gIOignoreView(rootLayout);
    }

    @Override
    protected void initData() {
        // Every listener registered here touches fields assigned in initViews, so this must run
        // after initViews or the calls hit null fields.
        filterView.setOnClickListener((v) -> {
            // Anchored to the app bar, so the popup opens just below the header whether it is
            // collapsed or expanded.
            filterPopup.showAsDropDown(appBarLayout);
            logOrderClick("open_filter");
        });

        appBarLayout.addOnOffsetChangedListener(this);

        filterPopup.setFilterListener(this);
        filterPopup.setPopupWindowListener(this);

        historyView.setOnClickListener((v) -> {
            logOrderClick("history");
            // The symbol and trade type are read from the presenter at click time, so a filter
            // applied earlier carries over; the extra keys "symbol" and "extra_trade_type" are the
            // contract with the receiving screen.
            startActivity(new Intent(this, HistoryOrderActivity.class).putExtra("symbol", getPresenter().getSymbol()).putExtra("extra_trade_type", getPresenter().getTradeType()));
        });
    }

    private void logOrderClick(String eventName) {
        OrderTracker.logOrderClick(this, eventName);
    }

    /**
     * Called by the presenter; it updates only the secondary title and leaves the collapsing
     * toolbar title unchanged.
     */
    @Override
    public void showSymbol(String simpleName) {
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
        // verticalOffset is 0 when the bar is fully expanded and goes negative as it collapses.
        // With a scroll range of 300, an offset of -300 hides the title, while -120 keeps it
        // visible.
        if (appBarLayout.getTotalScrollRange() == Math.abs(verticalOffset)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFilter(String symbol, boolean waitingOnly, String tradeType) {
        // The presenter gets the new criteria before the popup closes; waitingOnly and tradeType
        // are passed through unchanged.
        getPresenter().applyFilter(symbol, waitingOnly, tradeType);
        filterPopup.dismiss();
    }

    @Override
    public void popupWindowShow() {
        // Highlighted state while the popup is open; popupWindowDismiss must reverse each of these
        // three changes.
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
