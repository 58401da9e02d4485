/*
 * Lets the user pick an account-binding method and opens the matching web page in WebViewActivity
 * with a return label. The presenter calls showBindType to show either the phone row or the email
 * row, and each tap is routed by view id in onClick.
 */
package com.renbetec.finance.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.constants.ApiConstants;
import com.renbetec.finance.presenter.BindTypePresenter;

public class BindSelectActivity extends BaseActivity implements View.OnClickListener, BindTypePresenter.BindTypeView {

    /**
     * The phone and email rows are toggled by showBindType; this class never hides gaLayout.
     */
    private LinearLayout phoneLayout;
    private LinearLayout emailLayout;
    private LinearLayout gaLayout;

    @Override
    protected ActivityPresenter createPresenter() {
        return createBindTypePresenter();
    }

    @Override
    protected MvpView createView() {
        return createBindSelectView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_select;
    }

    @Override
    protected void initViews() {
        phoneLayout = (LinearLayout) viewFinder.findView(R.id.bind_phone_ll);
        emailLayout = (LinearLayout) viewFinder.findView(R.id.bind_email_ll);
        gaLayout = (LinearLayout) viewFinder.findView(R.id.bind_ga_ll);
    }

    @Override
    protected void initData() {
        // One listener serves all three rows and dispatches on the clicked view's id.
        phoneLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        gaLayout.setOnClickListener(this);
    }

    @Override
    public void showBindType(int type) {

        // Type 1 shows phone and hides email; 0 and every other value show email and hide phone.
        switch (type) {
            case 0:
                phoneLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                phoneLayout.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                break;
            default:
                phoneLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Overridable factories let a subclass supply its own presenter or view.
     */
    protected BindTypePresenter createBindTypePresenter() {
        return new BindTypePresenter();
    }

    protected BindTypePresenter.BindTypeView createBindSelectView() {
        return this;
    }

    @Override
    public void onClick(View view) {
        // Each row opens its bind URL constant from ApiConstants with the head_return string as
        // label; any other id is ignored.
        switch (view.getId()) {
            case R.id.bind_phone_ll:
                WebViewActivity.startWebView(this, ApiConstants.BIND_PHONE_URL, null, getResources().getString(R.string.head_return), true);
                break;
            case R.id.bind_email_ll:
                WebViewActivity.startWebView(this, ApiConstants.BIND_EMAIL_URL, null, getResources().getString(R.string.head_return), true);
                break;
            case R.id.bind_ga_ll:
                WebViewActivity.startWebView(this, ApiConstants.BIND_GA_URL, null, getResources().getString(R.string.head_return), true);
                break;
            default:
                break;
        }
    }

}
