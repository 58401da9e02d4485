/*
 * Android screen that shows an OTC order history list in a RecyclerView, with pull-to-refresh, a
 * loading layout and a drop-down filter popup. initViews finds and configures the views. The
 * OrderListView getters hand the RecyclerView, refresh layout and loading layout to the presenter.
 * The activity keeps the confirmed filter (trade type, period, merchant) and pushes it into the
 * popup before each opening. The popup sends a selection back through onFilterSelected, which
 * stores it, forwards it to the presenter and reports it for tracking. The popup's show and
 * dismiss callbacks switch the filter label's style and a mask view on and off.
 */
package com.renbetec.otc.ui;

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
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.otc.bean.Merchant;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.popup.OrderFilterPopupWindow;
import com.renbetec.otc.persenter.OrderListPresenter;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.view.BasePopupWindow;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class OrderListActivity extends BaseActivity implements OrderFilterPopupWindow.OnFilterSelectedListener, OrderListPresenter.OrderListView, BasePopupWindow.PopupWindowListener {

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private SmartRefreshLayout refreshLayout;

    private LoadingLayout loadingLayout;

    // filter

    private OrderFilterPopupWindow filterPopupWindow;

    private TextView filterTextView;

    private View popupMaskView;
    /**
     * tradeType and merchant stay null until the first onFilterSelected call, so the first opening
     * of the popup receives null for both.
     */
    private TradeType tradeType;

    /**
     * Default period. It is handed to the popup on first opening and replaced only through
     * onFilterSelected.
     */
    private int period = 6;

    private Merchant merchant;

    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;

    private CoordinatorLayout rootLayout;

    @Override
    protected ActivityPresenter createPresenter() {
        // Delegates to the protected newPresenter, so a subclass can supply a different
        // OrderListPresenter without overriding this method.
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_list;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) viewFinder.findView(R.id.otc_hisory_order_rv);
        recyclerView.addItemDecoration(
                new CommonVerticalDividerItemDecoration(
                        ContextCompat.getDrawable(this, R.color.global_item_bg),
                        ContextCompat.getDrawable(this, R.color.global_divider_color),
                        ScreenUtils.dpToPx(10f),
                        ScreenUtils.dpToPx(0.5f), true));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.otc_history_order_ptr);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.otc_order_loading_layout);
        filterTextView = (TextView) viewFinder.findView(R.id.otc_history_order_select_tv);
        collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.collapsing_toolbar);
        popupMaskView = viewFinder.findView(R.id.popup_window_view);
        collapsingToolbar.setTitle(getString(R.string.otc_order_record));
        appBarLayout = (AppBarLayout) viewFinder.findView(R.id.otc_history_order_appbar_layout);
        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.cl_root);
        gIOignoreView(rootLayout);
        // One popup instance, anchored to the filter label, is reused for every opening; the
        // dismiss call leaves it hidden until the label is clicked.
        filterPopupWindow = new OrderFilterPopupWindow(this, filterTextView);
        filterPopupWindow.dismiss();
        initToolbar();
    }

    private void reportEvent(String eventType) {
        OtcTracker.trackOrderClick(this, eventType);
    }

    @Override
    protected void initData() {
        // The stored filter is pushed into the popup before each showing, so it reflects the last
        // confirmed selection. For example, the first click passes (null, 6, null). The popup
        // drops below the app bar rather than below the label it was built with.
        filterTextView.setOnClickListener(v -> {
            filterPopupWindow.applyFilter(tradeType, period, merchant);
            filterPopupWindow.showAsDropDown(appBarLayout);
            reportEvent("filter");
        });
        // The activity serves as both listeners: selections arrive in onFilterSelected, and show
        // and dismiss events arrive in popupWindowShow and popupWindowDismiss.
        filterPopupWindow.setOnFilterSelectedListener(this);
        filterPopupWindow.setPopupWindowListener(this);
    }

    protected OrderListPresenter newPresenter() {
        return new OrderListPresenter();
    }

    protected OrderListPresenter.OrderListView getPresenterView() {
        // The activity itself implements OrderListPresenter.OrderListView, so it is returned as
        // the presenter's view.
        return this;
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
        return recyclerView;
    }

    // popwindow

    @Override
    public void popupWindowShow() {
        // Highlights the label with the focus colour and icon and shows the mask view;
        // popupWindowDismiss restores the normal colour and icon and removes the mask with GONE.
        filterTextView.setTextColor(ContextCompat.getColor(this, R.color.global_jump_btn_color));
        filterTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.order_filter_focus_icon), null, null, null);
        popupMaskView.setVisibility(View.VISIBLE);
    }

    @Override
    public void popupWindowDismiss() {
        filterTextView.setTextColor(ContextCompat.getColor(this, R.color.global_secondary_text_color));
        filterTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.order_filter_normal_icon), null, null, null);
        popupMaskView.setVisibility(View.GONE);
    }

    @Override
    public void onFilterSelected(TradeType tradeType, int period, Merchant merchant) {
        // Stored so the next opening of the popup starts from this selection.
        this.tradeType = tradeType;
        this.period = period;
        this.merchant = merchant;
        ((OrderListPresenter) getPresenter()).setFilter(tradeType, period, merchant);
        // The tracking string joins the values with commas and ends with a trailing comma. For
        // example, tradeType.value "x", period 6 and merchant.value "y" give "x,6,y,".
        OtcTracker.trackFilterVerify(this, tradeType.value + "," + period + "," + merchant.value + ",");
    }

    private void initToolbar() {
        // The title passed here is empty; the visible title is the one set on collapsingToolbar in
        // initViews.
        setupToolbar((Toolbar) viewFinder.findView(R.id.toolbar), "", true);
    }

}
