/*
 * Invite screen registered at the route "/account/invite". It shows the user's invite code, invite
 * count and cloud income, and offers rule, poster and copy-code actions. Its
 * InviteFriendCloudPresenter fills the screen through the CloudView callbacks. The rule link and
 * the poster list come from the rebate switch held by InviteReturnRepository. Clicks are handled
 * by lambdas set in initData rather than by onClick, and each action except back sends a tracking
 * event.
 */
package com.renbetec.invite.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.index.bean.RebateSwitchBean;
import com.renbetec.invite.analytics.InvitationTracker;
import com.renbetec.invite.bean.InvitePosterItem;
import com.renbetec.invite.bean.InviteReturnSum;
import com.renbetec.invite.bean.InviterInfo;
import com.renbetec.invite.data.InviteReturnRepository;
import com.renbetec.invite.presenter.InviteFriendCloudPresenter;
import com.renbetec.utils.PrecisionUtils;
import com.statusbar.util.StatusBarHelper;

import java.util.ArrayList;

@Route(path = "/account/invite")
public class InviteFriendCloudActivity extends BaseActivity implements View.OnClickListener, InviteFriendCloudPresenter.CloudView {

    private Toolbar toolbar;
    private View offsetView;
    private TextView backView;

    private TextView codeView;
    private TextView numView;
    private TextView incomeView;
    private TextView ruleView;
    private TextView posterView;
    private TextView copyView;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return presenterView();
    }

    protected InviteFriendCloudPresenter newPresenter() {
        return new InviteFriendCloudPresenter();
    }

    protected InviteFriendCloudPresenter.CloudView presenterView() {
        return this;
    }

    @Override
    protected boolean isKitKatOrAbove() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.invite_friend_cloud;
    }

    @Override
    protected void initViews() {
        toolbar = viewFinder.findView(R.id.toolbar);
        offsetView = findViewById(R.id.view_need_offset);
        backView = viewFinder.findView(R.id.invite_return_back);
        codeView = viewFinder.findView(R.id.invite_cloud_code);
        numView = viewFinder.findView(R.id.invite_cloud_num);
        incomeView = viewFinder.findView(R.id.invite_cloud_income);
        ruleView = viewFinder.findView(R.id.invite_return_rule);
        posterView = viewFinder.findView(R.id.invite_cloud_poster);
        copyView = viewFinder.findView(R.id.invite_cloud_copy);
        StatusBarHelper.setTranslucentWithOffsetView(this,0,offsetView);
        // The rule link is shown only when the rebate switch and its invite section exist and
        // ruleSwitch equals 1. Any other value, or missing data, hides it.
        if (InviteReturnRepository.getRebateSwitch() != null
                && InviteReturnRepository.getRebateSwitch().getInvite() != null
                && InviteReturnRepository.getRebateSwitch().getInvite().getRuleSwitch() == 1) {
            ruleView.setVisibility(View.VISIBLE);
        } else {
            ruleView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports the named click action, with this activity as context, through InvitationTracker.
     */
    private void trackEvent(String action){
        InvitationTracker.trackClick(this, action);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(view -> finish());
        ruleView.setOnClickListener(view -> {
            WebViewActivity.startWebView(InviteFriendCloudActivity.this,
                    InviteReturnRepository.getRebateSwitch().getInvite().getRuleAddress(),
                    "",
                    getResources().getString(R.string.head_return), false);
            trackEvent("rules");
        });
        posterView.setOnClickListener(view -> {
            // Each tap rebuilds the poster items from the repository's current poster list,
            // copying only the image and the title.
            ArrayList<InvitePosterItem> posterItems = new ArrayList<>();
            for (RebateSwitchBean.InviteBean.PosterListBean item : InviteReturnRepository.getRebateSwitch().getInvite().getPosterList()) {
                InvitePosterItem posterItem = new InvitePosterItem();
                posterItem.setImg(item.getImg());
                posterItem.setTitle(item.getTitle());
                posterItems.add(posterItem);
            }

            // The code is read from the screen. An empty text means inviter info has not arrived
            // yet, so the tap asks the presenter to load data instead of opening the share screen,
            // and the user must tap again. The event is tracked in both cases.
            String code = codeView.getText().toString();
            if (TextUtils.isEmpty(code)) {
                ((InviteFriendCloudPresenter) getPresenter()).loadData();
            } else {
                InviteShareCloudActivity.launch(InviteFriendCloudActivity.this, code, posterItems);
            }
            trackEvent("poster");
        });
        copyView.setOnClickListener(view -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The displayed code serves as both the clip label and the clip text.
            cm.setPrimaryClip(ClipData.newPlainText(codeView.getText(), codeView.getText()));
            ToastUtils.showSystemShort(InviteFriendCloudActivity.this, R.string.currency_detail_notice_dialog_toast);
            trackEvent("copy_code");
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void showInviterInfo(InviterInfo data) {
        // The code set here is what the poster and copy actions later read back from codeView.
        codeView.setText(data.getInviteCode());
        numView.setText(String.valueOf(data.getTotal()));
    }

    @Override
    public void showReturnSum(InviteReturnSum sum) {
        // The cloud income is truncated to the precision from getDefaultPrecision8, then a space
        // and the currency name are appended.
        incomeView.setText(NumberUtils.truncate(sum.getInviteReturnCloudBTC().doubleValue(), PrecisionUtils.getDefaultPrecision8())
                + " " + sum.getInviteReturnCloudCurrency());
    }

    @Override
    public void showRebateSwitch(RebateSwitchBean bean) {
        // The poster button is visible only with a non-empty poster list. INVISIBLE, unlike GONE,
        // keeps the button's space in the layout.
        if (bean != null && bean.getInvite() != null && bean.getInvite().getPosterList() != null && bean.getInvite().getPosterList().size() > 0) {
            posterView.setVisibility(View.VISIBLE);
        } else {
            posterView.setVisibility(View.INVISIBLE);
        }
    }
}
