/*
 * Shows the user's saved pay methods inside a fragment and starts adding new ones through a
 * security check in the presenter. The presenter supplies the list adapter through setAdapter and
 * calls showPayMethods to switch the LoadingLayout between empty and content and to show or hide
 * the whole add-card area. The add-card button, wired through ViewClicks.throttleClicks, and the
 * empty view's add link, handled in onClick, run the same action: checkSecurityAndAdd plus a
 * "fiat_add" click event. The EventBus subscription lasts from initViews to onDestroyView, and a
 * PayMethodDeletedEvent reloads the list. The Labuan platform flag shows the tips view and hides
 * the empty view's add link.
 */
package com.renbetec.cloud.kyc.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.tracking.ClickTracker;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.event.PayMethodDeletedEvent;
import com.renbetec.cloud.kyc.presenter.CloudPayMethodFragmentPresenter;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.utils.ViewClicks;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.WrapVerticalDividerItemDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudPayMethodFragment extends BaseFragment implements View.OnClickListener, CloudPayMethodFragmentPresenter.CloudPayMethodFragmentView {

    private LoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    /**
     * 空视图中的添加收款
     */
    private LinearLayout addCollectionLayout;
    private TextView addCardButton;
    private View addCardLayout;

    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getUI();
    }

    protected CloudPayMethodFragmentPresenter.CloudPayMethodFragmentView getUI() {
        return this;
    }

    protected CloudPayMethodFragmentPresenter newPresenter() {
        return new CloudPayMethodFragmentPresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_cloud_pay_setting, container, false);
    }

    @Override
    protected void initViews() {
        // Paired with the unregister in onDestroyView rather than onDestroy, so the subscription
        // follows the view's lifetime and not the fragment's.
        EventBus.getDefault().register(this);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        recyclerView = (RecyclerView) viewFinder.findView(R.id.pay_method_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Rows are separated by 10dp dividers drawn from the large-divider colour resource.
        recyclerView.addItemDecoration(new WrapVerticalDividerItemDecoration(ContextCompat.getDrawable(getContext(), R.color.global_large_divider_color), ScreenUtils.dpToPx(10.0F)));
        // showPayMethods toggles addCardLayout as a whole, not addCardButton.
        addCardButton = (TextView) viewFinder.findView(R.id.addCardBtn);
        addCardLayout = viewFinder.findView(R.id.addCardLayout);
        // Must come after loadingLayout is found, since the empty view is attached to it.
        initEmptyView();
        // The tips line is shown only on the Labuan platform.
        viewFinder.findView(R.id.otc_pay_eos_tips).setVisibility(AppConfigUtil.isLabuanPlatform() ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the empty-state view and sets addCollectionLayout, which initData relies on being
     * non-null.
     */
    private void initEmptyView() {
        /*初始化空试图*/
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.pay_method_add_empty_view, null);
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
        addCollectionLayout.setOnClickListener(this);
        // Retry reloads through the presenter, and the outcome arrives in showPayMethods.
        loadingLayout.setOnRetryClickListener(v -> ((CloudPayMethodFragmentPresenter) getPresenter()).loadPayMethods());
        // On Labuan the empty-state add link is hidden. Together with showPayMethods hiding
        // addCardLayout for an empty list, this leaves no add entry on screen when the list is
        // empty.
        addCollectionLayout.setVisibility(AppConfigUtil.isLabuanPlatform() ? View.GONE : View.VISIBLE);
        // addCardButton is not given this class as its click listener. Its clicks go only through
        // this wrapper, which runs the same add-and-track steps as the add_collection_ll case in
        // onClick.
        ViewClicks.throttleClicks(view -> {
            addMethod();
            ClickTracker.trackPaymentClick(getContext(), "fiat_add");
        }, new View[]{addCardButton});
    }

    @Override
    public void showPayMethods(List<CloudPayMethodBean> methodBeanList) {
        // Null or zero elements count as empty. For example, a 3-item list shows the content and
        // makes addCardLayout visible.
        if (methodBeanList == null || methodBeanList.isEmpty() || methodBeanList.size() == 0) {
            getUI().getLoadingLayout().showEmpty();
            addCardLayout.setVisibility(View.GONE);
        } else {
            getUI().getLoadingLayout().showContent();
            addCardLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void setAdapter(EasyAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only the empty view's add link arrives here; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_collection_ll:
                addMethod();
                ClickTracker.trackPaymentClick(getContext(), "fiat_add");
                break;
            default:
                break;
        }
    }

    /**
     * Adding always goes through checkSecurityAndAdd, so any gate before the add screen opens sits
     * in the presenter.
     */
    private void addMethod() {
        ((CloudPayMethodFragmentPresenter) getPresenter()).checkSecurityAndAdd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void updateList(PayMethodDeletedEvent event) {
        ((CloudPayMethodFragmentPresenter) getPresenter()).loadPayMethods();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, matching the register in initViews.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
