/*
 * Shows the user's points screen: an available and a frozen balance, a list of point actions, and
 * entry points to help, history, transfer, buying and received transfers. MyPointsPresenter,
 * created through newPresenter, reports back through the MyPointsView callbacks. showSummary fills
 * the balances and picks the content or empty state, while getLoadingLayout, getRefreshLayout,
 * getRecyclerView and setAdapter expose the views to it. initViews binds and configures the views,
 * and initData then attaches click handlers to those same fields. The buy and cancel paths reach
 * the presenter by casting getPresenter() to MyPointsPresenter.
 */
package com.renbetec.points.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.entity.BalanceQueryData;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.points.entity.PointsAction;
import com.renbetec.points.entity.PointsSummary;
import com.renbetec.points.presenter.MyPointsPresenter;
import com.renbetec.utils.LocalizedUrlUtils;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.CommonVerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

public class MyPointsActivity extends BaseActivity implements MyPointsPresenter.MyPointsView {

    private LoadingLayout loadingLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private Toolbar toolbar;

    private TextView descriptionText;
    private TextView availableText;
    private TextView frozenText;
    private TextView detailsMoreText;
    private TextView buyButton;
    private TextView transferButton;
    private RelativeLayout receivedLayout;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPointsView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_points;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) viewFinder.findView(R.id.my_points_toolbar);
        setupToolbar(toolbar, getString(R.string.my_points_title), true);
        descriptionText = (TextView) viewFinder.findView(R.id.my_points_description);
        availableText = (TextView) viewFinder.findView(R.id.my_points_avaliable_tv);
        frozenText = (TextView) viewFinder.findView(R.id.my_points_frozen_tv);
        detailsMoreText = (TextView) viewFinder.findView(R.id.my_points_details_more_tv);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.my_points_refresh_layout);
        // Both pull-to-refresh and load-more are switched off, so the refresh layout only wraps
        // the content here, even though getRefreshLayout still hands it out.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        recyclerView = (RecyclerView) viewFinder.findView(R.id.my_points_rv);
        transferButton = (TextView) viewFinder.findView(R.id.my_points_transfer_btn);
        buyButton = (TextView) viewFinder.findView(R.id.my_points_buy_btn);
        // 动态生成RecyclerView之间的间隔
        CommonVerticalDividerItemDecoration divider = new CommonVerticalDividerItemDecoration(
                ContextCompat.getDrawable(this, R.color.global_item_bg),
                ContextCompat.getDrawable(this, R.color.global_large_divider_color),
                ScreenUtils.dpToPx(10f),
                ScreenUtils.dpToPx(0.5f), true);
        recyclerView.addItemDecoration(divider);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        receivedLayout = (RelativeLayout) viewFinder.findView(R.id.my_points_to_received_rl);
    }

    @Override
    protected void initData() {
        descriptionText.setOnClickListener(v -> {
            // The help URL is built by LocalizedUrlUtils from a help-center base and an article
            // path. It then opens in WebViewActivity, titled with the description string and using
            // the return label.
            String url = LocalizedUrlUtils.buildLocalizedUrl("https://helpcenter.example/hc/", "/articles/360000182831");
            WebViewActivity.startWebView(this, url, getResources().getString(R.string.my_points_description), getResources().getString(R.string.head_return), false);
        });
        detailsMoreText.setOnClickListener(v -> startActivity(new Intent(this, PointsHistoryActivity.class)));
        loadingLayout.setOnRetryClickListener(v -> {
        });
        // Transfer goes through LoginNavigator.routeLogin with a JumpTarget that pairs the
        // transfer screen intent with an intent for the account tab key, instead of starting
        // PointsTransferActivity directly.
        transferButton.setOnClickListener(v ->
                LoginNavigator.getInstance()
                        .routeLogin(this,
                                        new JumpTarget(
                                                new Intent(this, PointsTransferActivity.class),
                                                new Intent(TabKeys.accountKey))));
        buyButton.setOnClickListener(v -> {
            // If the buy policy has not been confirmed yet, the presenter's checkLicenseAndOpen
            // takes the next step. Once it is confirmed, the list of points to buy opens straight
            // away.
            if (!PointsBuyPolicyActivity.isPolicyConfirmed()) {
                ((MyPointsPresenter) getPresenter()).checkLicenseAndOpen();
            } else {
                startActivity(new Intent(this, PointsListBuyActivity.class));
            }
        });
		// Tapping the received row opens the transfer order list, passing the type "transfer-in"
		// and the number 1 as given.
		receivedLayout.setOnClickListener(v->TransferOrderListActivity.start(this, "transfer-in", 1));
    }

    protected MyPointsPresenter newPresenter() {
        return new MyPointsPresenter();
    }

    protected MyPointsPresenter.MyPointsView getPointsView() {
        return this;
    }

    @Override
    public void showSummary(PointsSummary summary, List<PointsAction> list) {
        // A null or empty action list shows the empty state. The balances below are filled in
        // either way.
        if (list == null || list.size() == 0) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
        }
        BalanceQueryData balanceQueryData = summary.getBalanceData();
        // With no balance list, both fields show "0", truncated with the precision from
        // getEightPrecision(null) and formatted with the points unit string, so the user sees zero
        // rather than leftover text.
        if (balanceQueryData.getList() == null) {
            availableText.setText(String.format(getString(R.string.order_point_consumption_unit), NumberUtils.truncate("0", PrecisionUtils.getEightPrecision(null))));
            frozenText.setText(String.format(getString(R.string.order_point_consumption_unit), NumberUtils.truncate("0", PrecisionUtils.getEightPrecision(null))));
        } else {
            // Available comes from the "hbpoint" balance of type "trade", and frozen comes from
            // the same currency's "frozen" balance. Each is truncated and formatted the same way
            // as in the zero case.
            availableText.setText(String.format(getString(R.string.order_point_consumption_unit), NumberUtils.truncate(balanceQueryData.getBalance("hbpoint", "trade"), PrecisionUtils.getEightPrecision(null))));
            frozenText.setText(String.format(getString(R.string.order_point_consumption_unit), NumberUtils.truncate(balanceQueryData.getBalance("hbpoint", "frozen"), PrecisionUtils.getEightPrecision(null))));
        }
        // The received-transfers row appears only when getPointsBalance() is above zero. Zero or a
        // negative value hides it with GONE, so it takes no layout space.
        if(summary.getPointsBalance()>0){
            receivedLayout.setVisibility(View.VISIBLE);
        }else {
            receivedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingCancelled(DialogInterface dialog) {
        super.onLoadingCancelled(dialog);
        // After the base handling runs, an active presenter subscription is unsubscribed, so
        // cancelling the loading dialog also ends it. The null and isUnsubscribed checks skip the
        // call when there is no subscription or it has already ended.
        if (((MyPointsPresenter) getPresenter()).getSubscription() != null && !((MyPointsPresenter) getPresenter()).getSubscription().isUnsubscribed()) {
            ((MyPointsPresenter) getPresenter()).getSubscription().unsubscribe();
        }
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

    @Override
    public void setAdapter(EasyAdapter<PointsAction> adapter) {
        // Attaches the given adapter straight to the list, replacing any adapter set before it.
        recyclerView.setAdapter(adapter);
    }

}
