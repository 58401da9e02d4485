/*
 * Provides a shared policy-confirmation screen: subclasses supply the tips title, rule text, list
 * items and the handlers for the two bottom buttons, while this class inflates the layout, binds
 * the views and routes the clicks. createPresenter and createView default to a
 * LicenseAgreePresenter with this activity as its view. initViews fills the content from the
 * abstract getters, and initData then attaches listeners to the fields it bound. Tapping the
 * checkbox row flips the checkbox and copies its state onto the confirm button.
 */
package com.renbetec.points.activity;

import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.points.presenter.LicenseAgreePresenter;
import com.renbetec.view.CommonCheckBox;
import com.renbetec.view.CommonTipsLayout;
import com.renbetec.view.RealEasyRecyclerView;

import java.util.List;

public abstract class BasePolicyActivity extends BaseActivity implements View.OnClickListener, LicenseAgreePresenter.LicenseAgreeView {

    protected CommonTipsLayout tipsLayout;
    protected TextView ruleText;
    protected TextView leftButton;
    protected TextView rightButton;
    protected RealEasyRecyclerView recyclerView;
    protected TextView confirmButton;
    protected CommonCheckBox transferToMeCheckBox;

    /**
     * createPresenter and createView only delegate to newPresenter and getPolicyView, so a
     * subclass swaps the presenter or the view by overriding those protected hooks.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPolicyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_points_transfer_policy;
    }

    protected LicenseAgreePresenter newPresenter() {
        return new LicenseAgreePresenter();
    }

    protected LicenseAgreePresenter.LicenseAgreeView getPolicyView() {
        return this;
    }

    @Override
    protected void initViews() {
        // confirmButton and rightButton are both bound to the same bottom-right view id, so
        // enabling the confirm button also enables the button whose click goes to onRightClick.
        confirmButton = (TextView) viewFinder.findView(R.id.id_transfer_policy_bottom_btn_right);
        transferToMeCheckBox = (CommonCheckBox) viewFinder.findView(R.id.id_transfer_to_me_bottom_checkbox);
        recyclerView = (RealEasyRecyclerView) viewFinder.findView(R.id.id_transfer_policy_recyclerView);
        ruleText = (TextView) viewFinder.findView(R.id.id_transfer_policy_rule_tv);
        leftButton = (TextView) viewFinder.findView(R.id.id_transfer_policy_bottom_btn_left);
        rightButton = (TextView) viewFinder.findView(R.id.id_transfer_policy_bottom_btn_right);
        tipsLayout = (CommonTipsLayout) viewFinder.findView(R.id.id_common_tips_layout);
        // The three abstract getters are read once, here, so a subclass must be ready to answer
        // them at the moment the views are bound.
        ruleText.setText(getRuleText());
        recyclerView.setData(buildItems());
        tipsLayout.setTitle(getTipsTitle());
    }

    @Override
    protected void initData() {
        // Listeners are attached here, so initViews must already have run. Otherwise these fields
        // are still null.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        viewFinder.findView(R.id.id_transfer_to_me_bottom_checkbox_layout).setOnClickListener(this);
    }

    protected abstract String getTipsTitle();

    protected abstract List<ViewHandlerNamed> buildItems();

    protected abstract String getRuleText();

    protected abstract void onLeftClick();

    protected abstract void onRightClick();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_transfer_policy_bottom_btn_left:
                onLeftClick();
                break;
            case R.id.id_transfer_policy_bottom_btn_right:
                onRightClick();
                break;
            case R.id.id_transfer_to_me_bottom_checkbox_layout:
                // The whole row is the click target, not only the box. Each tap flips the box and
                // then enables the confirm button exactly when the box is now checked; for
                // example, going from unchecked to checked enables it.
                transferToMeCheckBox.setChecked(!transferToMeCheckBox.isChecked());
                confirmButton.setEnabled(transferToMeCheckBox.isChecked());
                break;
            default:
                break;
        }
    }

    @Override
    public void onAgreed() {

    }
}
