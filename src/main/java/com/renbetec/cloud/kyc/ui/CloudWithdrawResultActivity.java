/*
 * Shows the outcome of one fiat withdrawal, picked by the id that start puts into the launching
 * intent. initViews reads that id, binds every view and shows the Waiting layout until data
 * arrives. Each onResume asks the presenter to load the result. The presenter answers through
 * setStep, which switches the loading layout, and through showWithdrawInfo, which fills the fields
 * and moves the status layout to the reported state. The cancel button and the retry button hand
 * work back to the presenter, which reads the id through getWithdrawId.
 */
package com.renbetec.cloud.kyc.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.KeyboardUtils;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.bean.CloudLegalCurrencyBean;
import com.renbetec.cloud.kyc.bean.CloudWithdrawInfo;
import com.renbetec.cloud.kyc.bean.WithdrawStatus;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.presenter.CloudWithdrawResultPresenter;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;

/**
 * 提现结果页
 */
public class CloudWithdrawResultActivity extends BaseActivity implements CloudWithdrawResultPresenter.WithdrawResultView {

    /**
     * View references; they are bound in initViews and used by the presenter callbacks below.
     */
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar toolbar;
    LoadingLayout loadingLayout;

    TextView statusPrompt;

    TextView withdrawMoney;
    TextView feeText;

    TextView orderCodeText;
    TextView bankText;
    TextView accountNameText;
    TextView accountNumberText;
    ViewGroup cancelContainer;
    Button cancelButton;
    TextView payTypeText;

    /**
     * Read from the "withdraw_id" extra, or 0 when the extra is missing, and handed to the
     * presenter through getWithdrawId.
     */
    long withdrawId;
    /**
     * Looked up from the currency of the last loaded withdrawal and used only to get the fee
     * precision.
     */
    CloudLegalCurrencyBean currencyBean;

    /**
     * Goes through newPresenter so that a subclass can supply its own presenter.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getView11();
    }

    /**
     * The extra key must match the key read in initViews, or the page will load id 0.
     */
    public static void start(Context context, long withdrawId) {
        Intent intent = new Intent(context, CloudWithdrawResultActivity.class);
        intent.putExtra("withdraw_id", withdrawId);
        context.startActivity(intent);
    }

    protected CloudWithdrawResultPresenter newPresenter() {
        return new CloudWithdrawResultPresenter();
    }

    /**
     * The activity itself implements the view interface, so it returns itself.
     */
    protected CloudWithdrawResultPresenter.WithdrawResultView getView11() {
        return this;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_result;
    }

    @Override
    protected void initViews() {
        withdrawId = getIntent().getLongExtra("withdraw_id", 0);
        clearWindowBackground();
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.collapsing_toolbar);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        payTypeText = (TextView) viewFinder.findView(R.id.tv_withdraw_pay_type);
        statusPrompt = (TextView) viewFinder.findView(R.id.tv_status_prompt);
        withdrawMoney = (TextView) viewFinder.findView(R.id.tv_withdraw_money);
        feeText = (TextView) viewFinder.findView(R.id.tv_fee_id);
        orderCodeText = (TextView) viewFinder.findView(R.id.tv_withdraw_id);
        bankText = (TextView) viewFinder.findView(R.id.tv_dw_bank);
        accountNameText = (TextView) viewFinder.findView(R.id.tv_dw_name);
        accountNumberText = (TextView) viewFinder.findView(R.id.tv_dw_account);
        cancelContainer = (ViewGroup) viewFinder.findView(R.id.ll_cancel_container);
        cancelButton = (Button) viewFinder.findView(R.id.btn_cancel_order);
        // Waiting has no case of its own in updateStatusView, so it takes the default branch: the
        // prompt is shown and the cancel container is visible until real data replaces them.
        updateStatusView(WithdrawStatus.Waiting);
    }

    @Override
    public void showError(String title, String message) {
        // A toast appears only when both strings are non-empty, and it shows only the message,
        // never the title.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            ToastUtils.showCustomLong(message);
        }
    }

    @Override
    protected void initData() {
        toolbar.setNavigationOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(this);
            finish();
        });

        // Tapping cancel makes the presenter query with the current withdrawal id and then records
        // a "cancel" click event.
        cancelButton.setOnClickListener(v -> {
            ((CloudWithdrawResultPresenter) getPresenter()).queryResult(withdrawId);
            openPage("cancel");
        });

        // Retry from the error or empty layout runs the same load that onResume runs.
        loadingLayout.setOnRetryClickListener(v -> ((CloudWithdrawResultPresenter) getPresenter()).loadResult());

    }

    private void openPage(String str) {
        FinanceClickTracker.trackFiatWithdrawRecordClick(this, str);
    }

    /**
     * Reloads on every resume, so the status is fresh after the user comes back to this page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((CloudWithdrawResultPresenter) getPresenter()).loadResult();
    }

    @Override
    public void showWithdrawInfo(CloudWithdrawInfo info) {
        if (info != null) {
            // The amount uses the currency's precision from CurrencyConfigHelper, while the fee
            // uses the withdraw precision string of the legal currency, passed to
            // NumberUtils.toInteger with 0 as the fallback.
            currencyBean = CloudServiceHelper.getInstance().getLegalCurrency(info.currency);
            withdrawMoney.setText(info.getAmountDesc(CurrencyConfigHelper.getPrecision(info.currency)));
            feeText.setText(info.getFeeDesc(NumberUtils.toInteger(currencyBean.getWithdrawPrecision(), 0)));
            orderCodeText.setText(String.valueOf(info.orderCode));
            bankText.setText(info.bankName);
            accountNameText.setText(info.accountName);
            payTypeText.setText(info.displayName);
            accountNumberText.setText(info.getAccountNumber());
            // An unknown state gives null from valuesOF, and the title and status layout then stay
            // as they were.
            WithdrawStatus status = WithdrawStatus.valuesOF(info.state);
            if (status != null) {
                collapsingToolbar.setTitle(status.getDesc(this));
                updateStatusView(status);
            }
        }
    }

    @Override
    public void setStep(int step) {
        // Steps 0 and 1 both show the empty layout, 2 shows loading and 3 shows content; any other
        // value leaves the layout unchanged.
        switch (step) {
            case 0:
                loadingLayout.showEmpty();
                break;
            case 1:
                loadingLayout.showEmpty();
                break;
            case 2:
                loadingLayout.showLoading();
                break;
            case 3:
                loadingLayout.showContent();
                break;
        }
    }

    /**
     * Sets the prompt and the cancel area from the status. Handling shows the prompt and hides
     * cancel, and Succeed clears the prompt and hides cancel. Any status without a case, such as
     * Waiting, shows both the prompt and the cancel area.
     */
    public void updateStatusView(WithdrawStatus withdrawStatus) {
        switch (withdrawStatus) {
            case Handling:
                statusPrompt.setText(R.string.cloud_dw_result_prompt);
                cancelContainer.setVisibility(View.GONE);
                break;
            case Canceled:
            case Failed:
                // Canceled and Failed have no break: they grey the expanded and collapsed title,
                // then fall into the Succeed branch to clear the prompt and hide cancel.
                collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.baseColorThreeLevelText));
                collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.baseColorThreeLevelText));
            case Succeed:
                statusPrompt.setText("");
                cancelContainer.setVisibility(View.GONE);
                break;
            default:
                statusPrompt.setText(R.string.cloud_dw_result_prompt);
                cancelContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * The presenter uses this to learn which withdrawal to load.
     */
    @Override
    public long getWithdrawId() {
        return withdrawId;
    }
}
