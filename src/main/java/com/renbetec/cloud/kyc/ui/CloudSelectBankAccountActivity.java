/*
 * Lets the user pick one of their saved pay methods as a bank account and returns it to the screen
 * that called launch. The presenter reports through showLoading, showError and showPayMethodList,
 * which drive the LoadingLayout and fill the adapter. A tap on a row sets RESULT_OK with the bean
 * under "select_bank_info" and closes the screen. The manage button opens TradeSettingActivity on
 * top of this screen.
 */
package com.renbetec.cloud.kyc.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renbetec.R;
import com.renbetec.account.ui.TradeSettingActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.bean.CloudPayMethodBean;
import com.renbetec.cloud.kyc.presenter.CloudChannelMethodPresenter;
import com.renbetec.view.LoadingLayout;

import java.util.List;

/**
 * 选择银行账户
 */
public class CloudSelectBankAccountActivity extends BaseActivity implements CloudChannelMethodPresenter.ChannelMethodView {
    private RecyclerView recyclerView;
    private Button manageButton;
    private BaseQuickAdapter<CloudPayMethodBean, BaseViewHolder> adapter;
    private LoadingLayout loadingLayout;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getUI();
    }

    /**
     * The caller must handle request code 9001 in onActivityResult, where the chosen item arrives
     * under "select_bank_info". The channel string travels as the "channel" extra, and this class
     * does not read it itself.
     */
    public static void launch(Activity activity, String channel) {
        Intent intent = new Intent(activity, CloudSelectBankAccountActivity.class);
        intent.putExtra("channel", channel);
        activity.startActivityForResult(intent, 9001);
    }

    protected CloudChannelMethodPresenter newPresenter() {
        return new CloudChannelMethodPresenter();
    }

    protected CloudChannelMethodPresenter.ChannelMethodView getUI() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_select_bank;
    }

    @Override
    protected void initViews() {
        clearWindowBackground();
        Toolbar toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.cloud_select_bank), true);
        recyclerView = (RecyclerView) viewFinder.findView(R.id.recycler_view);
        manageButton = (Button) viewFinder.findView(R.id.btn_bank_manage);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.select_bank_layout);
        // This bank-account empty view is what showEmpty displays when the presenter reports no
        // items.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.common_empty_bank_account, null);
        loadingLayout.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        // Retry asks the presenter to load again, which comes back through showLoading, showError
        // or showPayMethodList.
        loadingLayout.setOnRetryClickListener(v -> ((CloudChannelMethodPresenter) getPresenter()).loadPayMethods());
        adapter = new BaseQuickAdapter<CloudPayMethodBean, BaseViewHolder>(R.layout.item_select_bank) {
            @Override
            protected void convert(@NonNull BaseViewHolder helper, CloudPayMethodBean item) {
                // Rows show the bean's description, not a bank name field.
                helper.setText(R.id.tv_bank_name, item.getDescription());
            }
        };
        adapter.setOnItemClickListener((baseAdapter, view, position) -> {
            CloudPayMethodBean item = (CloudPayMethodBean) baseAdapter.getItem(position);
            // A null item leaves the screen open with no result set.
            if (item != null) {
                Intent intent = new Intent();
                intent.putExtra("select_bank_info", item);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Opens trade settings on top of this screen. Nothing here reloads the list when the user
        // comes back.
        manageButton.setOnClickListener(view -> TradeSettingActivity.launch(CloudSelectBankAccountActivity.this));
    }

    @Override
    public void showLoading() {
        loadingLayout.showLoading();
    }

    @Override
    public void showError(String title, String msg) {
        // If either string is empty, nothing happens: no toast, and the LoadingLayout keeps its
        // current state, such as loading. For example, ("Error", "") shows nothing. The title is
        // used only in this check.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(msg)) {
            return;
        }
        ToastUtils.showCustomLong(msg);
        loadingLayout.showError();
    }

    @Override
    public void showPayMethodList(List<CloudPayMethodBean> payMethodBeans) {
        // An empty reply shows the empty view but leaves the adapter's old data in place
        // underneath.
        if (payMethodBeans == null || payMethodBeans.isEmpty()) {
            loadingLayout.showEmpty();
        } else {
            loadingLayout.showContent();
            adapter.setNewData(payMethodBeans);
        }
    }
}
