/*
 * Shows the HADAX opening screen with a checkbox-style image and an agree text. Tapping the image
 * toggles a flag, swaps the drawable and enables the agree text only while it is ticked. Tapping
 * agree asks the presenter to check HADAX access.
 */
package com.renbetec.trade.ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.trade.presenter.OpenHadaxTradePresenter;

/**
 * 开通HADAX Activity
 */
public class OpenHadaxTradeActivity extends BaseActivity<OpenHadaxTradePresenter, OpenHadaxTradePresenter.OpenHadaxTradeView>
        implements OpenHadaxTradePresenter.OpenHadaxTradeView {

    private ImageView checkImageView;

    private TextView agreeTextView;

    /**
     * Starts false, and nothing here sets the agree text's enabled state until the first tap on
     * the image, so until then that state comes from the layout.
     */
    private boolean checked;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_hadax_trade;
    }

    @Override
    protected void initViews() {
        checkImageView = (ImageView) viewFinder.findView(R.id.open_hadax_check_iv);
        agreeTextView = (TextView) viewFinder.findView(R.id.open_hadax_agree_tv);
    }

    @Override
    protected void initData() {
        checkImageView.setOnClickListener(v -> {
            if (checked) {
                checkImageView.setImageResource(R.drawable.trade_risk_remider_uncheck);
                checked = false;
            } else {
                checkImageView.setImageResource(R.drawable.trade_risk_remider_checked);
                checked = true;
            }
            agreeTextView.setEnabled(checked);
        });

        agreeTextView.setOnClickListener(v -> getPresenter().checkHadaxTradeAllowed());

    }

    @Override
    protected OpenHadaxTradePresenter createPresenter() {
        return new OpenHadaxTradePresenter();
    }

    @Override
    protected OpenHadaxTradePresenter.OpenHadaxTradeView createView() {
        return this;
    }

    /**
     * Empty and without super, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
