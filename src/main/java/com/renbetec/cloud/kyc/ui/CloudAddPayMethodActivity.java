/*
 * Screen that collects a payment method and saves it for the user. The presenter supplies the
 * holder's name and the available channel forms, and the first form is shown. Picking another
 * channel or bank comes back through onActivityResult. Each form code inflates its own layout,
 * text listeners cache the typed values, and updateSaveButton enables saving from per-form
 * minimums. Saving goes through refreshView's security menu, then showVerifyResult turns the auth
 * token into the map that submitPayMethod posts before finishing. Form code 3 also needs a bank
 * certificate image, and its uploaded URL gates saving.
 */
package com.renbetec.cloud.kyc.ui;

import rx.schedulers.Schedulers;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renbetec.R;
import com.renbetec.account.ui.SecurityStrategyBottomMenuFragment;
import com.renbetec.account.ui.SecurityStrategyCallback;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.bean.CloudPayFormBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.presenter.CloudAddPayMethodPresenter;
import com.renbetec.cloud.kyc.util.BankNoTransformationMethod;
import com.renbetec.cloud.kyc.util.PayMethodValidator;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.ViewClicks;
import com.renbetec.view.ClearEditText;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.HBCInputView;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * 添加支付方式
 */
public class CloudAddPayMethodActivity extends BaseActivity implements CloudAddPayMethodPresenter.CloudAddPayMethodView, Action1<View> {

    // 添加支付方式
    private TextView nameText;
    private Toolbar toolbar;
    private HBCInputView typeInput;
    /**
     * Currently selected channel form; its form code picks the layout in showPayForm, the checks
     * in updateSaveButton and the extra keys in buildSaveParams.
     */
    private CloudPayFormBean payForm;
    private LinearLayout formContainer;
    private Button actionButton;

    // 银行账号
    private HBCInputView bankNameInput;
    private HBCInputView bankNoInput;
    private HBCInputView cBankNoInput;
    private HBCInputView cuilInput;
    private String bankName;
    /**
     * Set only from the bank picker result and sent as bankCode; stays null while no bank has been
     * chosen.
     */
    private String bankCode;
    /**
     * Cached inputs start as empty strings, so the length checks in updateSaveButton work before
     * anything is typed.
     */
    private String accountNumber = "";
    private String branchId = "";
    private String cuil = "";

    // 安全策略
    private SecurityStrategyBottomMenuFragment securityMenuFragment;
    private boolean ready = true;

    // 银行证明
    private View uploadLayout;
    private ImageView uploadImageButton;
    private ImageView imagePreview;
    private ProgressBar uploadProgress;
    private TextView uploadMsgText;
    private boolean certificateUploaded;
    /**
     * Null until an upload succeeds and cleared again whenever a new image is chosen, so form 3
     * can only save with an uploaded image.
     */
    private String certificateUrl;
    private BottomMenuFragment pictureMenuFragment;
    /**
     * Reused list; setupCertificateUpload clears it before adding items, so showing form 3 again
     * does not duplicate them.
     */
    private List<MenuItem> menuItems = new ArrayList<>();

    /**
     * Shared listeners attached by every form with an account or CUIL field; each keystroke
     * refreshes the cached value and re-evaluates the save button.
     */
    ClearEditText.OnTextChangedListener cuilTextListener = (sequence, start, before, count) -> {
        cuil = sequence.toString();
        updateSaveButton();
    };

    ClearEditText.OnTextChangedListener accountTextListener = (sequence, start, before, count) -> {
        accountNumber = sequence.toString();
        updateSaveButton();
    };


    /**
     * Both factories delegate to protected methods, so a subclass can supply another presenter or
     * view.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cloud_add_pay_setting;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, "", true);

        nameText = (TextView) viewFinder.findView(R.id.cloud_add_pay_name);
        typeInput = (HBCInputView) viewFinder.findView(R.id.cloud_add_pay_type);
        actionButton = (Button) viewFinder.findView(R.id.btn_action);

        formContainer = (LinearLayout) viewFinder.findView(R.id.cloud_add_pay_container);

        //安全策略
        securityMenuFragment = new SecurityStrategyBottomMenuFragment();
    }

    @Override
    protected boolean isKitKatOrAbove() {
        return false;
    }

    @Override
    protected void initData() {
        // Request code 0x232A is the one onActivityResult checks for a chosen channel. The
        // throttle helper receives this activity as its Action1<View>, so save-button clicks
        // arrive at call(View) rather than through a normal click listener.
        typeInput.setOnClickListener(view -> ARouter.getInstance().build("/pay/channel/activity").withString("type", "payMethod").navigation(CloudAddPayMethodActivity.this, 0x232A));
        ViewClicks.throttleClicks(this, new View[]{actionButton});
    }

    @Override
    public void showName(String name) {
        nameText.setText(name);
    }

    @Override
    public void showPayForms(List<CloudPayFormBean> list) {
        // Only the first form is taken; an empty list selects nothing and leaves payForm as it
        // was.
        if (!list.isEmpty()) {
            payForm = list.get(0);
            typeInput.setText(list.get(0).getName());
            showPayForm(payForm);
        }

    }

    private void showPayForm(CloudPayFormBean bean) {
        // A form with an empty code leaves the current layout in place. Otherwise the container is
        // emptied first so only one form's views exist, and a code other than 2 to 5 leaves it
        // empty.
        if (!TextUtils.isEmpty(bean.getFormCode())) {
            formContainer.removeAllViews();
            switch (bean.getFormCode()) {
                case "2":
                    View view2 = LayoutInflater.from(this).inflate(R.layout.cloud_add_pay_form_4, null);
                    formContainer.addView(view2);
                    bankNameInput = view2.findViewById(R.id.cloud_form_bank_name);
                    bankNoInput = view2.findViewById(R.id.cloud_form_bank_no);
                    bankNoInput.setOnTextChangedListener(accountTextListener);
                    break;
                case "3":
                    View view3 = LayoutInflater.from(this).inflate(R.layout.cloud_add_pay_form_5, null);
                    formContainer.addView(view3);
                    bankNameInput = view3.findViewById(R.id.cloud_form_bank_name);
                    bankNoInput = view3.findViewById(R.id.cloud_form_bank_no);
                    cBankNoInput = view3.findViewById(R.id.cloud_form_c_bank_no);
                    bankNoInput.setOnTextChangedListener(accountTextListener);
                    // The branch field exists only in form 3 and feeds branchId, which must reach
                    // 4 characters before saving.
                    cBankNoInput.setOnTextChangedListener(((sequence, start, before, count) -> {
                        branchId = sequence.toString();
                        updateSaveButton();
                    }));
                    // Tapping the branch field's title opens an explanatory dialog whose single
                    // button dismisses it.
                    cBankNoInput.getTitle().setOnClickListener(view -> {
                        DialogUtils.showOneButtonWithCustomView(this, LayoutInflater.from(this).inflate(R.layout.cloud_add_pay_method_c_bank_dialog, null), getResources().getString(R.string.cloud_dw_dialog_btn), (dialog, which) -> {
                            dialog.dismiss();
                        });
                    });
                    // Form 3 is the only layout with the certificate upload area; progress starts
                    // at zero before the picture menu is wired.
                    uploadLayout = view3.findViewById(R.id.cloud_add_pay_upload_image_layout);
                    uploadImageButton = view3.findViewById(R.id.uploadImageBtn);
                    imagePreview = view3.findViewById(R.id.imagePreview);
                    uploadMsgText = view3.findViewById(R.id.uploadMsgText);
                    uploadProgress = view3.findViewById(R.id.uploadPhotoProgress);
                    uploadProgress.setProgress(0);
                    setupCertificateUpload();
                    break;
                case "4":
                    View view4 = LayoutInflater.from(this).inflate(R.layout.cloud_add_pay_form_6, null);
                    formContainer.addView(view4);
                    bankNameInput = view4.findViewById(R.id.cloud_form_bank_name);
                    bankNoInput = view4.findViewById(R.id.cloud_form_bank_no);
                    bankNoInput.setOnTextChangedListener(accountTextListener);
                    // Form 4 masks the account with BankNoTransformationMethod and limits typing
                    // to the 26 ASCII letters in either case plus the ten digits, while reporting
                    // a password input type to the keyboard.
                    bankNoInput.getEditText().setTransformationMethod(new BankNoTransformationMethod());
                    bankNoInput.getEditText().setKeyListener(new DigitsKeyListener() {
                        @Override
                        public int getInputType() {
                            return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                        }

                        @Override
                        protected char[] getAcceptedChars() {
                            return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890".toCharArray();
                        }
                    });
                    break;
                case "5":
                    View view5 = LayoutInflater.from(this).inflate(R.layout.cloud_add_pay_form_7, null);
                    formContainer.addView(view5);
                    bankNameInput = view5.findViewById(R.id.cloud_form_bank_name);
                    // In form 5 the account field is the CBU field, so accountNumber holds the CBU
                    // that call(View) validates.
                    bankNoInput = view5.findViewById(R.id.cloud_form_cbu_no);
                    cuilInput = view5.findViewById(R.id.cloud_form_cuil_no);
                    bankNoInput.setOnTextChangedListener(accountTextListener);
                    cuilInput.setOnTextChangedListener(cuilTextListener);
                    break;
            }

            // Opens the bank picker for the current channel code; the result returns under request
            // 0x3E9 with a bank name, a bank code and optional channel names.
            if (bankNameInput != null) {
                bankNameInput.setOnClickListener(view -> {
                    Intent intent = new Intent(this, CloudSelectBankActivity.class);
                    intent.putExtra("code", payForm.getCode());
                    startActivityForResult(intent, 0x3E9);
                });
            }
        }
    }

    /**
     * Starts enabled and switches off when the current form misses a minimum. For example, in form
     * 3 an account of 12345 passes its 5-character minimum, but a branch of 123 is one short, so
     * saving stays disabled. A form code outside 2 to 5 leaves the button enabled.
     */
    private void updateSaveButton() {
        boolean enabled = true;
        if (payForm.getFormCode().equals("2")) {
            if (accountNumber.length() < 5 || TextUtils.isEmpty(bankNameInput.getText().toString())) {
                enabled = false;
            }
        } else if (payForm.getFormCode().equals("3")) {
            if (accountNumber.length() < 5 || TextUtils.isEmpty(bankNameInput.getText().toString()) || branchId.length() < 4 || TextUtils.isEmpty(certificateUrl)) {
                enabled = false;
            }
        } else if (payForm.getFormCode().equals("4")) {
            if (accountNumber.length() < 5 || TextUtils.isEmpty(bankNameInput.getText().toString())) {
                enabled = false;
            }
        } else if (payForm.getFormCode().equals("5")) {
            if (cuil.length() < 5 || TextUtils.isEmpty(bankNameInput.getText().toString()) || accountNumber.length() < 5) {
                enabled = false;
            }
        }
        actionButton.setEnabled(enabled);
    }

    @Override
    public void call(View view) {
        // Only form 5 is checked locally, first the CBU and then the CUIT. Each failure shows its
        // own toast and stops there, and other forms go straight to loading security settings. The
        // click is tracked even when validation fails.
        if (view.getId() == R.id.btn_action) {
            if (payForm.getFormCode().equals("5")) {
               // 验证CBU号码
               if (!PayMethodValidator.isValidCbu(accountNumber)) {
                    ToastUtils.showCustomShort(getResources().getString(R.string.cloud_add_pay_method_cbu_tips));
                } else if (!PayMethodValidator.isValidCuit(cuil)) {
                    ToastUtils.showCustomShort(getResources().getString(R.string.cloud_add_pay_method_cuit_tips));
                } else {
                    ((CloudAddPayMethodPresenter) getPresenter()).loadSecuritySettings();
                }
            } else {
                ((CloudAddPayMethodPresenter) getPresenter()).loadSecuritySettings();
            }
            FinanceClickTracker.trackPaymentFiatClick(this, "save");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 支付渠道
        if (0x232A == requestCode && null != data) {
            // Picking a channel rebuilds the form and clears the values cached for the previous
            // form, such as accountNumber.
            payForm = (CloudPayFormBean) data.getSerializableExtra("select_channel_info");
            typeInput.setText(payForm.getName());
            showPayForm(payForm);
            // Values are cleared only when the new form has a code, because showPayForm rebuilds
            // the layout only in that case.
            if (!TextUtils.isEmpty(payForm.getFormCode())) {
                accountNumber = "";
                branchId = "";
                cuil = "";
                certificateUrl = null;
                updateSaveButton();
            }
        }

        // 选择银行
        if (0x3E9 == requestCode && null != data) {
            // The bank name is shown in the field, and bankCode is kept for buildSaveParams. The
            // tip line appears only when channelNames is non-empty.
            bankName = data.getStringExtra("bankName");
            bankCode = data.getStringExtra("bankCode");
            String tips = data.getStringExtra("channelNames");

            bankNameInput.setText(bankName);
            if (!TextUtils.isEmpty(tips)) {
                bankNameInput.setTipsText(getResources().getString(R.string.cloud_add_pay_bank_tips, tips));
            }

            // Re-checked because an empty bank name keeps the save button disabled for every form.
            updateSaveButton();
        }
    }

    protected CloudAddPayMethodPresenter newPresenter() {
        return new CloudAddPayMethodPresenter();
    }

    protected CloudAddPayMethodPresenter.CloudAddPayMethodView getPresenterView() {
        return this;
    }

    @Override
    public void showAuthInfo(CloudAuthBean bean) {
        // Shows the first name alone, then overwrites it with first and last name joined by a
        // space when both are present. A missing first name leaves the text unchanged.
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getFirstName())) {
                nameText.setText(bean.getFirstName());
            }
            if (!TextUtils.isEmpty(bean.getFirstName()) && !TextUtils.isEmpty(bean.getLastName())) {
                nameText.setText(bean.getFirstName() + " " + bean.getLastName());
            }
        }
    }

    /**
     * 初始化安全策略设置
     */
    @Override
    public void refreshView() {
        // The callback answers the security menu from presenter state. SMS, email and
        // authenticator requirements come from the presenter, and a password is never requested.
        // The SMS parameters use the voice-verify set, and the email parameters use the plain
        // verify set.
        securityMenuFragment.setCallback(new SecurityStrategyCallback() {

            @Override
            public boolean isSmsRequired() {
                return ((CloudAddPayMethodPresenter) getPresenter()).isPhoneVerify();
            }

            @Override
            public boolean isEmailRequired() {
                return ((CloudAddPayMethodPresenter) getPresenter()).isEmailVerify();
            }

            @Override
            public boolean isGaRequired() {
                return ((CloudAddPayMethodPresenter) getPresenter()).isGaVerify();
            }

            @Override
            public boolean isPasswordRequired() {
                return false;
            }

            @Override
            public Map<String, Object> getSmsParams() {
                return ((CloudAddPayMethodPresenter) getPresenter()).buildVoiceVerifyParams();
            }

            @Override
            public Map<String, Object> getEmailParams() {
                return ((CloudAddPayMethodPresenter) getPresenter()).buildVerifyParams();
            }

            @Override
            public String getPhone() {
                return ((CloudAddPayMethodPresenter) getPresenter()).getPhone();
            }

            @Override
            public String getEmail() {
                return ((CloudAddPayMethodPresenter) getPresenter()).getEmail();
            }

            @Override
            public void onConfirm(String phoneBindCode, String emailBindCode, String gaBindCode, String smsPassword) {
                ((CloudAddPayMethodPresenter) getPresenter()).verifyCodes(phoneBindCode, emailBindCode, gaBindCode);
                FinanceClickTracker.trackPaymentFiatClick(CloudAddPayMethodActivity.this, "save_confirm");
            }

            @Override
            public void onCancelClick() {
                FinanceClickTracker.trackPaymentFiatClick(CloudAddPayMethodActivity.this, "save_cancel");
            }
        });


        securityMenuFragment.show(getFragmentManager(), "BottomMenuFragment");
    }


    @Override
    public void showVerifyResult(String authToken) {
        // Reached once the security codes are verified; the auth token goes into the save
        // parameters and the request is sent at once.
        Map<String, String> map = buildSaveParams(authToken);
        submitPayMethod(map);
    }

    /**
     * 构建绑定提交参数
     */
    public Map<String, String> buildSaveParams(String authToken) {
        // Common keys for every form, with payChannel fixed at 1. Form 3 adds branchId and
        // bankCertificatesUrl, and form 5 adds cuil, read from the input view rather than the
        // cached field. bankCode may be null if no bank was picked, which HashMap accepts.
        Map<String, String> map = new HashMap<>();
        map.put("authToken", authToken);
        map.put("payChannel", "1");
        map.put("payChannelCode", payForm.getCode());
        map.put("accountNumber", accountNumber);
        map.put("bankCode", bankCode);
        switch (payForm.getFormCode()) {
            case "3":
                map.put("branchId", branchId);
                map.put("bankCertificatesUrl", certificateUrl);
                break;
            case "5":
                map.put("cuil", cuilInput.getText().toString());
                break;
        }
        return map;
    }

    public void submitPayMethod(Map<String, String> map) {
        // On success the security menu is closed, a completion toast is shown and the screen
        // finishes. Both error callbacks only show the throwable's message and leave the screen
        // open.
        CloudServiceHelper.getInstance()
                .savePayMethod(map)
                .compose(RxTransformers.applyWithLifecycle(null, Schedulers.io()))
                .subscribe(ProgressSubscriber.create(result -> {
                    securityMenuFragment.dismiss();
                    ToastUtils.showSystemShort(getResources().getString(R.string.invite_share_completed));
                    finish();
                }, throwable -> {
                    ToastUtils.showCustomShort(throwable.getMessage());
                }, throwable -> {
                    ToastUtils.showCustomShort(throwable.getMessage());
                }));
    }

    /**************************银行证明***********************************************************************************************************************************************************************************************/

    public void setupCertificateUpload() {
        // Shows the upload area and builds a two-item picture menu. The camera item asks the
        // presenter for storage permission and the gallery item for photo permissions, and each
        // closes the menu.
        uploadLayout.setVisibility(View.VISIBLE);

        pictureMenuFragment = new BottomMenuFragment();
        menuItems.clear();
        // 拍照
        menuItems.add(new MenuItem("", getString(R.string.setting_take_a_picture), MenuItem.MenuItemStyle.COMMON,
                (view, item, position) -> {
                    ((CloudAddPayMethodPresenter) getPresenter()).requestStoragePermission();
                    pictureMenuFragment.dismiss();
                }));
        // 选择照片
        menuItems.add(new MenuItem("", getString(R.string.setting_choose_from_camera), MenuItem.MenuItemStyle.COMMON,
                (view, item, position) -> {
                    ((CloudAddPayMethodPresenter) getPresenter()).requestPhotoPermissions();
                    pictureMenuFragment.dismiss();
                }));

        pictureMenuFragment.setMenuItems(menuItems);

        // Tapping anywhere in the upload area opens the picture menu.
        uploadLayout.setOnClickListener(view -> pictureMenuFragment.show(getFragmentManager(), "pickPictureMenuFragment"));
    }

    @Override
    public void showUploadProgress(int progress) {
        uploadProgress.setProgress(progress);
    }

    @Override
    public void showUploadSuccess(String url) {
        // Stores the URL that buildSaveParams sends as bankCertificatesUrl, switches the hint to
        // the re-upload text and re-checks the save button, which form 3 needs before it can
        // enable.
        certificateUrl = url;
        uploadProgress.setProgress(0);
        uploadMsgText.setText(R.string.cloud_add_pay_method_bank_certificate_reupload);
        uploadMsgText.setTextColor(getResources().getColor(R.color.color_007EE0));
        certificateUploaded = true;
        ToastUtils.showSystemShort(R.string.verification_upload_complete);

        updateSaveButton();
    }

    @Override
    public void showUploadFailed() {
        // Resets progress and preview but leaves certificateUrl alone. If showImage ran for this
        // picture, the URL is already null, so form 3's save button stays disabled without a
        // re-check.
        uploadProgress.setProgress(0);
        uploadMsgText.setText(R.string.cloud_add_pay_method_bank_certificate_tips);
        uploadMsgText.setTextColor(getResources().getColor(R.color.color_688395));
        imagePreview.setImageURI(null);
        certificateUploaded = false;
        ToastUtils.showSystemShort(R.string.verification_upload_failed);
    }

    @Override
    public void showImage(Uri uri) {
        // A new picture invalidates any earlier upload, so clearing certificateUrl first keeps
        // form 3 from saving until showUploadSuccess delivers the new URL.
        certificateUrl = null;
        uploadMsgText.setText(R.string.verification_upload_msg);
        uploadMsgText.setTextColor(getResources().getColor(R.color.color_688395));
        uploadProgress.setProgress(0);
        imagePreview.setImageURI(uri);
        updateSaveButton();
    }
    /**************************银行证明***********************************************************************************************************************************************************************************************/
}
