/*
 * Shows a list of pay channels that the presenter supplies and hands the one the user taps back to
 * the calling screen. The presenter pushes CloudPayFormBean items through showPayMethods into the
 * adapter, and each row shows the item's name. A tap puts the chosen item in the result Intent
 * under "select_channel_info", sets RESULT_OK and closes the screen. initViews has to find
 * recyclerView before initData attaches the adapter to it.
 */
package com.renbetec.cloud.kyc.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.cloud.kyc.bean.CloudPayFormBean;
import com.renbetec.cloud.kyc.presenter.CloudPayChannelListPresenter;

import java.util.List;

/**
 * ARouter can open this screen by this path string, with no direct class reference.
 */
@Route(path = "/pay/channel/activity")
public class CloudPayChannelListActivity extends BaseActivity implements CloudPayChannelListPresenter.PayMethodView {

    private RecyclerView recyclerView;

    /**
     * Created in initData; showPayMethods writes into it, so a call to showPayMethods before
     * initData has run would fail on a null adapter.
     */
    private BaseQuickAdapter<CloudPayFormBean, BaseViewHolder> adapter;

    /**
     * createPresenter and createView go through newPresenter and getUI, so a subclass can supply its
     * own presenter or view.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getUI();
    }

    /**
     * createPresenter returns whatever this gives, so an override here changes which presenter the
     * MVP base wires up.
     */
    protected CloudPayChannelListPresenter newPresenter() {
        return new CloudPayChannelListPresenter();
    }

    protected CloudPayChannelListPresenter.PayMethodView getUI() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_select_online_pay;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();
        Toolbar toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.cloud_deposit_online_pay_title), true);
        recyclerView = (RecyclerView) viewFinder.findView(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        // Each row uses item_select_pay_onlie and puts only the bean's name into tv_bank_name.
        adapter = new BaseQuickAdapter<CloudPayFormBean, BaseViewHolder>(R.layout.item_select_pay_onlie) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, CloudPayFormBean item) {
                helper.setText(R.id.tv_bank_name, item.getName());
            }
        };
        // getItem can come back null, and the check means such a tap leaves the screen open with
        // no result set.
        adapter.setOnItemClickListener((listAdapter, view, position) -> {
            CloudPayFormBean item = (CloudPayFormBean) listAdapter.getItem(position);
            if (item != null) {
                Intent intent = new Intent();
                // The caller reads the chosen CloudPayFormBean from this key in its
                // onActivityResult once it sees RESULT_OK.
                intent.putExtra("select_channel_info", item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showPayMethods(List<CloudPayFormBean> payFormBeanList) {
        // A null or empty list is ignored rather than cleared. For example, after 3 channels are
        // shown, an empty reply leaves those 3 rows on screen.
        if (payFormBeanList != null && !payFormBeanList.isEmpty()) {
            adapter.setNewData(payFormBeanList);
        }
    }
}
