/*
 * Shows the user's saved pay methods and starts adding new ones, in a deprecated activity form of
 * CloudPayMethodFragment. The presenter builds the list adapter and passes it in through
 * setAdapter, then calls showPayMethods to switch the LoadingLayout between its empty and content
 * states and to show or hide the add button. Taps on the add button and on the empty view's add
 * link both go to the presenter's addPayMethod. The activity subscribes to EventBus in initViews
 * and unsubscribes in onDestroy, and a PayMethodDeletedEvent reloads the list. On the Labuan
 * platform the tips view is shown and the empty view's add link is hidden.
 */
package com.renbetec.cloud.kyc.ui;

import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.event.PayMethodDeletedEvent;
import com.renbetec.cloud.kyc.presenter.CloudPayMethodPresenter;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.WrapVerticalDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Uses the same layout, activity_cloud_pay_setting, as CloudPayMethodFragment, which does the same
 * job through its own presenter.
 */
@Deprecated
public class CloudPayMethodActivity extends BaseActivity implements View.OnClickListener, CloudPayMethodPresenter.CloudPayMethodView {

    private TextView addButton;
    private LoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    /**
     * 空视图中的添加收款
     */
    private LinearLayout addCollectionLayout;
    private Toolbar toolbar;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getUI();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_pay_setting;
    }


    @Override
    protected void initViews() {
        // Paired with the unregister in onDestroy, and EventBus throws if the same subscriber is
        // registered twice.
        EventBus.getDefault().register(this);
        addButton = (TextView) viewFinder.findView(R.id.pay_method_add);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        recyclerView = (RecyclerView) viewFinder.findView(R.id.pay_method_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Each row is separated by a 10dp divider drawn from the large-divider colour resource.
        recyclerView.addItemDecoration(new WrapVerticalDividerItemDecoration(ContextCompat.getDrawable(this, R.color.global_large_divider_color), ScreenUtils.dpToPx(10.0F)));
        // Must come after loadingLayout is found, because initEmptyView attaches the empty view to
        // it.
        initEmptyView();
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, getResources().getString(R.string.account_item_pay_manager), true);
        // The tips line is shown only on the Labuan platform and is removed from layout everywhere
        // else.
        viewFinder.findView(R.id.otc_pay_eos_tips).setVisibility(AppConfigUtil.isLabuanPlatform() ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the empty-state view and sets addCollectionLayout, which initData then uses, so
     * initViews must run before initData.
     */
    private void initEmptyView() {
        /*初始化空试图*/
        View emptyView = LayoutInflater.from(this).inflate(R.layout.pay_method_add_empty_view, null);
        ImageView emptyImg = (ImageView) emptyView.findViewById(R.id.pay_method_empty_view_img);
        Drawable empty_drawable1 = getResources().getDrawable(R.drawable.pay_img);
        emptyImg.setImageDrawable(empty_drawable1);
        ((TextView) emptyView.findViewById(R.id.tv_add)).setText(R.string.cloud_pay_method_add);
        loadingLayout.setEmptyView(emptyView);
        addCollectionLayout = (LinearLayout) emptyView.findViewById(R.id.add_collection_ll);
        // The empty view starts out GONE.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        addButton.setOnClickListener(this);
        addCollectionLayout.setOnClickListener(this);
        // Retry asks the presenter to fetch the list again, and the result comes back through
        // showPayMethods.
        loadingLayout.setOnRetryClickListener(v -> ((CloudPayMethodPresenter) getPresenter()).loadPayMethods());
        // On Labuan the empty view's add link is hidden. showPayMethods also hides addButton for
        // an empty list, so on Labuan an empty list shows no add control.
        addCollectionLayout.setVisibility(AppConfigUtil.isLabuanPlatform() ? View.GONE : View.VISIBLE);
    }

    protected CloudPayMethodPresenter newPresenter() {
        return new CloudPayMethodPresenter();
    }

    protected CloudPayMethodPresenter.CloudPayMethodView getUI() {
        return this;
    }

    @Override
    public void showPayMethods(List<CloudPayMethodBean> methodBeanList) {
        // Null or zero elements both count as empty. For example, a list of 2 shows the content
        // and makes addButton visible.
        if (methodBeanList == null || methodBeanList.isEmpty() || methodBeanList.size() == 0) {
            // Goes through getUI(), so a subclass that returns another view from getUI changes
            // which LoadingLayout gets switched.
            getUI().getLoadingLayout().showEmpty();
            addButton.setVisibility(View.GONE);
        } else {
            getUI().getLoadingLayout().showContent();
            addButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * The presenter owns the adapter and its data, and this method only attaches it.
     */
    @Override
    public void setAdapter(EasyAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both add controls fall through to the same presenter call.
            case R.id.pay_method_add:
            case R.id.add_collection_ll:
                ((CloudPayMethodPresenter) getPresenter()).addPayMethod();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void updateList(PayMethodDeletedEvent event) {
        ((CloudPayMethodPresenter) getPresenter()).loadPayMethods();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes before the base teardown, so no deletion event reaches a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
