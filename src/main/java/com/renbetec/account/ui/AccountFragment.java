/*
 * Builds the account tab: it inflates a layout, binds its rows, and decides which rows are visible
 * from the login state, the KYC status, OTC availability and data the presenter sends. The
 * presenter pushes data through the AccountView callbacks. These overwrite the header's name and
 * uid lines and toggle the verification, invite and platform rows. Clicks arrive two ways.
 * Throttled rows emit into call, which hands the view to onViewClick to be dispatched by id,
 * mostly through the presenter's navigateWithLogin. The other rows have their own listeners, which
 * check login themselves and route to the login screen with a JumpTarget when logged out. onStart
 * reapplies the login and KYC state on every start, and onVisibleChanged replays the invite badge
 * animation and the version dot whenever the tab becomes visible. Most click paths also report a
 * short name to ClickTracker.
 */
package com.renbetec.account.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.presenter.AccountPresenter;
import com.renbetec.account.tracking.ClickTracker;
import com.renbetec.activity.AppConfigAboutUsActivity;
import com.renbetec.activity.AppConfigActivity;
import com.renbetec.activity.contactus.AppContactUsActivity;
import com.renbetec.app.BaseFragment;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.util.Logger;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.finance.ui.TotalBalanceActivity;
import com.renbetec.finance.ui.WithDrawListActivity;
import com.renbetec.index.bean.RebateSwitchBean;
import com.renbetec.invite.data.InviteReturnRepository;
import com.renbetec.invite.ui.InviteFriendCloudActivity;
import com.renbetec.kyc.bean.UserKycInfoNew;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.data.source.bean.UserProfile;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.order.ui.CurrentOrderActivity;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.points.activity.MyPointsActivity;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.LoginState;
import com.renbetec.utils.NightModeManager;
import com.renbetec.utils.ViewClicks;

import rx.functions.Action1;

/**
 * The fragment is both its own AccountView and the Action1 that receives throttled row clicks, so
 * the presenter and ViewClicks both call back into this one instance.
 */
public class AccountFragment extends BaseFragment<AccountPresenter, AccountPresenter.AccountView> implements AccountPresenter.AccountView, Action1 {

    /**
     * 安全中心
     */
    private RelativeLayout securityCenterLayout;
    /**
     * 现货订单
     */
    private RelativeLayout orderManagerLayout;
    /**
     * 资产总览
     */
    private RelativeLayout balanceLayout;
    /**
     * 我的积分
     */
    private RelativeLayout pointManagerLayout;
    /***
     * 我的返佣
     */
    private RelativeLayout inviteReturnLayout;

    /***
     * 地址簿
     */
    private RelativeLayout addressManagerLayout;

    /***
     * 支付方式
     */
    private RelativeLayout payManagerLayout;

    /***
     * Otc支付方式
     */
    private RelativeLayout payMethodManagerLayout;
    /**
     * 关于我们
     */
    private RelativeLayout platformLayout;

    /**
     * Header holding the name and uid lines; a tap opens the user center when logged in, otherwise
     * it starts login.
     */
    private LinearLayout headerAreaLayout;
    /**
     * 用户名
     */
    private TextView accountTitle;
    /**
     * uid
     */
    private TextView accountUid;
    /**
     * Badge on the invite row; it is shown and shaken only while InviteReturnRepository reports
     * the share feature unused.
     */
    private View inviteNewImage;
    /**
     * The verification row and its divider are always shown or hidden together, through
     * showIdVerification and hideIdVerification.
     */
    private RelativeLayout idVerificationLayout;
    private View verificationDivider;
    private ImageView nightModeIcon;
    private View settingIcon;
    private RelativeLayout contactUsLayout;
    private RelativeLayout aboutLayout;

    @Override
    protected AccountPresenter createPresenter() {
        return new AccountPresenter();
    }

    @Override
    protected AccountPresenter.AccountView createView() {
        return this;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because a fragment returns its content view
        // unattached.
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Each lookup is cast to the widget type the layout must provide; a mismatch in
        // fragment_account throws ClassCastException here.
        securityCenterLayout = (RelativeLayout) viewFinder.findView(R.id.ll_security_center);
        orderManagerLayout = (RelativeLayout) viewFinder.findView(R.id.layout_order_manager);
        balanceLayout = (RelativeLayout) viewFinder.findView(R.id.layout_balance);
        pointManagerLayout = (RelativeLayout) viewFinder.findView(R.id.layout_point_manager);
        inviteReturnLayout = (RelativeLayout) viewFinder.findView(R.id.layout_invite_return);
        addressManagerLayout = (RelativeLayout) viewFinder.findView(R.id.address_manager_rl);
        payManagerLayout = (RelativeLayout) viewFinder.findView(R.id.pay_manager_rl);
        payMethodManagerLayout = (RelativeLayout) viewFinder.findView(R.id.pay_method_manager_rl);
        platformLayout = (RelativeLayout) viewFinder.findView(R.id.ll_platform);
        settingIcon = viewFinder.findView(R.id.iv_setting);
        aboutLayout = (RelativeLayout) viewFinder.findView(R.id.ll_about);
        headerAreaLayout = (LinearLayout) viewFinder.findView(R.id.ll_header_area);
        accountTitle = (TextView) viewFinder.findView(R.id.tv_account_title);
        accountUid = (TextView) viewFinder.findView(R.id.tv_account_uid);
        inviteNewImage = viewFinder.findView(R.id.ib_invite_return_new_img);
        idVerificationLayout = (RelativeLayout) viewFinder.findView(R.id.rl_id_verification);
        verificationDivider = viewFinder.findView(R.id.verification_line);
        nightModeIcon = (ImageView) viewFinder.findView(R.id.iv_night_mode);
        contactUsLayout = (RelativeLayout) viewFinder.findView(R.id.contact_us);
        onViewReady(accountUid);
        onViewReady(accountTitle);

        // Must run after the lookups above, since it uses pointManagerLayout and nightModeIcon.
        initHiddenViews();
    }

    private void initHiddenViews() {
        // The points row and the night-mode icon start hidden, yet initData still attaches click
        // handling to both.
        pointManagerLayout.setVisibility(View.GONE);
        nightModeIcon.setVisibility(View.GONE);

        viewFinder.findView(R.id.iv_setting).setOnClickListener(v -> AppConfigActivity.launch(getActivity()));
    }

    private void trackEvent(String secondLevel) {
        // Every tracked click passes a fixed short name, such as "order" or "setting", to
        // ClickTracker's mine-page event.
        ClickTracker.trackMineClick(getContext(), secondLevel);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a login, logout or KYC change made on another screen shows when
        // the user returns. When logged in but no KYC info is cached, the verification row keeps
        // whatever visibility it already had.
        if (AccountHelper.getInstance().isLogin()) {
            if (KycInfoManager.getInstance().getUserKycInfo() != null) {
                // KYC status 2 hides the verification row; any other status shows it.
                if (KycInfoManager.getInstance().getKycStatus() == 2) {
                    hideIdVerification();
                } else {
                    showIdVerification();
                }
            }
        } else {
            // Logged out: the header shows the login prompt and welcome text in place of user
            // data.
            accountTitle.setText(R.string.account_log_in);
            accountUid.setText(R.string.account_welcome);
            hideIdVerification();
        }

        // The payment row shows if OTC is usable or a token exists; it is recomputed on each
        // start, not only once.
        if (OtcRemoteApi.canUseOtc() || AppConfigUtil.hasToken()) {
            payManagerLayout.setVisibility(View.VISIBLE);
        } else {
            payManagerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // Each row registered here delivers its clicks to call(Object) on this fragment, which
        // forwards them to onViewClick, so a row needs a matching case there to do anything.
        ViewClicks.throttleClicks(this, balanceLayout);
        ViewClicks.throttleClicks(this, orderManagerLayout);
        ViewClicks.throttleClicks(this, payManagerLayout);
        ViewClicks.throttleClicks(this, securityCenterLayout);
        ViewClicks.throttleClicks(this, pointManagerLayout);
        ViewClicks.throttleClicks(this, addressManagerLayout);
        ViewClicks.throttleClicks(this, payMethodManagerLayout);
        ViewClicks.throttleClicks(this, platformLayout);
        settingIcon.setOnClickListener(v -> {
            AppConfigActivity.launch(getActivity());

            trackEvent("setting");
        });
        contactUsLayout.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), AppContactUsActivity.class));
            trackEvent("contact");
        });
        aboutLayout.setOnClickListener(v -> AppConfigAboutUsActivity.launch(getActivity()));
        // The click is tracked before the login check, so logged-out taps are counted as well.
        // When logged out, the invite screen's intent is handed to the login router inside a
        // JumpTarget, together with an intent built from TabKeys.accountKey.
        inviteReturnLayout.setOnClickListener(v -> {
            trackEvent("invitation");
            if (AccountHelper.getInstance().isLogin()) {
                startActivity(new Intent(getActivity(), InviteFriendCloudActivity.class));
            } else {
                LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(
                                new Intent(getActivity(), InviteFriendCloudActivity.class),
                                new Intent(TabKeys.accountKey)
                        )
                );
            }
        });

        // Tracks "personal_center" or "log_in" depending on login state. It then either opens the
        // user center or routes to login with a JumpTarget whose two intents both use
        // TabKeys.accountKey.
        headerAreaLayout.setOnClickListener(v -> {
            if (AccountHelper.getInstance().isLogin()) {
                trackEvent("personal_center");

                if (AccountHelper.getInstance().isLogin()) {
                    startActivity(new Intent(getContext(), UserCenterActivity.class));
                }
            } else {
                trackEvent("log_in");
                LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(
                                new Intent(TabKeys.accountKey),
                                new Intent(TabKeys.accountKey)
                        )
                );
            }

        });

        // Same pattern as the invite row: the user center opens directly when logged in, or is
        // wrapped in a JumpTarget for the login router.
        idVerificationLayout.setOnClickListener(v -> {
            trackEvent("vertification");

            if (AccountHelper.getInstance().isLogin()) {
                startActivity(new Intent(getContext(), UserCenterActivity.class));
            } else {
                LoginNavigator.getInstance().routeLogin(getActivity(), new JumpTarget(
                                new Intent(getActivity(), UserCenterActivity.class),
                                new Intent(TabKeys.accountKey)
                        )
                );
            }
        });

        nightModeIcon.setOnClickListener(v -> {
            // Taps are ignored unless more than 600 ms have passed since the last mode change:
            // with the last change at 1000 and a tap at 1500, the 500 ms gap is ignored, while a
            // tap at 1700 flips the mode.
            if (System.currentTimeMillis() - NightModeManager.getInstance().getLastChangeTime() > 600) {
                NightModeManager.getInstance().setPendingMainLaunch(true);
                NightModeManager.getInstance().setNightMode(!NightModeManager.getInstance().isNightMode());
            }
        });
    }


    @Override
    public void showUserData(UserProfile user, UserKycInfoNew kycInfo) {
        String lastName = null;
        // A non-null kycInfo must carry non-null auth info. The verification row is decided by
        // KycInfoManager's status, not by this kycInfo object.
        if (kycInfo != null) {
            if (!TextUtils.isEmpty(
                    kycInfo.getAuth_info().getPro_last_name())) {
                lastName = kycInfo.getAuth_info().getPro_last_name();
            }

            //展示KYC状态
            if (KycInfoManager.getInstance().getKycStatus() == 2) {
                hideIdVerification();
            } else {
                showIdVerification();
            }
        }

        if (user != null) {
            String showName;
            // The KYC last name is never shown itself; it only chooses the field. With no last
            // name and a non-empty phone the phone is shown, otherwise the email is shown, even if
            // it is empty.
            if (TextUtils.isEmpty(lastName) && !TextUtils.isEmpty(user.getPhone())) {
                showName = user.getPhone();
            } else {
                showName = user.getEmail();
            }

            // Names longer than 16 characters keep only the last 6 characters after "****":
            // "abcdef****ghijklmn" (18 characters) splits into "abcdef" and "ghijklmn" and becomes
            // "abcdef****ijklmn". Names of 16 characters or fewer, or with 6 or fewer characters
            // after "****", stay as they are.
            if (!TextUtils.isEmpty(showName) && showName.length() > 16) {
                try {
                    // The regex matches the literal "****"; any text after a second "****" is
                    // dropped when the name is rebuilt.
                    String[] split = showName.split("\\*\\*\\*\\*");

                    if (split.length > 1 && !TextUtils.isEmpty(split[1]) && split[1].length() > 6) {
                        showName =
                                split[0] + "****" + split[1].subSequence(split[1].length() - 6, split[1].length());
                    }
                } catch (Exception e) {
                    // On any failure the name stays unshortened and is still shown.
                    Logger.error(e.getMessage());
                }
            }
            accountTitle.setText(showName);

            // The uid line uses AccountHelper's user id, not a field of the profile passed in.
            accountUid.setText(getString(R.string.account_uid_format, AccountHelper.getInstance().getUserId()));
        } else {
            // A null profile shows "--" in the name line and in the uid line.
            accountTitle.setText("--");
            accountUid.setText(getString(R.string.account_uid_format, "--"));
        }
    }

    @Override
    public void showCloudAuth(CloudAuthBean cloudAuthBean) {
        // Any auth level above 0 hides the verification row here, while onStart and showUserData
        // test for KYC status 2. cloudAuthBean must be non-null.
        if (cloudAuthBean.getAuthLevel() > 0) {
            hideIdVerification();
        } else {
            showIdVerification();
        }

        // The profile comes from AccountHelper rather than from a parameter. Unlike showUserData,
        // the phone is chosen whenever it is non-empty, otherwise the email.
        UserProfile user = AccountHelper.getInstance().getUserProfile();
        if (user != null) {
            String showName = "";

            if (TextUtils.isEmpty(showName)) {
                if (TextUtils.isEmpty(user.getPhone())) {
                    showName = user.getEmail();
                } else {
                    showName = user.getPhone();
                }
            }

            // Same 16-character check and "****" shortening as in showUserData.
            if (!TextUtils.isEmpty(showName) && showName.length() > 16) {
                try {
                    String[] split = showName.split("\\*\\*\\*\\*");

                    if (split.length > 1 && !TextUtils.isEmpty(split[1]) && split[1].length() > 6) {
                        showName = split[0] + "****" + split[1].subSequence(split[1].length() - 6, split[1].length());
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }
            accountTitle.setText(showName);

            accountUid.setText(getString(R.string.account_uid_format, AccountHelper.getInstance().getUserId()));
        } else {
            accountTitle.setText("--");
            accountUid.setText(getString(R.string.account_uid_format, "--"));
        }
    }

    private void showIdVerification() {
        idVerificationLayout.setVisibility(View.VISIBLE);
        verificationDivider.setVisibility(View.VISIBLE);
    }

    private void hideIdVerification() {
        idVerificationLayout.setVisibility(View.GONE);
        verificationDivider.setVisibility(View.GONE);
    }

    @Override
    public void showLogin() {
        if (AccountHelper.getInstance().isLogin()) {
            // Reads pro_status from the cached KYC auth info, so that auth info must be non-null
            // whenever the KYC info is present.
            if (KycInfoManager.getInstance().getUserKycInfo() != null) { //展示KYC状态
                if (KycInfoManager.getInstance().getUserKycInfo().getAuth_info().getPro_status() == 2) {
                    hideIdVerification();
                } else {
                    showIdVerification();
                }
            }

        } else {
            accountTitle.setText(R.string.account_log_in);
            accountUid.setText(R.string.account_welcome);
            hideIdVerification();
        }
    }

    @Override
    public void showRebateSwitch(RebateSwitchBean rebateSwitchBean) {
        // The row and its divider show only when rebateSwitch equals 1; a bean without an invite
        // part hides them. The bean must be non-null.
        boolean on = rebateSwitchBean.getInvite() != null && rebateSwitchBean.getInvite().getRebateSwitch() == 1;
        inviteReturnLayout.setVisibility(on ? View.VISIBLE : View.GONE);
        viewFinder.findView(R.id.v_invite_return_divider).setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showAboutLink(boolean show) {
        // The platform row and its divider always toggle together.
        if (show) {
            platformLayout.setVisibility(View.VISIBLE);
            viewFinder.findView(R.id.ll_platform_divider).setVisibility(View.VISIBLE);
        } else {
            platformLayout.setVisibility(View.GONE);
            viewFinder.findView(R.id.ll_platform_divider).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        // Runs each time the tab becomes visible, so the badge shakes on every visit until the
        // share feature has been used.
        if (isVisible) {
            playShakeAnimation();
            updateVersionDot();  //更新版本提示点
        }
    }

    private void playShakeAnimation() {
        if (InviteReturnRepository.hasUsedShareFriend()) { //用过邀请好友
            inviteNewImage.setVisibility(View.GONE);
        } else {
            inviteNewImage.setVisibility(View.VISIBLE);
            // The shake distance is 10 dp in pixels. If dpToPx returns 30, the keyframes are 0,
            // -30, 0, -30, -20, -10, 0, giving two full swings and then an easing back to rest.
            float CONST = com.renbetec.baselib.util.ScreenUtils.dpToPx(10);
            ObjectAnimator earlyAnim = ObjectAnimator
                    .ofFloat(inviteNewImage, View.TRANSLATION_X, 0f, -CONST, 0f, -CONST, -2 * CONST / 3, -CONST / 3, 0f)
                    .setDuration(1500);
            ObjectAnimator lastAnim = ObjectAnimator
                    .ofFloat(inviteNewImage, View.TRANSLATION_X, 0f, -CONST, 0f, -CONST, -2 * CONST / 3, -CONST / 3, 0f)
                    .setDuration(1500);
            // The two 1500 ms shakes play one after the other with a 500 ms gap between them, 3500
            // ms in all.
            lastAnim.setStartDelay(500);
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(earlyAnim, lastAnim);
            set.start();
        }
    }

    private void updateVersionDot() {
        // The dot follows LoginState.isLoggedIn(), not AccountHelper, and is shown only when
        // logged in.
        viewFinder.findView(R.id.iv_new_version_dot).setVisibility(
                LoginState.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void call(Object o) {
        // Each emitted object must be a View, otherwise the cast throws ClassCastException.
        onViewClick((View) o);
    }

    public void onViewClick(View v) {
        // Most rows go through the presenter's navigateWithLogin, while the payment and platform
        // rows call their own presenter methods. Ids with no case reach default and do nothing.
        switch (v.getId()) {
            case R.id.layout_order_manager: //我的订单
                // The order screen receives TradeType.PRO as a string extra under
                // "extra_trade_type".
                getPresenter().navigateWithLogin(new Intent(getActivity(), CurrentOrderActivity.class)
                        .putExtra("extra_trade_type", TradeType.PRO.toString()));
                trackEvent("order");
                break;
            case R.id.layout_balance:
                getPresenter().navigateWithLogin(new Intent(getActivity(), TotalBalanceActivity.class));
                trackEvent("balance");
                break;
            case R.id.layout_point_manager: //我的积分
                getPresenter().navigateWithLogin(new Intent(getActivity(), MyPointsActivity.class));
                break;
            case R.id.ll_security_center:  //安全中心
                getPresenter().navigateWithLogin(new Intent(getActivity(), SecuritySetActivity.class));
                trackEvent("security");
                break;
            case R.id.address_manager_rl:  //地址簿管理
                getPresenter().navigateWithLogin(new Intent(getActivity(), WithDrawListActivity.class));
                break;
            case R.id.pay_manager_rl:  //支付方式管理
                getPresenter().openTradeSetting();
                trackEvent("payment");
                break;
            case R.id.ll_platform:
                getPresenter().openPlatformDesc();
                trackEvent("about");
                break;
            default:
                break;
        }
    }
}
