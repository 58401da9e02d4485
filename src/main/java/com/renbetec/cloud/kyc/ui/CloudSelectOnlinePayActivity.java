/*
 * Shows the online pay channels that the presenter supplies and returns the one the user taps to
 * the calling screen. The presenter pushes CloudChannelBean items through showChannels into the
 * adapter, and each row shows the channel's display name. A tap sets RESULT_OK with the bean under
 * "select_pay_info" and closes the screen. It uses the same layout and row layout as
 * CloudPayChannelListActivity, but a different bean, presenter and result key.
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
import com.renbetec.cloud.kyc.bean.CloudChannelBean;
import com.renbetec.cloud.kyc.presenter.CloudChannelListPresenter;

import java.util.List;

/**
 * ARouter opens this screen by this path string.
 */
@Route(path = "/deposit/online/pay")
public class CloudSelectOnlinePayActivity extends BaseActivity implements CloudChannelListPresenter.ChannelListView {
    private RecyclerView recyclerView;
    /**
     * Created in initData; showChannels writes into it, so it must not be called before initData
     * has run.
     */
    private BaseQuickAdapter<CloudChannelBean, BaseViewHolder> adapter;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getUI();
    }

    protected CloudChannelListPresenter newPresenter() {
        return new CloudChannelListPresenter();
    }

    protected CloudChannelListPresenter.ChannelListView getUI() {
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
        adapter = new BaseQuickAdapter<CloudChannelBean, BaseViewHolder>(R.layout.item_select_pay_onlie) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, CloudChannelBean item) {
                // Only the display name is bound into tv_bank_name.
                helper.setText(R.id.tv_bank_name, item.getDisplayName());
            }
        };
        adapter.setOnItemClickListener((listAdapter, view, position) -> {
            CloudChannelBean item = (CloudChannelBean) listAdapter.getItem(position);
            // A tap that yields no item leaves the screen open with no result.
            if (item != null) {
                Intent intent = new Intent();
                // The caller reads the chosen CloudChannelBean from this key once it sees
                // RESULT_OK.
                intent.putExtra("select_pay_info", item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void showChannels(List<CloudChannelBean> channelBeans) {
        // A null or empty list is ignored, so rows from an earlier call stay visible. For example,
        // 4 channels stay on screen after an empty reply.
        if (channelBeans != null && !channelBeans.isEmpty()) {
            adapter.setNewData(channelBeans);
        }
    }
}
