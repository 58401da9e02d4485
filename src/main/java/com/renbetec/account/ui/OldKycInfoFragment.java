/*
 * Shows the signed-in user's identity verification details and advanced-certification status, and
 * wires the buttons that start basic or advanced verification. initViews binds the views and does
 * a first render from KycInfoManager and the cached OTC user, with no bundle yet. When the
 * presenter calls showKycInfo, the bundle is stored, a nationality code is resolved, and the
 * screen is rendered again through refreshVerificationState and then updateSeniorLimitHint.
 * refreshVerificationState always ends in updateAdvanceStatus, which reads the isOrganization flag
 * set earlier in the same pass, so the basic panel, the organization overrides and the advanced
 * panel are redrawn together in that order.
 */
package com.renbetec.account.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.entity.UserKycBundle;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.account.presenter.OldKycInfoPresenter;
import com.renbetec.account.tracking.ClickTracker;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.ui.CloudAuthUploadPhotoActivity;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.kyc.bean.AuthInfoNew;
import com.renbetec.kyc.bean.CountryKyc;
import com.renbetec.kyc.bean.UserKycInfoNew;
import com.renbetec.cloud.kyc.ui.CloudAuthBaseInfoActivity;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.otc.bean.OTCSeniorLimit;
import com.renbetec.otc.bean.UserVO;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.ui.OTCWebActivity;
import com.renbetec.utils.RxTransformers;
import com.renbetec.view.CommonDialog;
import com.renbetec.view.DialogUtils;

import java.util.Map;

/**
 * The fragment is its own presenter view; getPresenterView and newPresenter are protected, so a
 * subclass can override either one to supply a different view or presenter to createView and
 * createPresenter.
 */
public class OldKycInfoFragment extends BaseFragment implements OldKycInfoPresenter.OldKycView {
    /**
     * Stays null until showKycInfo runs; refreshVerificationState treats null as "no bundle yet"
     * and hides the organization row instead of applying organization overrides.
     */
    private UserKycBundle kycData = null;
    private Activity activity;
    /**
     * Read once in initViews and shown in accountTv at level 2, unless the organization branch
     * replaces it with a phone number or email.
     */
    private String accountText;
    private LinearLayout goVerificationLl;
    private TextView firstNameTv;
    private TextView firstNameTitleTv;
    private TextView lastNameTv;
    private TextView uidTv;
    private TextView nationalityTv;
    private TextView idCardTv;
    private RelativeLayout identityVerificationRl;
    private RelativeLayout notIdentityVerificationRl;
    private TextView accountTv;
    private RelativeLayout lastNameRl;
    private TextView advanceCertificationTv;
    private LinearLayout goAdvanceCertificationLl;
    private ImageView remindIv;
    private ImageView arrowIv;
    private TextView goAdvanceCertificationTv;
    private RelativeLayout advanceCertificationRl;
    private RelativeLayout notAdvanceCertificationRl;
    private LinearLayout eosTipsLl;
    private RelativeLayout organizationRl;
    private TextView organizationNameTv;
    private TextView identityHintTv;
    /**
     * Only ever set to true inside refreshVerificationState; nothing in this class sets it back to
     * false.
     */
    private boolean isOrganization;
    /**
     * Compared with the auth info's pro auth type; a match switches the screen to organization
     * labels and hides the ID-number row.
     */
    private final int organizationAuthType = 10;
    private TextView tradeHintTv;

    public OldKycInfoFragment() {
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    protected OldKycInfoPresenter.OldKycView getPresenterView() {
        return this;
    }

    protected OldKycInfoPresenter newPresenter() {
        return new OldKycInfoPresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_old_kyc_info_layout, container, false);
    }

    @Override
    protected void initViews() {
        // Cached for the click listeners and the color lookups that run after initViews.
        activity = getActivity();
        accountText = AccountHelper.getInstance().getAccount();
        organizationNameTv = (TextView) viewFinder.findView(R.id.orignasition_name);
        goVerificationLl = (LinearLayout) viewFinder.findView(R.id.go_verification_ll);
        firstNameTv = (TextView) viewFinder.findView(R.id.first_name_tv);
        firstNameTitleTv = (TextView) viewFinder.findView(R.id.first_name_title_tv);
        lastNameTv = (TextView) viewFinder.findView(R.id.last_name_tv);
        uidTv = (TextView) viewFinder.findView(R.id.identity_verification_uid_tv);
        nationalityTv = (TextView) viewFinder.findView(R.id.verification_nationality_tv);
        idCardTv = (TextView) viewFinder.findView(R.id.identity_verification_id_card_tv);
        identityVerificationRl = (RelativeLayout) viewFinder.findView(R.id.identity_verification_rl);
        notIdentityVerificationRl = (RelativeLayout) viewFinder.findView(R.id.not_identity_verification_rl);
        accountTv = (TextView) viewFinder.findView(R.id.identity_verfication_account_tv);
        lastNameRl = (RelativeLayout) viewFinder.findView(R.id.last_name_rl);
        advanceCertificationTv = (TextView) viewFinder.findView(R.id.advance_certification_tv);
        goAdvanceCertificationLl = (LinearLayout) viewFinder.findView(R.id.go_advance_certification_ll);
        remindIv = (ImageView) viewFinder.findView(R.id.advance_certification_remind_iv);
        arrowIv = (ImageView) viewFinder.findView(R.id.advance_certification_arrow_iv);
        goAdvanceCertificationTv = (TextView) viewFinder.findView(R.id.go_to_advance_certification_tv);
        advanceCertificationRl = (RelativeLayout) viewFinder.findView(R.id.advance_certification_rl);
        notAdvanceCertificationRl = (RelativeLayout) viewFinder.findView(R.id.not_advance_certification_rl);
        organizationRl = (RelativeLayout) viewFinder.findView(R.id.organization);

        identityHintTv = (TextView) viewFinder.findView(R.id.identity_verfication_hint_tv);
        tradeHintTv = (TextView) viewFinder.findView(R.id.verification_trade_hint);

        // The UID text is set once from AccountHelper; the click listener in initData re-reads the
        // id at copy time.
        uidTv.setText(AccountHelper.getInstance().getUserId());
        eosTipsLl = (LinearLayout) viewFinder.findView(R.id.user_center_eos_tips);

        // The tips row starts visible only when isLabuanPlatform is true; updateAdvanceStatus
        // hides it again once advanced certification is complete.
        eosTipsLl.setVisibility(AppConfigUtil.isLabuanPlatform() ? View.VISIBLE : View.GONE);
        // The not-advanced row is shown by default, because updateAdvanceStatus leaves it alone
        // when no cached user exists.
        notAdvanceCertificationRl.setVisibility(View.VISIBLE);
        // First render with a null nationality code and a null kycData, so the organization row is
        // hidden and the advanced panel follows only the cached user.
        refreshVerificationState(null);
    }

    @Override
    protected void initData() {
        // When AppConfigUtil.getEnabled() is true, a face-auth token is fetched off the main
        // thread, delivered on the main thread with lifecycle binding and a progress indicator,
        // and passed to OTCWebActivity; otherwise an informational dialog is shown.
        goAdvanceCertificationLl.setOnClickListener((v) -> {
            ClickTracker.trackPersonalClick(getActivity(), "ADvertification");
            if (AppConfigUtil.getEnabled()) {
                OtcRemoteApi.loadFaceAuthToken().compose(RxTransformers.applyIoToMainWithLifecycle(getPresenterView()))
                        .subscribe(ProgressSubscriber.create(getPresenterView(), (s) -> {
                            OTCWebActivity.start(activity, "", s, "", false, true);
                        }));
            } else {
                // The first listener only dismisses the dialog; the second copies fixed text to
                // the clipboard and shows a toast without dismissing.
                DialogUtils.showAdvanceIdentificationDialog(activity, (Dialog dialog, int position) -> {
                    dialog.dismiss();
                }, new CommonDialog.CommonDialogClickListener() {
                    @Override
                    public void onCommonDialogClick(Dialog dialog, int position) {
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("www.exchange-site.example", "www.exchange-site.example"));
                        ToastUtils.showSystemShort(getActivity(), R.string.currency_deposit_copied);
                    }
                });

            }
        });
        // Starts unclickable; updateAdvanceStatus enables it only at level 2 for a user who is not
        // yet advanced-certified, is not an organization and is not on the isLabuanPlatform
        // configuration.
        goAdvanceCertificationLl.setClickable(false);

        // Copying is ignored for a logged-out user, and the null check on the clipboard service
        // avoids a crash where it is unavailable.
        uidTv.setOnClickListener((v) -> {
            if (AccountHelper.getInstance().isLogin()) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText(AccountHelper.getInstance().getUserId(), AccountHelper.getInstance().getUserId()));
                    ToastUtils.showSystemShort(R.string.account_uic_already_copy);
                }
            }
        });
    }

    //刷新kyc状态
    private void refreshVerificationState(String nationalityCode) {
        // A level of 2 is the only value that shows the verified panel; any other level shows the
        // not-verified prompt.
        if (KycInfoManager.getInstance().getKycLevel() == 2) {
            notIdentityVerificationRl.setVisibility(View.GONE);
            identityVerificationRl.setVisibility(View.VISIBLE);
            //账号
            accountTv.setText(accountText);

            // At level 2 this code expects KycInfoManager to already hold user KYC info with auth
            // info; it reads both without null checks.
            UserKycInfoNew ukin = KycInfoManager.getInstance().getUserKycInfo();
            String firstName = ukin.getAuth_info().getPro_first_name();
            String lastName = ukin.getAuth_info().getPro_last_name();

            firstNameTv.setText(firstName);
            lastNameTv.setText(lastName);
            // An empty last name switches to a single-name layout: the last-name row is hidden and
            // the first-name title is relabelled, so the whole name sits in firstNameTv.
            if (TextUtils.isEmpty(lastName)) {
                lastNameRl.setVisibility(View.GONE);
                firstNameTitleTv.setText(R.string.verification_cn_name);
            } else {
                lastNameRl.setVisibility(View.VISIBLE);
                firstNameTitleTv.setText(R.string.verification_first_name_title);
            }

            idCardTv.setText(ukin.getAuth_info().getPro_card_no());

            if (nationalityCode != null && nationalityCode.equalsIgnoreCase("172")) {
            }
        } else {
            notIdentityVerificationRl.setVisibility(View.VISIBLE);
            identityVerificationRl.setVisibility(View.GONE);

            // On the isLabuanPlatform configuration the prompt becomes a static "not verified"
            // label: the icon goes invisible (still taking up space), the arrow is removed and no
            // click listener is attached.
            if (AppConfigUtil.isLabuanPlatform()) {
                viewFinder.findView(R.id.go_to_identification_icon_top).setVisibility(View.INVISIBLE);
                viewFinder.findView(R.id.user_center_right_arrow).setVisibility(View.GONE);
                TextView textView = (TextView) viewFinder.findView(R.id.go_verification_tv);
                textView.setText(getResources().getString(R.string.user_info_no_verification));
                textView.setTextColor(ContextCompat.getColor(activity, R.color.global_default_text_color));
            } else {
                // The entry is marked before routing; the JumpTarget carries the base-info
                // activity intent and an account-tab intent for the login navigator to open.
                goVerificationLl.setOnClickListener((v) -> {
                    AccountHelper.getInstance().markKycEntry();
                    LoginNavigator.getInstance().routeLogin(activity, new JumpTarget(new Intent(activity, CloudAuthBaseInfoActivity.class), new Intent(TabKeys.accountKey)));
                });
            }
        }
        // These organization overrides run after the level branch, so for an organization they
        // overwrite the title, name and account text set there.
        if (kycData != null) {
            AuthInfoNew authInfo = kycData.getUserKycInfoNew().getAuth_info();
            if (authInfo.getPro_auth_type() == organizationAuthType) {
                isOrganization = true;
                //机构名称
                firstNameTitleTv.setText(R.string.organization_name);
                if (!TextUtils.isEmpty(authInfo.getPro_org_name())) {
                    firstNameTv.setText(authInfo.getPro_org_name());
                }

                //手机或邮箱
                String account = TextUtils.isEmpty(kycData.getUserKycInfoNew().getAuth_info().getPro_last_name()) && !TextUtils.isEmpty(kycData.getUserKycInfoNew().getUser_info().getPhone()) ? kycData.getUserKycInfoNew().getUser_info().getPhone() : kycData.getUserKycInfoNew().getUser_info().getEmail();
                // The phone is used only when the pro last name is empty and a phone exists;
                // otherwise the email is shown. Example: last name "" with a phone gives the
                // phone, while last name "Lee" gives the email even if a phone is set.
                accountTv.setText(account);

                //公司没有身份证号
                idCardTv.setVisibility(View.GONE);
                // Both the ID-number value and its title are hidden, so no empty row is left
                // behind.
                viewFinder.findView(R.id.identity_verification_id_card_title_tv).setVisibility(View.GONE);
            }
        } else {
            organizationRl.setVisibility(View.GONE);
        }

        // Advanced status is drawn from the cached OTC user, not the bundle's UserVO; a null
        // cached user leaves the advanced panel as it was.
        updateAdvanceStatus(OtcRemoteApi.getCachedUser());
    }

    @Override
    public void showKycInfo(UserKycBundle data) {
        // Stored before refreshVerificationState so that the call below takes the organization
        // branch instead of hiding the organization row.
        kycData = data;
        UserKycInfoNew info = data.getUserKycInfoNew();
        Map<String, CountryKyc> map = data.getCountryKycMap();
        boolean isChines = LocaleManager.getInstance().isChinese();
        String code;
        // Auth-country keys are tried in the order "2", "1", "4", and the first key present wins
        // even if its value is null. For example, a map holding only "1" and "4" uses the "1"
        // entry. A null value, no matching key, or no map at all falls back to code "37" with the
        // default-country string.
        if (info.getUser_info().getAuth_country() != null) {
            Map<Object, String> nationality = info.getUser_info().getAuth_country();
            //依次按 2、1、4 取认证国家代码
            if (nationality.containsKey("2")) {
                code = nationality.get("2");
                if (code != null) {
                    // The name comes from the bundle's country map in Chinese or English by
                    // locale; the resolved code must have an entry in that map.
                    nationalityTv.setText(isChines ? map.get(code).getCountries_z() : map.get(code).getCountries_e());
                } else {
                    code = "37";
                    nationalityTv.setText(R.string.kyc_pro_default_country);
                }
            } else if (nationality.containsKey("1")) {
                code = nationality.get("1");
                if (code != null) {
                    nationalityTv.setText(isChines ? map.get(code).getCountries_z() : map.get(code).getCountries_e());
                } else {
                    code = "37";
                    nationalityTv.setText(R.string.kyc_pro_default_country);
                }
            } else if (nationality.containsKey("4")) {
                code = nationality.get("4");
                if (code != null) {
                    nationalityTv.setText(isChines ? map.get(code).getCountries_z() : map.get(code).getCountries_e());
                } else {
                    code = "37";
                    nationalityTv.setText(R.string.kyc_pro_default_country);
                }
            } else {
                code = "37";
                nationalityTv.setText(R.string.kyc_pro_default_country);
            }
        } else {
            code = "37";
            nationalityTv.setText(R.string.kyc_pro_default_country);
        }
        // The resolved code, including the "37" fallback, is passed on so the whole screen is
        // rendered again with the bundle now set.
        refreshVerificationState(code);
        // Limit hints use the bundle's UserVO, while updateAdvanceStatus uses the cached user, so
        // the two panels can come from different user snapshots.
        updateSeniorLimitHint(data.getSeniorLimit(), data.getUserVO());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the photo-upload state each time the screen comes back to the foreground, for
        // example after returning from the verification flow.
        CloudAuthUploadPhotoActivity.resetUploadState();
    }


    //更新KYC状态——>计算高级认证前后不同的限额
    private void updateSeniorLimitHint(OTCSeniorLimit info, UserVO userVO) {
        // The hint is built only when AppConfigUtil.getEnabled() is true and the level is 2, and
        // in that case info must not be null. Only the first senior-limit entry is used: its
        // single and accumulative amounts are formatted with 0 decimals, and a null or empty list
        // gives "--" for both.
        int kycLevel = KycInfoManager.getInstance().getKycLevel();
        //交易限额提示——>静态View
        TextView seniorLimitSingleTv = (TextView) viewFinder.findView(R.id.advance_verification_point_senior_limit);
        TextView advanceVerificationHint = (TextView) viewFinder.findView(R.id.advance_verification_hint3_senior_limit);
        if (AppConfigUtil.getEnabled()) {
            if (kycLevel == 2) {
                String hintText;
                if (info.getSeniorLimitList() != null && info.getSeniorLimitList().size() > 0) {
                    OTCSeniorLimit.SeniorLimit seniorLimit = info.getSeniorLimitList().get(0);
                    hintText = getResources().getString(R.string.alfter_advance_verification_to_block_exchange, NumberUtils.formatFixed(seniorLimit.getSingle(), 0, true), NumberUtils.formatFixed(seniorLimit.getAccumulative(), 0, true));
                } else {
                    hintText = getResources().getString(R.string.alfter_advance_verification_to_block_exchange, "--", "--");
                }
                // A realBind value of 2 shows the hint in the completed-certification area and
                // hides its divider; any other value, or a null userVO, shows it in the pending
                // area instead.
                if (userVO != null && userVO.getRealBind() == 2) {
                    //高级认证完成——>显示高级认证完成的状态
                    TextView finshHintTv = (TextView) viewFinder.findView(R.id.advance_verification_finish_hint_tv);
                    TextView finshPointHintTv = (TextView) viewFinder.findView(R.id.advance_verification_finish_point_hint_tv);
                    View finshDivider = viewFinder.findView(R.id.advance_certification_finish_inside_divider);
                    finshDivider.setVisibility(View.GONE);
                    finshHintTv.setVisibility(View.VISIBLE);
                    finshPointHintTv.setVisibility(View.VISIBLE);
                    finshHintTv.setText(hintText);
                } else {
                    seniorLimitSingleTv.setVisibility(View.VISIBLE);
                    advanceVerificationHint.setVisibility(View.VISIBLE);
                    advanceVerificationHint.setText(hintText);
                }


            } else {
                // Below level 2 the pending limit views are hidden; the completed-area views keep
                // their current state.
                seniorLimitSingleTv.setVisibility(View.GONE);
                advanceVerificationHint.setVisibility(View.GONE);
            }
        } else {
            // With the feature disabled, both the pending limit views and the completed-area
            // views, including the divider, are hidden.
            seniorLimitSingleTv.setVisibility(View.GONE);
            advanceVerificationHint.setVisibility(View.GONE);

            TextView finshHintTv = (TextView) viewFinder.findView(R.id.advance_verification_finish_hint_tv);
            TextView finshPointHintTv = (TextView) viewFinder.findView(R.id.advance_verification_finish_point_hint_tv);
            View finshDivider = viewFinder.findView(R.id.advance_certification_finish_inside_divider);
            finshHintTv.setVisibility(View.GONE);
            finshPointHintTv.setVisibility(View.GONE);
            finshDivider.setVisibility(View.GONE);
        }
    }

    //刷新交易权限状态——>动态View
    private void updateAdvanceStatus(UserVO userVO) {
        // A null userVO returns without touching any view, keeping whatever initViews or an
        // earlier pass set.
        int kycLevel = KycInfoManager.getInstance().getKycLevel();
        if (userVO != null) {
            TextView advanceHint2Tv = (TextView) viewFinder.findView(R.id.advance_verification_hint2_tv);
            TextView advancePointHint2Tv = (TextView) viewFinder.findView(R.id.advance_verification_point_hint2_tv);
            if (kycLevel == 2) {
                //高级认证完成
                if (userVO.getRealBind() == 2) {
                    // A realBind value of 2 swaps in the certified panel, hides the tips row on
                    // the isLabuanPlatform configuration, and hides the second hint pair.
                    advanceCertificationRl.setVisibility(View.VISIBLE);
                    notAdvanceCertificationRl.setVisibility(View.GONE);
                    if (AppConfigUtil.isLabuanPlatform() && eosTipsLl != null) {
                        eosTipsLl.setVisibility(View.GONE);
                    }
                    advanceHint2Tv.setVisibility(View.GONE);
                    advancePointHint2Tv.setVisibility(View.GONE);
                } else {
                    advanceCertificationRl.setVisibility(View.GONE);
                    notAdvanceCertificationRl.setVisibility(View.VISIBLE);

                    // Clickable and the main text color are set first; the organization and
                    // isLabuanPlatform branches below turn clicking off again, so only the last
                    // branch leaves it enabled.
                    goAdvanceCertificationLl.setClickable(true);
                    advanceCertificationTv.setTextColor(ContextCompat.getColor(activity, R.color.global_main_text_color));

                    // isOrganization is checked before the platform, so an organization on the
                    // isLabuanPlatform configuration gets the organization hint instead of the
                    // plain label.
                    if (isOrganization) {
                        remindIv.setVisibility(View.GONE);
                        arrowIv.setVisibility(View.GONE);
                        goAdvanceCertificationTv.setText(R.string.user_info_no_verification);
                        goAdvanceCertificationLl.setClickable(false);

                        advanceHint2Tv.setVisibility(View.VISIBLE);
                        advancePointHint2Tv.setVisibility(View.VISIBLE);
                        advanceHint2Tv.setText(R.string.alfter_advance_verification_to_block_exchange_org);
                    } else if (AppConfigUtil.isLabuanPlatform()) {
                        remindIv.setVisibility(View.GONE);
                        arrowIv.setVisibility(View.GONE);
                        goAdvanceCertificationTv.setText(R.string.user_info_no_verification);
                        goAdvanceCertificationLl.setClickable(false);

                        advanceHint2Tv.setVisibility(View.GONE);
                        advancePointHint2Tv.setVisibility(View.GONE);
                    } else {
                        remindIv.setVisibility(View.VISIBLE);
                        arrowIv.setVisibility(View.VISIBLE);
                        // Only this branch restyles the action text and shows the remind and arrow
                        // icons, which invites the user to start advanced certification.
                        goAdvanceCertificationTv.setTextColor(ContextCompat.getColor(activity, R.color.global_huobi_color));
                        goAdvanceCertificationTv.setText(R.string.go_to_authenticate);
                        goAdvanceCertificationLl.setClickable(true);

                        advanceHint2Tv.setVisibility(View.GONE);
                        advancePointHint2Tv.setVisibility(View.GONE);
                    }
                }
            } else {
                // Below level 2 the advanced row is greyed out, unclickable and labelled "not
                // verified", with both hint views hidden.
                advanceHint2Tv.setVisibility(View.GONE);
                advancePointHint2Tv.setVisibility(View.GONE);
                advanceCertificationRl.setVisibility(View.GONE);
                notAdvanceCertificationRl.setVisibility(View.VISIBLE);

                goAdvanceCertificationLl.setClickable(false);
                advanceCertificationTv.setTextColor(ContextCompat.getColor(activity, R.color.global_secondary_text_color));

                remindIv.setVisibility(View.GONE);
                arrowIv.setVisibility(View.GONE);
                goAdvanceCertificationTv.setTextColor(ContextCompat.getColor(activity, R.color.global_default_text_color));
                goAdvanceCertificationTv.setText(R.string.user_info_no_verification);

            }
        }
    }
}
