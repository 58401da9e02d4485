/*
 * Collects an ID for a quick withdrawal review, checks it locally and submits it through the
 * presenter, which replies through onIdInvalid, onRejected or onSubmitted. Skip just closes the
 * screen, and a rejected or submitted result closes it after a toast. An invalid ID, whether
 * caught locally or reported by the presenter, shows a toast and keeps the screen open for another
 * try.
 */
package com.renbetec.finance.ui;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.Button;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.finance.presenter.WithdrawQuickReviewPresenter;
import com.renbetec.view.ClearEditText;

import java.util.regex.Pattern;

public class WithdrawQuickReviewActivity
        extends BaseActivity
        implements WithdrawQuickReviewPresenter.WithdrawQuickReviewView {

    private Toolbar toolbar;

    private Button skipButton;

    private Button submitButton;

    private ClearEditText idEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_currency_quick_withdraw;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.withdraw_quick_title), true);
        skipButton = (Button) viewFinder.findView(R.id.btn_skip);
        submitButton = (Button) viewFinder.findView(R.id.btn_action);
        idEdit = (ClearEditText) viewFinder.findView(R.id.et_quick_id);
    }

    @Override
    protected void initData() {
        skipButton.setOnClickListener(v -> {
            finish();
        });

        submitButton.setOnClickListener(v -> {
            // Trimming first means surrounding spaces neither count toward the length check nor
            // get submitted.
            String id = idEdit.getText().toString().trim();
            if (TextUtils.isEmpty(id)) {
                ToastUtils.showCustomShort(getString(R.string.withdraw_quick_hint));
                return;
            }
            // Accepts only 5 to 20 ASCII letters or digits: "ab12C" passes, while "ab12" (four
            // characters) or "ab-123" fails with the invalid-ID toast.
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{5,20}$");
            if (pattern.matcher(id).matches()) {
                ((WithdrawQuickReviewPresenter) getPresenter()).submitReviewId(id);
            } else {
                ToastUtils.showCustomShort(R.string.withdraw_id_invalid);
            }
        });
    }


    @Override
    protected WithdrawQuickReviewPresenter createPresenter() {
        return new WithdrawQuickReviewPresenter();
    }

    @Override
    protected WithdrawQuickReviewPresenter.WithdrawQuickReviewView createView() {
        return this;
    }

    @Override
    public void onIdInvalid() {
        ToastUtils.showCustomShort(R.string.withdraw_id_invalid);
    }

    @Override
    public void onRejected() {
        // Uses a system toast rather than the custom one, then closes the screen.
        ToastUtils.showSystemShort(R.string.withdraw_rejected_human_review);

        finish();
    }

    @Override
    public void onSubmitted() {
        ToastUtils.showSystemShort(R.string.withdraw_submitted);
        finish();
    }
}
