/*
 * Shows the cloud KYC (identity verification) status of the logged-in account on one screen. It
 * inflates a layout, caches its views in fields during initViews, and wires a copy-to-clipboard
 * action on the UID in initData. showCloudKycInfo, the callback from
 * CloudKycInfoPresenter.CloudKycView, picks a state from the auth type, auth level, apply level
 * and apply state. It then calls small helpers that switch between the verified and unverified
 * layout groups, fill the info rows, set the verification entry row and build the level tip text.
 * All helpers write to the same cached views, so the last call made for a view decides what it
 * shows.
 */
package com.renbetec.account.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.entity.UserLevelAuthorityBean;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.presenter.CloudKycInfoPresenter;
import com.renbetec.account.tracking.ClickTracker;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.SystemProps;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.constants.ApiConstants;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Every view field is null until initViews runs, so initData and showCloudKycInfo must only be
 * called after it.
 */
public class CloudKycInfoFragment extends BaseFragment implements CloudKycInfoPresenter.CloudKycView {
    /**
     * Cached host activity; the clipboard listener uses it to reach the system clipboard service.
     */
    private Activity activity;

    private LinearLayout  goVerificationLayout;
    private TextView  firstNameTv;
    private TextView  firstNameTitleTv;
    private TextView  lastNameTv;
    private TextView  verificationNationalityTv;
    private TextView  identityVerificationIdCardTv;
    private RelativeLayout  identityVerificationRl;
    private RelativeLayout  notIdentityVerificationRl;
    private TextView  identityVerificationAccountTv;
    private RelativeLayout  lastNameRl;
    private TextView identityVerificationUidTv;
    private LinearLayout userCenterEosTips;
    private TextView identityVerificationHintTv;
    private TextView verificationTradeHintTv;
    private View userCenterRightArrow;
    private ImageView goToIdentificationIconTop;
    private TextView goVerificationTv;

    /**
     * The presenter comes from the overridable newPresenter factory, so a subclass can swap it
     * without touching this hook.
     */
    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Returns the view through getMvpView, which a subclass may override to supply a different
     * CloudKycView.
     */
    @Override
    protected MvpView createView() {
        return getMvpView();
    }

    protected CloudKycInfoPresenter.CloudKycView getMvpView() {
        return this;
    }

    protected CloudKycInfoPresenter newPresenter() {
        return new CloudKycInfoPresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cloud_kyc_info_layout, container, false);
    }

    @Override
    protected void initViews() {
        // All later lookups go through viewFinder, which must already hold the inflated content
        // view at this point.
        activity = getActivity();
        goVerificationLayout = (LinearLayout) viewFinder.findView(R.id.go_verification_ll);
        firstNameTv = (TextView) viewFinder.findView(R.id.first_name_tv);
        firstNameTitleTv = (TextView) viewFinder.findView(R.id.first_name_title_tv);
        lastNameTv = (TextView) viewFinder.findView(R.id.last_name_tv);
        identityVerificationUidTv = (TextView) viewFinder.findView(R.id.identity_verification_uid_tv);
        verificationNationalityTv = (TextView) viewFinder.findView(R.id.verification_nationality_tv);
        identityVerificationIdCardTv = (TextView) viewFinder.findView(R.id.identity_verification_id_card_tv);
        identityVerificationRl = (RelativeLayout) viewFinder.findView(R.id.identity_verification_rl);
        notIdentityVerificationRl = (RelativeLayout) viewFinder.findView(R.id.not_identity_verification_rl);
        identityVerificationAccountTv = (TextView) viewFinder.findView(R.id.identity_verfication_account_tv);
        lastNameRl = (RelativeLayout) viewFinder.findView(R.id.last_name_rl);
        identityVerificationHintTv = (TextView) viewFinder.findView(R.id.identity_verfication_hint_tv);
        verificationTradeHintTv = (TextView) viewFinder.findView(R.id.verification_trade_hint);
        userCenterEosTips = (LinearLayout) viewFinder.findView(R.id.user_center_eos_tips);
        goToIdentificationIconTop = (ImageView) viewFinder.findView(R.id.go_to_identification_icon_top);
        goVerificationTv = (TextView) viewFinder.findView(R.id.go_verification_tv);
        userCenterRightArrow = viewFinder.findView(R.id.user_center_right_arrow);
        // The tips block is shown only when AppConfigUtil.isLabuanActive() returns true; otherwise
        // it is GONE and takes no space.
        userCenterEosTips.setVisibility(AppConfigUtil.isLabuanActive() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        // Copy the UID to the clipboard when the user is logged in
        identityVerificationUidTv.setOnClickListener(v -> {
            // Taps while logged out do nothing, so no empty or stale UID is ever copied.
            if (AccountHelper.getInstance().isLogin()) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

                // getSystemService may return null, in which case nothing is copied and no toast
                // is shown.
                if (null != cmb) {
                    // The user ID is both the clip label and the copied text.
                    ClipData clipData = ClipData.newPlainText(AccountHelper.getInstance().getUserId(), AccountHelper.getInstance().getUserId());
                    cmb.setPrimaryClip(clipData);
                    ToastUtils.showCustomShort(R.string.account_uic_already_copy);
                }
            }
        });
    }

    @Override
    public void showCloudKycInfo(CloudAuthBean authBean, List<UserLevelAuthorityBean> userLevelAuthorityBeans, int maxAllowApplyLevel) {
        // Auth level 0 with apply level 0 counts as never applied, whatever the auth type is, so
        // this check must stay ahead of the type branches.
        if (authBean.getAuthLevel() == 0 && authBean.getApplyLevel() == 0) {
            // 尚未申请认证
            showUnverifiedState();
            showAuthenticateEntry();
            showOrganizationTips(authBean, maxAllowApplyLevel, userLevelAuthorityBeans);
        } else if (authBean.getAuthType() == 2) {
            // 企业认证
            if (authBean.getAuthLevel() == 1) {
                // 入驻认证成功
                showPersonalInfoLayout();
                // The organisation fields go into the personal info rows, and the ID card and last
                // name rows are hidden.
                fillOrganizationInfo(authBean);
                showVerifiedState();
            } else if (authBean.getApplyLevel() == 1) {
                // 入驻申请中
                if (authBean.getApplyState() == 1) {
                    // Apply state 1 is treated as pending review and 3 as rejected; any other
                    // apply state leaves the entry row and tips as they were.
                    showUnverifiedState();
                    showWaitingVerification();
                    showOrganizationTips(authBean, maxAllowApplyLevel, userLevelAuthorityBeans);
                } else if (authBean.getApplyState() == 3) {
                    showUnverifiedState();
                    showFailedVerification();
                    showOrganizationTips(authBean, maxAllowApplyLevel, userLevelAuthorityBeans);
                }

            }
        } else if (authBean.getAuthType() == 1) {
            // 个人认证
            if (authBean.getAuthLevel() > 0) {
                // 已通过个人认证
                fillPersonalInfo(authBean);
            }

            // Matching the highest allowed level means fully verified: the info rows are shown and
            // no upgrade entry or tips are offered. Any other level falls through to the upgrade
            // handling below.
            if (authBean.getAuthLevel() == maxAllowApplyLevel) {
                showVerifiedState();
                showPersonalInfoLayout();
            } else {

                // Level 0 here means a personal application that has not passed yet, so only the
                // unverified block is shown along with the organisation tip. A partial level shows
                // both blocks.
                if (authBean.getAuthLevel() == 0) {
                    showUnverifiedState();
                    showOrganizationTips(authBean, maxAllowApplyLevel, userLevelAuthorityBeans);
                } else {
                    showBothLayouts();
                    showUpgradeTips(authBean, maxAllowApplyLevel, userLevelAuthorityBeans);
                }

                // The entry row follows the apply state. For example, auth level 1 with max level
                // 3 and apply state 3 shows both blocks, the upgrade tips and the failed entry,
                // which reopens the KYC page.
                if (authBean.getApplyState() == 1) {
                    // 个人认证升级申请中
                    showWaitingVerification();
                } else if (authBean.getApplyState() == 3) {
                    // 个人认证升级失败
                    showFailedVerification();
                } else {
                    // 升级级别提示
                    showUpgradeLevelEntry();
                }
            }
        }
    }

    /**
     *  当前认证级别已经通过个人认证，但是低于最高允许的申请的级别,展示
     */

    private void showUpgradeTips(CloudAuthBean authBean, int maxAllowApplyLevel,
                                        List<UserLevelAuthorityBean> userLevelAuthorityBeans) {
        // The first tip line names the current level, followed by the features unlocked by the
        // remaining levels.
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.cloud_kyc_level_tips_upgrade, authBean.getAuthLevel()));

        // Color 173648 marks upgrade tips; organisation tips use 688395.
        showLevelTips(authBean, maxAllowApplyLevel, userLevelAuthorityBeans, list, getResources().getColor(R.color.color_173648));
    }

    /**
     *             出现企业认证提示：
     *             1、 没有申请个人、企业认证，
     *             2、个人认证不通过，没有继续申请企业认证；
     */

    private void showOrganizationTips(CloudAuthBean authBean, int maxAllowApplyLevel,
                                             List<UserLevelAuthorityBean> userLevelAuthorityBeans) {

        // The organisation tip is added only for level 0 when nothing was applied for or the last
        // application was rejected (apply state 3).
        ArrayList<String> list = new ArrayList<>();
        if ((authBean.getAuthLevel() == 0)
                && (authBean.getApplyLevel() == 0 ||  authBean.getApplyState() == 3)) {
            list.add(getResources().getString(R.string.cloud_kyc_level_tips_orgnazation));
        }
        showLevelTips(authBean, maxAllowApplyLevel,
                userLevelAuthorityBeans, list ,
                getResources().getColor(R.color.color_688395));

    }

    /**
     * Appends to list one line for each permission that turns on between adjacent levels, from
     * authLevel up to maxAllowApplyLevel. The lines are joined with the hint_point prefix and
     * written to the hint view in the given color.
     */
    private void showLevelTips(CloudAuthBean authBean, int maxAllowApplyLevel,
                               List<UserLevelAuthorityBean> userLevelAuthorityBeans,
                               ArrayList<String> list, int color) {
        int authLevel = authBean.getAuthLevel();
        // At the highest level the hint view is left untouched, which also discards any lines the
        // caller has already added.
        if (authLevel == maxAllowApplyLevel) {
            return;
        }

        // With a null authority list the hint view is not updated at all, not even with the
        // caller's lines.
        if ((userLevelAuthorityBeans != null)) {
            StringBuilder tips = new StringBuilder();
            String hintPoint = getResources().getString(R.string.hint_point);

            // Collect the features unlocked by each level between the current and the highest allowed one
            for (int i = authLevel; i < maxAllowApplyLevel; i++) {
                int currentLevel = i;
                int nextLevel = i + 1;
                UserLevelAuthorityBean currentBean = null;
                UserLevelAuthorityBean nextLevelBean = null;
                // A linear scan over the list; if two beans share a level, the later one wins.
                for (UserLevelAuthorityBean temp : userLevelAuthorityBeans) {
                    if (temp.getLevel() == currentLevel) {
                        currentBean = temp;
                    }
                    if (temp.getLevel() == nextLevel) {
                        nextLevelBean = temp;
                    }
                }

                // A pair is skipped if either level is missing from the list, so gaps in the list
                // produce no tips.
                if (currentBean != null && nextLevelBean != null) {
                    // A tip is added only when the permission is off at the lower level and on at
                    // the higher one. A permission that is on at both levels adds nothing.
                    if (!currentBean.isExtractCoin() && nextLevelBean.isExtractCoin()) {
                        list.add(getResources().getString(R.string.cloud_kyc_level_tips_trade));
                    }
                    if (!currentBean.isLegalWithdraw() && nextLevelBean.isLegalWithdraw()) {
                        list.add(getResources().getString(R.string.cloud_kyc_level_tips_fiat));
                    }
                    if (!currentBean.isOtcTransaction() && nextLevelBean.isOtcTransaction()) {
                        list.add(getResources().getString(R.string.cloud_kyc_level_tips_otc));
                    }
                }
            }
            // Every line gets the bullet prefix, and newlines go only between lines, so there is
            // no trailing newline. An empty list sets empty text.
            int size = list.size();
            for (int i = 0; i < size; i++) {
                tips.append(hintPoint).append(list.get(i));
                if (i < (size - 1)) {
                    tips.append("\n");
                }
            }

            identityVerificationHintTv.setTextColor(color);
            identityVerificationHintTv.setText(tips);
        }
    }

    /**
     * 认证等待中
     */
    private void showWaitingVerification() {
        goToIdentificationIconTop.setImageResource(R.drawable.go_to_identification_icon);
        goVerificationTv.setText(getResources().getString(R.string.verification_wait));
        // While a review is pending, the arrow is hidden and the click listener is cleared, so the
        // row is inert.
        userCenterRightArrow.setVisibility(View.GONE);
        goVerificationLayout.setOnClickListener(null);
    }

    /**
     * 升级审核没有通过
     */
    private void showFailedVerification() {
        goToIdentificationIconTop.setImageResource(R.drawable.go_to_identification_icon);
        goVerificationTv.setText(getResources().getString(R.string.verification_failed));
        userCenterRightArrow.setVisibility(View.VISIBLE);
        // A rejected review keeps the row clickable so the user can retry on the KYC web page;
        // unlike the other entries, no click is tracked.
        goVerificationLayout.setOnClickListener(v -> {
            openKycWebPage();
        });
    }

    private void showUpgradeLevelEntry() {
        goToIdentificationIconTop.setImageResource(R.drawable.go_to_identification_icon);
        goVerificationTv.setText(getResources().getString(R.string.verification_upgrade_level));
        userCenterRightArrow.setVisibility(View.VISIBLE);
        goVerificationLayout.setOnClickListener(v -> {
            openKycWebPage();
            // The tracking label differs from the first-time authenticate entry, so upgrade taps
            // and first-time taps are counted apart.
            ClickTracker.trackPersonalClick(getActivity(), "ADvertification");
        });
    }

    private void showAuthenticateEntry() {
        goToIdentificationIconTop.setImageResource(R.drawable.go_to_identification_icon);
        goVerificationTv.setText(getResources().getString(R.string.go_to_authenticate));
        userCenterRightArrow.setVisibility(View.VISIBLE);

        goVerificationLayout.setOnClickListener(v-> {
            openKycWebPage();
            ClickTracker.trackPersonalClick(getActivity(), "vertification");
        });
    }

    private void openKycWebPage() {
        // The URL is the base URL, then the language header from LocaleManager, then /m/kyc/.
        // SystemProps.isAllowed() chooses between the fixed base and ApiConstants.BASE_H5_URL.
        String url = String.format("%s%s/m/kyc/",
                SystemProps.isAllowed() ? "https://www.exchange.example/" : ApiConstants.BASE_H5_URL,
                LocaleManager.getInstance().getLanguageHeader());
        WebViewActivity.startWebView(getActivity(), url, null, "", true);
    }

    private void showVerifiedState() {
        goToIdentificationIconTop.setImageResource(R.drawable.verification_ertified);
        goVerificationTv.setText(getResources().getString(R.string.identity_verfication_finish));
        // Only this state sets the entry text color, and nothing in this class restores it in the
        // other states.
        goVerificationTv.setTextColor(getResources().getColor(R.color.global_jump_btn_color));
        userCenterRightArrow.setVisibility(View.GONE);
        goVerificationLayout.setOnClickListener(null);

    }

    /**
     * Shows the personal info block with the account, the country and the card number, both passed
     * through String.valueOf, and the UID, and it hides the first name row.
     */
    private void fillPersonalInfo(CloudAuthBean auth) {
        notIdentityVerificationRl.setVisibility(View.GONE);
        identityVerificationRl.setVisibility(View.VISIBLE);
        identityVerificationAccountTv.setText(AccountHelper.getInstance().getAccount());
        // String.valueOf turns a null country or card number into the text "null" and not an empty
        // field.
        verificationNationalityTv.setText(String.valueOf(auth.getCountry()));
        identityVerificationIdCardTv.setText(String.valueOf(auth.getCardNo()));
        identityVerificationUidTv.setText(AccountHelper.getInstance().getUserId());

        firstNameTv.setVisibility(View.GONE);
        firstNameTitleTv.setVisibility(View.GONE);
    }

    /**
     * Reuses the first name row for the organisation name and the account row for the phone. It
     * also hides the ID card and last name rows, and nothing in this class makes them visible
     * again.
     */
    private void fillOrganizationInfo(CloudAuthBean auth) {
        notIdentityVerificationRl.setVisibility(View.GONE);
        identityVerificationRl.setVisibility(View.VISIBLE);

        firstNameTitleTv.setText(R.string.organization_name);
        firstNameTv.setText(auth.getOrganizationName());
        identityVerificationAccountTv.setText(auth.getPhone());
        verificationNationalityTv.setText(String.valueOf(auth.getCountry()));
        identityVerificationUidTv.setText(AccountHelper.getInstance().getUserId());

        identityVerificationIdCardTv.setVisibility(View.GONE);
        // The ID card title has no cached field, so it is looked up through viewFinder here.
        viewFinder.findView(R.id.identity_verification_id_card_title_tv).setVisibility(View.GONE);
        viewFinder.findView(R.id.last_name_rl).setVisibility(View.GONE);
    }

    /**
     * Shows only the not-verified block; the entry row and tips are set by the caller.
     */
    private void showUnverifiedState() {
        notIdentityVerificationRl.setVisibility(View.VISIBLE);
        identityVerificationRl.setVisibility(View.GONE);

    }

    private void showPersonalInfoLayout() {
        notIdentityVerificationRl.setVisibility(View.GONE);
        identityVerificationRl.setVisibility(View.VISIBLE);
    }

    /**
     * Used for partly verified personal accounts, so the filled info and the upgrade prompt appear
     * together.
     */
    private void showBothLayouts() {
        notIdentityVerificationRl.setVisibility(View.VISIBLE);
        identityVerificationRl.setVisibility(View.VISIBLE);
    }
}
