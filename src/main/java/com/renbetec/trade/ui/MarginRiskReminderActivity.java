/*
 * Shows the margin risk reminder screen, binds its agree text and passes the tap to the
 * presenter's agreeLicenseOrFinish; the activity itself serves as the presenter's view.
 */
package com.renbetec.trade.ui;

import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.trade.presenter.MarginRiskReminderPresenter;

/**
 * 杠杆风险提示 Activity
 */
public class MarginRiskReminderActivity extends BaseActivity<MarginRiskReminderPresenter, MarginRiskReminderPresenter.MarginRiskReminderView>
        implements MarginRiskReminderPresenter.MarginRiskReminderView {

    private TextView agreeTextView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_margin_risk_reminder;
    }

    @Override
    protected void initViews() {
        agreeTextView = (TextView) viewFinder.findView(R.id.margin_agree_tv);
    }

    @Override
    protected void initData() {
        // Assumes initViews has already assigned agreeTextView.
        agreeTextView.setOnClickListener(v -> getPresenter().agreeLicenseOrFinish());
    }

    @Override
    protected MarginRiskReminderPresenter createPresenter() {
        return new MarginRiskReminderPresenter();
    }

    @Override
    protected MarginRiskReminderPresenter.MarginRiskReminderView createView() {
        return this;
    }

    /**
     * The empty body does not call super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
