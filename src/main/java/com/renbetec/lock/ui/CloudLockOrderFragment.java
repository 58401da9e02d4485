/*
 * Shows one list of lock orders whose states come from the "order_type" argument. It hands its
 * LoadingLayout, SmartRefreshLayout and RecyclerView to CloudLockOrderFragmentPresenter through
 * the view getters, and the presenter does the loading. The hosting activity drives it through
 * refreshOrders and filterByType, both of which do nothing while there is no presenter.
 */
package com.renbetec.lock.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.lock.presenter.CloudLockOrderFragmentPresenter;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.rv.WrapVerticalDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class CloudLockOrderFragment extends BaseFragment implements CloudLockOrderFragmentPresenter.CloudLockOrderView {
    private String orderType;
    private LoadingLayout loadingLayout;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getOrderView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The arguments must already be set, as createOrderFragment in the activity does. The
        // value, for example "locking" or "auto-unlocked,manual-unlocked", is given to the
        // presenter as its states at the end of this method.
        orderType = getArguments().getString("order_type");

        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loadingLayout);
        recyclerView = (RecyclerView) viewFinder.findView(R.id.orderRecyclerView);
        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.orderPtrFrame);

        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(getContext());
        linearlayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearlayoutmanager);

        WrapVerticalDividerItemDecoration dividerItemDecoration = new WrapVerticalDividerItemDecoration(
                ContextCompat.getDrawable(getContext(), R.color.global_divider_color), 1) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildAdapterPosition(view);
                // Every item, the last one included, gets a bottom offset of one divider size and
                // nothing on the other sides.
                outRect.set(0, 0, 0, getDividerSize());
            }
        };
        recyclerView.addItemDecoration(dividerItemDecoration);

        ((CloudLockOrderFragmentPresenter) getPresenter()).setStates(orderType);
    }

    public void filterByType(String type) {
        // A call made before the presenter exists is dropped, not kept for later.
        if (getPresenter() != null) {
            ((CloudLockOrderFragmentPresenter) getPresenter()).setUnlockType(type);
        }
    }

    public void refreshOrders() {
        if (getPresenter() != null) {
            ((CloudLockOrderFragmentPresenter) getPresenter()).refresh();
        }
    }

    protected CloudLockOrderFragmentPresenter.CloudLockOrderView getOrderView() {
        return this;
    }

    protected CloudLockOrderFragmentPresenter newPresenter() {
        return new CloudLockOrderFragmentPresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and attachToRoot false, so the root's layout params are not
        // resolved against a container.
        return inflater.inflate(R.layout.cloud_lock_order_fragment_layout, null, false);
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return this.loadingLayout;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return this.refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }
}
