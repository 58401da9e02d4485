/*
 * Lists the user's payment methods, with an empty state that offers to add one. The fragment is
 * the view for OTCPayMethodFragmentPresenter and receives the list adapter through setAdapter. It
 * receives the loaded methods through showPayMethods, which switches the LoadingLayout between its
 * content and a custom empty view. There are two add entries: the empty view's add layout and the
 * throttled add-card button. Both ask the presenter to check and add a method, and both record an
 * "OTC_add" payment click.
 */
package com.renbetec.otc.ui;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.tracking.ClickTracker;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.otc.bean.UserPayMethodBean;
import com.renbetec.otc.persenter.OTCPayMethodFragmentPresenter;
import com.renbetec.utils.ViewClicks;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.WrapVerticalDividerItemDecoration;

import java.util.List;

public class OTCUserPayMethodFragment extends BaseFragment implements View.OnClickListener, OTCPayMethodFragmentPresenter.PayMethodView {
    private LoadingLayout loadingLayout;
    private RecyclerView payMethodList;
    private LinearLayout addCollectionLayout;
    private TextView addCardButton;
    private View addCardLayout;

    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_otc_pay_setting, container, false);
    }

    protected OTCPayMethodFragmentPresenter.PayMethodView getPresenterView() {
        return this;
    }

    protected OTCPayMethodFragmentPresenter newPresenter() {
        return new OTCPayMethodFragmentPresenter();
    }

    @Override
    protected void initViews() {
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);

        payMethodList = (RecyclerView) viewFinder.findView(R.id.pay_method_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        payMethodList.setLayoutManager(linearLayoutManager);
        // Items are separated by a divider built from the large-divider colour and a size of 10 dp
        // converted to pixels.
        payMethodList.addItemDecoration(new WrapVerticalDividerItemDecoration(ContextCompat.getDrawable(getContext(), R.color.global_large_divider_color), ScreenUtils.dpToPx(10.0F)));

        addCardButton = (TextView) viewFinder.findView(R.id.addCardBtn);
        addCardLayout = viewFinder.findView(R.id.addCardLayout);

        // This must run before initData, which registers a click listener on the
        // addCollectionLayout found here.
        initEmptyView();
        // These tips are shown only when AppConfigUtil.isLabuanPlatform() is true. Under the same
        // condition, initData hides the empty view's add entry.
        viewFinder.findView(R.id.otc_pay_eos_tips).setVisibility(AppConfigUtil.isLabuanPlatform() ? View.VISIBLE : View.GONE);
    }

    private void trackAddCardEvent(String section) {
        ClickTracker.trackPaymentClick(getContext(), section);
    }

    private void initEmptyView() {
        // The empty view is inflated with no parent and handed to the LoadingLayout, which then
        // decides when it is shown.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.pay_method_add_empty_view, null);
        loadingLayout.setEmptyView(emptyView);
        addCollectionLayout = (LinearLayout) emptyView.findViewById(R.id.add_collection_ll);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        addCollectionLayout.setOnClickListener(this);
        // Retry reloads the list through the presenter's loadPayMethods.
        loadingLayout.setOnRetryClickListener(v -> ((OTCPayMethodFragmentPresenter) getPresenter()).loadPayMethods());
        addCollectionLayout.setVisibility(AppConfigUtil.isLabuanPlatform() ? View.GONE : View.VISIBLE);
        // Clicks are throttled so quick repeated taps on the add-card button do not start several
        // add flows.
        ViewClicks.throttleClicks(v -> {
            addPayMethod();
            trackAddCardEvent("OTC_add");
        }, addCardButton);
    }

    @Override
    public void showPayMethods(List<UserPayMethodBean> payMethods) {
        // A null list and an empty list both count as empty. The empty view is shown and the
        // bottom add-card area is hidden, since the empty view carries its own add entry where the
        // platform allows it.
        if (payMethods == null || payMethods.isEmpty()) {
            getPresenterView().getLoadingLayout().showEmpty();
            addCardLayout.setVisibility(View.GONE);
        } else {
            getPresenterView().getLoadingLayout().showContent();
            addCardLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    @Override
    public void setAdapter(EasyAdapter adapter) {
        payMethodList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // Only the empty view's add entry is routed here; the add-card button goes through the
        // throttled listener instead.
        switch (view.getId()) {
            case R.id.add_collection_ll:
                addPayMethod();
                trackAddCardEvent("OTC_add");
                break;
        }
    }

    private void addPayMethod() {
        ((OTCPayMethodFragmentPresenter) getPresenter()).checkAndAddPayMethod();
    }
}
