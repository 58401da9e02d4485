/*
 * Screen for entering a new payment method: the presenter passes in the chosen method, and the
 * screen lays out the form, checks it as the user types and sends the entered values to the
 * presenter. showPayMethod is the entry point; it records payMethod, fills the holder name and
 * calls applyTemplate, which sets templateType. buildSubmitParams and isInputValid both read
 * templateType, so a form field is only read or required if its template shows it. Saving goes
 * through a fund-password dialog, whose confirm builds the request map and calls savePayMethod.
 * The QR image upload is driven by the presenter through showUploading, showImageUrl and
 * showUploadFailed, with an animated mask showing progress.
 */
package com.renbetec.otc.ui;

import android.animation.ValueAnimator;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.kyc.manager.KycInfoManager;
import com.renbetec.kyc.bean.UserKycInfoNew;
import com.renbetec.otc.helper.LengthLimitFilter;
import com.renbetec.otc.helper.OtcPayMethodRepository;
import com.renbetec.otc.dialog.FundPasswordDialog;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.bean.UserVO;
import com.renbetec.otc.persenter.OtcPayMethodAddPresenter;
import com.renbetec.otc.repository.OtcRemoteApi;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.view.CardInputEditText;
import com.renbetec.view.ClearEditText;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the presenter's view and as the shared text, click and focus listener for every input,
 * so each callback switches on the view id or on templateType.
 */
public class OtcPayMethodAddActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, OtcPayMethodAddPresenter.AddPayMethodView {

    private Toolbar toolbar;

    private TextView payDetailNameTitle;
    private ClearEditText payDetailName;

    private TextView payDetailAccountTitle;
    private CardInputEditText payDetailAccount;

    private TextView payDetailBandTitle;
    private ClearEditText payDetailBand;

    private TextView payDetailBandAddressTitle;
    private ClearEditText payDetailBandAddress;

    private TextView payDetailEaddressTitle;
    private EditText payDetailEaddress;

    private TextView payDetailQrcodeTitle;
    private View payDetailQrcode;

    private View nameDivider;
    private View accountDivider;
    private View bandDivider;
    private View bandAddressDivider;
    private View eaddressDivider;

    private Button actionButton;

    private ImageView qrcodeClear;
    private ImageView qrcodeAdd;
    private ImageView qrcodeContent;
    private ImageView qrcodeMask;

    private LengthLimitFilter accountFilter;
    private LengthLimitFilter bandFilter;
    private LengthLimitFilter ifscFilter;
    private LengthLimitFilter bankAddressFilter;

    private ImageLoaderHelper imageLoader;

    /**
     * Layout template picked in applyTemplate: 1, 2, 4 and 5 have their own layouts, and any other
     * value, including 0 before a method is shown and 3 for a null item, uses the default
     * single-address form.
     */
    private int templateType;

    /**
     * Method id from the presenter's item (1 when the item is null); it goes into the toolbar
     * title, the length filter in template 2 and the "payMethod" request key.
     */
    private int payMethod;

    /**
     * Created only in showPayMethod; until then start and cancel skip it because of their null
     * checks.
     */
    private ValueAnimator qrcodeAnimator;
    private AppBarLayout appBarLayout;

    /**
     * A new dialog is created on each save click; this field holds the latest one so that
     * onSaveSuccess and showSaving act on the dialog that is showing.
     */
    private FundPasswordDialog passwordDialog;

    private BottomMenuFragment bottomMenu = new BottomMenuFragment();//底部tab弹窗Fragment
    private List<MenuItem> menuItems = new ArrayList<>();//弹窗内容
    /**
     * Position matches the order in which initViews adds the items: index 0 asks for camera
     * permission and index 1 for storage permission. The menu is closed in both cases.
     */
    private MenuItemOnClickListener menuClickListener = (view, item, position) -> {
        if (position == 1) {
            ((OtcPayMethodAddPresenter) getPresenter()).requestStoragePermission();
        } else if (position == 0) {
            ((OtcPayMethodAddPresenter) getPresenter()).requestCameraPermission();
        }
        bottomMenu.dismiss();
    };

    /**
     * Goes through newPresenter so that a subclass can supply a different presenter.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Goes through getPayMethodView so that a subclass can supply a different view.
     */
    @Override
    protected MvpView createView() {
        return getPayMethodView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_pay_add_detail;
    }

    @Override
    protected void initViews() {
        appBarLayout = viewFinder.findView(R.id.appbar_layout);
        toolbar = viewFinder.findView(R.id.toolbar);

        payDetailNameTitle = viewFinder.findView(R.id.pay_detail_name_title);
        payDetailName = viewFinder.findView(R.id.pay_detail_name);

        payDetailAccountTitle = viewFinder.findView(R.id.pay_detail_account_title);
        payDetailAccount = viewFinder.findView(R.id.pay_detail_account);

        payDetailBandTitle = viewFinder.findView(R.id.pay_detail_band_title);
        payDetailBand = viewFinder.findView(R.id.pay_detail_band);

        payDetailBandAddressTitle = viewFinder.findView(R.id.pay_detail_band_address_title);
        payDetailBandAddress = viewFinder.findView(R.id.pay_detail_band_address);

        payDetailEaddressTitle = viewFinder.findView(R.id.pay_detail_eaddress_title);
        payDetailEaddress = viewFinder.findView(R.id.pay_detail_eaddress);

        payDetailQrcode = viewFinder.findView(R.id.pay_detail_qrcode);

        actionButton = viewFinder.findView(R.id.btn_action);

        payDetailQrcodeTitle = viewFinder.findView(R.id.pay_detail_qrcode_title);

        qrcodeClear = viewFinder.findView(R.id.qrcode_clear);
        qrcodeAdd = viewFinder.findView(R.id.qrcode_add);
        qrcodeContent = viewFinder.findView(R.id.qrcode_content);
        qrcodeMask = viewFinder.findView(R.id.qrcode_mask);

        nameDivider = viewFinder.findView(R.id.divider1);
        accountDivider = viewFinder.findView(R.id.divider2);
        bandDivider = viewFinder.findView(R.id.divider3);
        bandAddressDivider = viewFinder.findView(R.id.divider4);
        eaddressDivider = viewFinder.findView(R.id.divider5);
        // The toolbar is looked up again here; this returns the same view as the earlier lookup.
        toolbar = viewFinder.findView(R.id.toolbar);
        // Adding items in this order fixes the positions that menuClickListener relies on.
        menuItems.add(new MenuItem("", getString(R.string.otc_chat_takehoto), MenuItem.MenuItemStyle.STRESS, menuClickListener));
        menuItems.add(new MenuItem("", getString(R.string.otc_chat_phtograph), MenuItem.MenuItemStyle.STRESS, menuClickListener));
        //set item menus
        bottomMenu.setMenuItems(menuItems);
    }

    /**
     * The request map is built inside the confirm callback, so it holds the field values at the
     * moment the user confirms, not the values when the dialog opened.
     */
    private void showPasswordDialog() {
        passwordDialog = new FundPasswordDialog(this);
        passwordDialog.setOnConfirmListener((String password) -> {
            Map<String, Object> params = buildSubmitParams();
            // Only the hash from Md5Utils.md5WithNonoSalt goes into the map; the typed password is
            // never stored there.
            params.put("password", Md5Utils.md5WithNonoSalt(password));
            ((OtcPayMethodAddPresenter) getPresenter()).savePayMethod(params);
            OtcTracker.trackClick(this, "save_confirm");
        });
        passwordDialog.setOnCancelListener(() -> OtcTracker.trackClick(this, "save_cancel"));
        passwordDialog.show();
    }

    /**
     * Called by the presenter once the save succeeds; it closes the password dialog only if that
     * dialog is still open.
     */
    @Override
    public void onSaveSuccess() {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
    }

    /**
     * Shows or hides the loading state inside the password dialog while the save request runs; if
     * no dialog is open, nothing happens.
     */
    @Override
    public void showSaving(boolean show) {
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.setLoading(show);
        }
    }


    /**
     * Upload start: shows the image with a mask at level 0 and hides both the clear and add
     * buttons, so the user can't act on the image mid-upload. The mask then grows through the
     * animator.
     */
    @Override
    public void showUploading() {
        qrcodeContent.setVisibility(View.VISIBLE);
        qrcodeClear.setVisibility(View.GONE);
        qrcodeAdd.setVisibility(View.GONE);
        qrcodeMask.setVisibility(View.VISIBLE);
        qrcodeMask.getDrawable().setLevel(0);
        startQrcodeAnimator();
    }

    private void initQrcodeAnimator() {
        // 0 to 10000 is the full range of Drawable levels, so over 3 seconds the animation takes
        // the mask from empty to full, speeding up as it goes.
        qrcodeAnimator = ValueAnimator.ofInt(0, 10000);
        qrcodeAnimator.setDuration(3000);
        qrcodeAnimator.setInterpolator(new AccelerateInterpolator());
        qrcodeAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            setQrcodeLevel(value);
        });
    }

    /**
     * Reads only the fields that the current template shows and puts a key in the map only when
     * its value is non-null. "payMethod" is always added. For example, template 2 with account
     * "abc" and an uploaded image gives account, qrCode, userName and payMethod.
     */
    private Map<String, Object> buildSubmitParams() {
        Map<String, Object> params = new ArrayMap<>();
        String userName = payDetailName.getText() == null ? null : payDetailName.getText().toString();
        String account = null;
        String band = null;
        String bankAddress = null;
        String qrcode = null;
        String eaddress = null;

        switch (templateType) {
            // The default branch is written first but only matches types that no case lists; in
            // this branch the e-address is sent under "account".
            default: {
                if (payDetailEaddress.getText() != null) {
                    eaddress = payDetailEaddress.getText().toString();
                }
            }
            break;
            case 1: {
                // The account field in template 1 is a grouped number input, so the spaces are
                // removed before sending.
                account = payDetailAccount.getTextWithoutSpace();

                if (payDetailBand.getText() != null) {
                    band = payDetailBand.getText().toString();
                }
                if (payDetailBandAddress.getText() != null) {
                    bankAddress = payDetailBandAddress.getText().toString();
                }
            }
            break;
            case 2: {
                if (payDetailAccount.getText() != null) {
                    account = payDetailAccount.getText().toString();
                }

                // The image URL comes from the presenter. If nothing has been uploaded it may be
                // null, and then the "qrCode" key is left out.
                qrcode = ((OtcPayMethodAddPresenter) getPresenter()).getImageUrl();
            }
            break;
            case 4: {
                if (payDetailAccount.getText() != null) {
                    account = payDetailAccount.getText().toString();
                }
            }
            break;
            case 5: {
                // IMPS sends the IFSC code as "account" and the account number as "bankName"
                if (payDetailBand.getText() != null) {
                    account = payDetailBand.getText().toString();

                }
                // Spaces are removed here as well, because this field holds the account number,
                // which is sent under the "bankName" key.
                band = payDetailAccount.getTextWithoutSpace();

                if (payDetailBandAddress.getText() != null) {
                    bankAddress = payDetailBandAddress.getText().toString();
                }
            }
            break;
        }

        if (account != null) {
            params.put("account", account);
        }
        if (band != null) {
            params.put("bankName", band);
        }
        if (bankAddress != null) {
            params.put("bankAddress", bankAddress);
        }
        if (qrcode != null) {
            params.put("qrCode", qrcode);
        }
        // This uses the same "account" key as above. That causes no clash, because eaddress is
        // only set in the default branch, which never sets account.
        if (eaddress != null) {
            params.put("account", eaddress);
        }
        if (userName != null) {
            params.put("userName", userName);
        }
        params.put("payMethod", payMethod);

        return params;
    }

    /**
     * Every field shares one text watcher, so any edit re-runs isInputValid through
     * afterTextChanged. Every field also shares one focus listener, which highlights that field's
     * divider.
     */
    @Override
    protected void initData() {
        payDetailQrcode.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        qrcodeClear.setOnClickListener(this);
        qrcodeAdd.setOnClickListener(this);

        payDetailName.setOnFocusChangeListener(this);
        payDetailAccount.setOnFocusChangeListener(this);
        payDetailBand.setOnFocusChangeListener(this);
        payDetailBandAddress.setOnFocusChangeListener(this);
        payDetailEaddress.setOnFocusChangeListener(this);

        payDetailName.addTextChangedListener(this);
        payDetailAccount.addTextChangedListener(this);
        payDetailBand.addTextChangedListener(this);
        payDetailBandAddress.addTextChangedListener(this);
        payDetailEaddress.addTextChangedListener(this);

        // Caps the e-address at 400 characters. When input goes past the limit, the overflow
        // listener shows a toast that includes the number.
        accountFilter = new LengthLimitFilter(400);
        accountFilter.setOverflowListener(maxLen -> ToastUtils.showCustomLong(String.format(getResources().getString(R.string.otc_pay_method_account_limit_toast), 400)));
        payDetailEaddress.setFilters(new InputFilter[]{accountFilter});
    }

    /**
     * The animator is cancelled so that its update listener stops changing the mask drawable once
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelQrcodeAnimator();
    }

    private void cancelQrcodeAnimator() {
        if (qrcodeAnimator != null) {
            qrcodeAnimator.cancel();
        }
    }

    private void startQrcodeAnimator() {
        if (qrcodeAnimator != null) {
            qrcodeAnimator.start();
        }
    }

    /**
     * Factory hook that createPresenter calls; a subclass can override it.
     */
    protected OtcPayMethodAddPresenter newPresenter() {
        return new OtcPayMethodAddPresenter();
    }

    /**
     * Factory hook that createView calls; a subclass can override it.
     */
    protected OtcPayMethodAddPresenter.AddPayMethodView getPayMethodView() {
        return this;
    }

    /**
     * The focused field gets the button end colour on its divider, and the other dividers return
     * to the standard divider colour.
     */
    private void setDividerColor(View divider, boolean hasFocus) {
        if (hasFocus) {
            divider.setBackgroundColor(getResources().getColor(R.color.global_button_end_color));
        } else {
            divider.setBackgroundColor(getResources().getColor(R.color.global_divider_color));
        }
    }

    /**
     * Entry point for the presenter's chosen item. It sets payMethod and the title, creates the
     * upload animator, may pre-fill and lock the holder name, and then lays out the fields for the
     * template.
     */
    @Override
    public void showPayMethod(AdsFilterItem.PayMethodItem item) {
        payMethod = item == null ? 1 : item.getPayMethodId();

        setupToolbar(toolbar, getResources().getString(R.string.otc_pay_method_add) + OtcPayMethodRepository.getPayMethodName(payMethod), true);

        initQrcodeAnimator();

        if (AccountHelper.getInstance().isLogin()) {
            StringBuilder fullName = new StringBuilder();
            // The switch chooses where the name comes from: cloud auth info when it is on,
            // otherwise the user's KYC record.
            if (AppConfigUtil.isSwitchOn()) {
                CloudAuthBean cloudAuthInfo = CloudServiceHelper.getInstance().getAuthInfo();
                if (null != cloudAuthInfo) {
                    if (!TextUtils.isEmpty(cloudAuthInfo.getFirstName())) {
                        fullName.append(cloudAuthInfo.getFirstName());
                    }
                    // Here the space is added before the last name without checking for a first
                    // name, so a record with only a last name gives " Lee".
                    if (!TextUtils.isEmpty(cloudAuthInfo.getLastName()))
                        fullName.append((" " + cloudAuthInfo.getLastName()));
                }
            } else {
                UserKycInfoNew userKycInfo = KycInfoManager.getInstance().getUserKycInfo();
                if (null != userKycInfo && null != userKycInfo.getAuth_info()) {
                    String firstName = userKycInfo.getAuth_info().getPro_first_name();
                    if (!TextUtils.isEmpty(firstName)) {
                        fullName.append(firstName);
                    }
                    String lastName = userKycInfo.getAuth_info().getPro_last_name();
                    if (!TextUtils.isEmpty(lastName)) {
                        // A space goes in only when the first name was already added, so "Ann" +
                        // "Lee" gives "Ann Lee" and an empty first name gives "Lee".
                        fullName.append(fullName.length() > 0 ? " " + lastName : lastName);
                    }
                }
            }
            UserVO userVO = OtcRemoteApi.getCachedUser();
            // With no cached user the level is taken as 0, which falls into the default branch
            // below.
            int level = userVO == null ? 0 : userVO.getMerchantLevel();
            switch (level) {
                case 1:
                case 2:
                // Levels 1 to 3 always keep the name editable, and the known name is only a
                // pre-fill with the cursor placed at its end.
                case 3: {
                    payDetailName.setEnabled(true);
                    if (!TextUtils.isEmpty(fullName)) {
                        payDetailName.setText(fullName);
                        payDetailName.setSelection(fullName.length());
                    }
                }
                break;
                // Other levels lock the field when a name is known, so the verified name is the
                // one sent. With no known name, the user must type one.
                default: {
                    if (!TextUtils.isEmpty(fullName)) {
                        payDetailName.setEnabled(false);
                        payDetailName.setText(fullName);
                    } else {
                        payDetailName.setEnabled(true);
                    }
                }
                break;
            }
        } else {
            // A logged-out user gets an empty, editable name field.
            payDetailName.setEnabled(true);
        }


        applyTemplate(item);
    }

    /**
     * Sets templateType and shows or hides each title, input and divider for that template.
     * Template 1 and template 5 also set length filters on the fields they show, and template 2
     * does so only for some methods. Because setFilters replaces the whole filter array, each call
     * only keeps the filters it installs itself.
     */
    private void applyTemplate(AdsFilterItem.PayMethodItem item) {
        //模版样式
        templateType = item == null ? 3 : item.getTemplate();
        switch (templateType) {
            case 1: {
                payDetailBandTitle.setVisibility(View.VISIBLE);
                payDetailBand.setVisibility(View.VISIBLE);

                // In template 1 the "band" field is limited to 30 characters and the bank address
                // to 128; both toasts include their own limit.
                ifscFilter = new LengthLimitFilter(30);
                ifscFilter.setOverflowListener(maxLen -> ToastUtils.showCustomLong(String.format(getResources().getString(R.string.otc_pay_method_account_limit_toast), 30)));
                payDetailBand.setFilters(new InputFilter[]{ifscFilter});

                payDetailBandAddress.setVisibility(View.VISIBLE);
                bankAddressFilter = new LengthLimitFilter(128);
                bankAddressFilter.setOverflowListener(maxLen -> ToastUtils.showCustomLong(String.format(getResources().getString(R.string.otc_pay_method_account_limit_toast), 128)));
                payDetailBandAddress.setFilters(new InputFilter[]{bankAddressFilter});
                payDetailBandAddressTitle.setVisibility(View.VISIBLE);

                payDetailAccountTitle.setVisibility(View.VISIBLE);
                payDetailAccount.setVisibility(View.VISIBLE);

                accountDivider.setVisibility(View.VISIBLE);
                bandDivider.setVisibility(View.VISIBLE);
                bandAddressDivider.setVisibility(View.VISIBLE);

                payDetailAccountTitle.setText(R.string.otc_pay_method_band_account);
                payDetailAccount.setHint(R.string.otc_pay_method_band_account_hint);
                // Only template 1 turns on grouping in the account field and uses a numeric
                // keyboard; templates 2, 4 and 5 turn grouping off.
                payDetailAccount.setFourTextWatcherEnable(true);
                payDetailAccount.setInputType(InputType.TYPE_CLASS_NUMBER);

                eaddressDivider.setVisibility(View.GONE);

                payDetailQrcodeTitle.setVisibility(View.GONE);
                payDetailQrcode.setVisibility(View.GONE);

                payDetailEaddressTitle.setVisibility(View.GONE);
                payDetailEaddress.setVisibility(View.GONE);
            }
            break;
            default:
                // Only the e-address row and its divider stay visible; every account, bank and QR
                // row is hidden.
                payDetailEaddress.setVisibility(View.VISIBLE);
                payDetailEaddressTitle.setVisibility(View.VISIBLE);
                payDetailAccountTitle.setText(R.string.otc_pay_method_address);
                payDetailAccount.setFourTextWatcherEnable(false);

                eaddressDivider.setVisibility(View.VISIBLE);
                accountDivider.setVisibility(View.GONE);

                payDetailBandTitle.setVisibility(View.GONE);
                payDetailBand.setVisibility(View.GONE);

                payDetailQrcodeTitle.setVisibility(View.GONE);

                payDetailBandAddress.setVisibility(View.GONE);
                payDetailBandAddressTitle.setVisibility(View.GONE);

                bandDivider.setVisibility(View.GONE);
                bandAddressDivider.setVisibility(View.GONE);

                payDetailAccountTitle.setVisibility(View.GONE);
                payDetailAccount.setVisibility(View.GONE);
                payDetailAccount.setVisibility(View.GONE);

                payDetailQrcode.setVisibility(View.GONE);
                break;
            case 2:
                // Only for method ids 2, 3 and 12 is the account limited to 50 characters; other
                // template-2 methods keep whatever filters the field already has.
                if (3 == payMethod || 2 == payMethod || 12 == payMethod) {
                    bandFilter = new LengthLimitFilter(50);
                    bandFilter.setOverflowListener(maxLen -> ToastUtils.showCustomLong(String.format(getResources().getString(R.string.otc_pay_method_account_limit_toast), 50)));
                    payDetailAccount.setFilters(new InputFilter[]{bandFilter});
                }
                accountDivider.setVisibility(View.VISIBLE);
                payDetailAccountTitle.setVisibility(View.VISIBLE);
                payDetailAccountTitle.setText(R.string.otc_pay_method_account);
                // Template 2 is the only one that shows the QR image area. The QR title is neither
                // shown nor hidden here, so its visibility stays whatever it was before.
                payDetailQrcode.setVisibility(View.VISIBLE);
                payDetailAccount.setVisibility(View.VISIBLE);
                payDetailAccount.setFourTextWatcherEnable(false);

                eaddressDivider.setVisibility(View.GONE);
                payDetailBandTitle.setVisibility(View.GONE);
                payDetailBand.setVisibility(View.GONE);
                payDetailBandAddress.setVisibility(View.GONE);
                payDetailBandAddressTitle.setVisibility(View.GONE);
                bandDivider.setVisibility(View.GONE);
                bandAddressDivider.setVisibility(View.GONE);
                payDetailEaddressTitle.setVisibility(View.GONE);
                payDetailEaddress.setVisibility(View.GONE);
                break;
            case 4: {
                accountDivider.setVisibility(View.VISIBLE);
                payDetailAccountTitle.setVisibility(View.VISIBLE);
                payDetailAccount.setVisibility(View.VISIBLE);
                payDetailAccountTitle.setText(R.string.otc_pay_method_account);
                payDetailAccount.setFourTextWatcherEnable(false);

                // In template 4 the account is always limited to 50 characters.
                bandFilter = new LengthLimitFilter(50);
                bandFilter.setOverflowListener(maxLen -> ToastUtils.showCustomLong(String.format(getResources().getString(R.string.otc_pay_method_account_limit_toast), 50)));
                payDetailAccount.setFilters(new InputFilter[]{bandFilter});


                payDetailEaddress.setVisibility(View.GONE);
                payDetailEaddressTitle.setVisibility(View.GONE);
                payDetailBandTitle.setVisibility(View.GONE);
                payDetailBand.setVisibility(View.GONE);
                payDetailQrcodeTitle.setVisibility(View.GONE);
                payDetailBandAddress.setVisibility(View.GONE);
                payDetailBandAddressTitle.setVisibility(View.GONE);
                bandDivider.setVisibility(View.GONE);
                bandAddressDivider.setVisibility(View.GONE);
                eaddressDivider.setVisibility(View.GONE);
                payDetailQrcode.setVisibility(View.GONE);
            }
            break;
            case 5: {
                ifscFilter = new LengthLimitFilter(30);
                ifscFilter.setOverflowListener(maxLen -> ToastUtils.showCustomLong(String.format(getResources().getString(R.string.otc_pay_method_account_limit_toast), 30)));

                payDetailBandTitle.setVisibility(View.VISIBLE);
                // Template 5 reuses the band and bank-address rows with IMPS titles and hints.
                // buildSubmitParams swaps their values to match, sending the IFSC as "account" and
                // the account number as "bankName".
                payDetailBandTitle.setText(R.string.otc_pay_method_imps_ifsc_code);
                payDetailBand.setVisibility(View.VISIBLE);
                payDetailBand.setHint(R.string.otc_pay_method_imps_ifsc_code_hint);

                payDetailBandAddress.setVisibility(View.VISIBLE);
                payDetailBandAddress.setHint(R.string.otc_pay_method_imps_bank_hint);
                payDetailBandAddressTitle.setVisibility(View.VISIBLE);
                payDetailBandAddressTitle.setText(R.string.otc_pay_method_imps_bank);

                payDetailAccountTitle.setVisibility(View.VISIBLE);
                payDetailAccount.setVisibility(View.VISIBLE);
                payDetailAccountTitle.setText(R.string.otc_pay_method_imps_account);
                payDetailAccount.setHint(R.string.otc_pay_method_imps_account_hint);
                payDetailBand.setFilters(new InputFilter[]{ifscFilter});
                payDetailAccount.setFourTextWatcherEnable(false);


                accountDivider.setVisibility(View.VISIBLE);
                bandDivider.setVisibility(View.VISIBLE);
                bandAddressDivider.setVisibility(View.VISIBLE);
                eaddressDivider.setVisibility(View.GONE);

                payDetailQrcodeTitle.setVisibility(View.GONE);
                payDetailQrcode.setVisibility(View.GONE);

                payDetailEaddressTitle.setVisibility(View.GONE);
                payDetailEaddress.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Shows an image by local path in the QR area, using the same display as a finished upload.
     */
    @Override
    public void showLocalImage(String imagePath) {
        displayQrcode(imagePath);
    }

    /**
     * Finished state: shows the image and the clear button, and hides the add button and the mask.
     * The mask level is reset so that the next upload starts from empty. The image loader is
     * fetched lazily on first use.
     */
    private void displayQrcode(String path) {
        if (imageLoader == null) {
            imageLoader = ImageLoaderHelper.getInstance();
        }
        qrcodeContent.setVisibility(View.VISIBLE);
        qrcodeClear.setVisibility(View.VISIBLE);
        qrcodeAdd.setVisibility(View.GONE);
        qrcodeMask.setVisibility(View.GONE);
        qrcodeMask.getDrawable().setLevel(0);
        imageLoader.display(qrcodeContent, path);
    }

    @Override
    protected boolean isKitKatOrAbove() {
        return false;
    }

    /**
     * The bank address and the QR image are never required. Templates 1 and 5 need name, account
     * (without spaces) and band; 2 and 4 need name and account; the default needs name and
     * e-address. A field that is empty or whose text is null counts as missing.
     */
    private boolean isInputValid() {
        boolean isValid = true;
        switch (templateType) {
            case 1: {
                String userName = payDetailName.getText() == null ? null : payDetailName.getText().toString();
                String account = payDetailAccount.getTextWithoutSpace();
                String band = payDetailBand.getText() == null ? null : payDetailBand.getText().toString();

                isValid = !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(band);
            }
            break;
            default: {
                String userName = payDetailName.getText() == null ? null : payDetailName.getText().toString();
                String eaddress = payDetailEaddress.getText() == null ? null : payDetailEaddress.getText().toString();

                isValid = !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(eaddress);
            }
            break;
            case 5: {
                String userName = payDetailName.getText() == null ? null : payDetailName.getText().toString();
                String account = payDetailAccount.getTextWithoutSpace();
                String band = payDetailBand.getText() == null ? null : payDetailBand.getText().toString();

                isValid = !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(account) && !TextUtils.isEmpty(band);
            }
            break;
            case 2:
            case 4: {
                String userName = payDetailName.getText() == null ? null : payDetailName.getText().toString();
                String account = payDetailAccount.getText() == null ? null : payDetailAccount.getText().toString();

                isValid = !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(account);
            }
            break;

        }

        return isValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_action:
                //保存支付方式
                showPasswordDialog();
                OtcTracker.trackClick(OtcPayMethodAddActivity.this, "save");
                break;
            case R.id.pay_detail_qrcode:
                //展示支付二维码
                if (((OtcPayMethodAddPresenter) getPresenter()).hasImageUploaded()) {
                    ((OtcPayMethodAddPresenter) getPresenter()).openImage();
                }
                break;
            case R.id.qrcode_clear:
                resetQrcode();
                break;
            case R.id.qrcode_add:
                // After a failed upload this button shows a refresh icon. The presenter decides
                // whether a tap retries the upload or opens the camera and storage menu for a new
                // image.
                if (((OtcPayMethodAddPresenter) getPresenter()).shouldRetryUpload()) {
                    ((OtcPayMethodAddPresenter) getPresenter()).uploadImage();
                } else {
                    bottomMenu.show(getFragmentManager(), "BottomMenuFragment");
                }
                break;
        }
    }

    /**
     * Upload success: the animator is cancelled first, so a late update can't change the mask
     * level after displayQrcode resets it.
     */
    @Override
    public void showImageUrl(String imageUrl) {
        cancelQrcodeAnimator();
        displayQrcode(imageUrl);
    }

    /**
     * Upload failure: the add button becomes a refresh button for a retry. The animator is
     * cancelled before the mask is set to full (10000), so the animation can't overwrite that
     * level.
     */
    @Override
    public void showUploadFailed() {
        qrcodeContent.setVisibility(View.VISIBLE);
        qrcodeClear.setVisibility(View.GONE);
        qrcodeAdd.setVisibility(View.VISIBLE);
        qrcodeAdd.setImageResource(R.drawable.otc_receivables_refresh);
        qrcodeMask.setVisibility(View.VISIBLE);

        cancelQrcodeAnimator();
        qrcodeMask.getDrawable().setLevel(10000);
    }

    /**
     * Called on each animator update with a value from 0 to 10000, which is used directly as the
     * mask drawable's level.
     */
    public void setQrcodeLevel(int height) {
        qrcodeMask.getDrawable().setLevel(height);
    }

    /**
     * Returns the QR area to empty, restores the add icon in place of the refresh icon and tells
     * the presenter to reset, so that the presenter's image URL and retry state start over.
     */
    public void resetQrcode() {
        qrcodeClear.setVisibility(View.GONE);
        qrcodeContent.setVisibility(View.GONE);
        qrcodeContent.setImageBitmap(null);
        qrcodeAdd.setImageResource(R.drawable.otc_receivables_addwechat_code);
        qrcodeAdd.setVisibility(View.VISIBLE);
        qrcodeMask.setVisibility(View.GONE);
        ((OtcPayMethodAddPresenter) getPresenter()).reset();
    }


    /**
     * Registering this activity as the fields' focus listener means every focus event arrives
     * here. It is passed on to each field's onFocusChange, except the plain e-address EditText,
     * and the matching divider is recoloured.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.pay_detail_name:
                // A locked name field, pre-filled from the verified name, gets no focus handling
                // or divider highlight.
                if (payDetailName.isEnabled()) {
                    setDividerColor(nameDivider, hasFocus);
                    payDetailName.onFocusChange(v, hasFocus);
                }
                break;
            case R.id.pay_detail_account:
                payDetailAccount.onFocusChange(v, hasFocus);
                setDividerColor(accountDivider, hasFocus);
                break;
            case R.id.pay_detail_band:
                payDetailBand.onFocusChange(v, hasFocus);
                setDividerColor(bandDivider, hasFocus);
                break;
            case R.id.pay_detail_band_address:
                payDetailBandAddress.onFocusChange(v, hasFocus);
                setDividerColor(bandAddressDivider, hasFocus);
                break;
            case R.id.pay_detail_eaddress:
                setDividerColor(eaddressDivider, hasFocus);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after an edit to any of the five fields and re-checks the whole form, not only the
     * field that changed.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        actionButton.setEnabled(isInputValid());
    }
}
