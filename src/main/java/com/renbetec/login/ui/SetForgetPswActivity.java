/*
 * Collects the new password twice and hands it to ResetPasswordPresenter, which the base activity
 * creates through createPresenter and which reports failures back through showError. Submitting
 * needs a non-empty first field and an exact match of both fields. This class does not handle the
 * reset token itself.
 */
package com.renbetec.login.ui;

import android.text.TextUtils;
import android.widget.EditText;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.login.presenter.ResetPasswordPresenter;

/**
 * Forgot password step 2: the new password, typed twice, is set with the reset token of step 1.
 */
public class SetForgetPswActivity extends BaseActivity implements ResetPasswordPresenter.ResetPasswordView {

    private EditText passwordEdit;
    private EditText confirmEdit;

    @Override
    protected ActivityPresenter createPresenter() {
        return new ResetPasswordPresenter();
    }

    @Override
    protected MvpView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_set_forget_psw;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        passwordEdit = (EditText) findViewById(R.id.reset_psw_edit);
        confirmEdit = (EditText) findViewById(R.id.reset_psw_confirm_edit);
        findViewById(R.id.reset_psw_submit).setOnClickListener(v -> {
            String password = passwordEdit.getText().toString();
            // An empty password is ignored without any message.
            if (TextUtils.isEmpty(password)) {
                return;
            }
            // The two fields are compared exactly, without trimming, so a trailing space in only
            // one of them counts as a difference.
            if (!password.equals(confirmEdit.getText().toString())) {
                ToastUtils.showCustomShort(this, R.string.account_password_not_same);
                return;
            }
            ((ResetPasswordPresenter) getPresenter()).submitPassword(password);
        });
    }

    @Override
    public void showError() {
        // After a failed reset only the confirmation is cleared; the first entry stays for another
        // try.
        confirmEdit.setText("");
    }
}
