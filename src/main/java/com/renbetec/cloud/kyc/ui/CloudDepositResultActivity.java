/*
 * Shows one cloud deposit order, picked by an id in the launching Intent, and lets the user act on
 * it. The activity is its own MVP view. The presenter feeds it through showDepositInfo, the upload
 * callbacks and setViewStatus. Taps go back out as presenter calls: requestPayment, finishPayment,
 * updateImage, confirmDeposit and loadDepositInfo. showDepositInfo stores the deposit in a field
 * that the click handlers, updateStatusView and saveQrCode read later. For waiting or paying
 * orders it also starts a per-second countdown, which asks for a reload when it ends.
 * updateStatusView sets which sections are visible for each DepositStatus. For one pay type the QR
 * code can be drawn into an offscreen layout and saved as a PNG.
 */
package com.renbetec.cloud.kyc.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.KeyboardUtils;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.bean.CloudDepositInfo;
import com.renbetec.cloud.kyc.bean.DepositStatus;
import com.renbetec.cloud.kyc.bean.ExtraBean;
import com.renbetec.cloud.kyc.helper.CloudServiceHelper;
import com.renbetec.cloud.kyc.presenter.CloudDepositResultPresenter;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.permission.PermissionUtils;
import com.renbetec.finance.analytics.FinanceClickTracker;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.utils.BitmapUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.ShareImageFiles;
import com.renbetec.utils.StringUtils;
import com.renbetec.utils.ViewClicks;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.ImagePickerDialog;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;

import java.io.File;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Implementing Action1<View> lets ViewClicks.throttleClicks send confirm and re-deposit taps to
 * call(View) rather than to ordinary click listeners.
 */
public class CloudDepositResultActivity extends BaseActivity implements CloudDepositResultPresenter.CloudDepositResultView, Action1<View> {

    private Toolbar                       toolbar;
    private CollapsingToolbarLayout       collapsingToolbar;
    private LoadingLayout                 loadingLayout;
    private TextView                      statusPromptText;
    private TextView                      moneyText;
    private TextView                      depositIdText;
    private TextView                      bankNameText;
    private TextView                      accountNameText;
    private TextView                      accountNumberText;
    private LinearLayout                  payButtonContainer;
    private TextView                      uploadImageText;
    private Button                        reDepositButton;
    private LinearLayout                  reDepositContainer;
    private LinearLayout                  uploadImageContainer;
    private ImageView                     previewImage;
    private ProgressBar                   uploadProgress;
    private TextView                      cancelOrderText;
    private TextView                      confirmOrderText;
    private ViewGroup                     tradePromptLayout;
    private ImageView                     copyAccountImage;
    private ImageView                     copyNameImage;

    private LinearLayout         resultTypeLayout;
    private TextView             payTypeText;
    private TextView             payEmailText;
    private LinearLayout         extraLayout;
    private View                 btnDivider;
    private LinearLayout         qrCodeLayout;
    private TextView             qrCodeLabel;
    private ImageView            qrCodeImage;
    private TextView             qrCodeSaveButton;
    private TextView             qrCodeTipsText;


    /**
     * Holds the single running countdown. cancelCountDown unsubscribes and clears it, so a new
     * countdown can replace it without two timers updating the prompt text.
     */
    private Subscription          countDownSubscription;
    private ImagePickerDialog     imagePickerDialog;
    /**
     * Read once in initViews from the "deposit_id" extra, and 0 when the extra is absent. It is
     * the argument of every presenter action on this order and is returned by getDepositId.
     */
    private long                  depositId;
    /**
     * Null until showDepositInfo receives a non-null deposit. Some handlers check for null before
     * using it; the cancel, confirm and problem-dialog paths read it directly.
     */
    private CloudDepositInfo      depositInfo;
    /**
     * Holds the string reported by onImageUploaded. The confirm path for orders that are not type
     * "2" submits it only when it is non-empty.
     */
    private String                uploadedImageUrl;

    @Override
    protected ActivityPresenter createPresenter() {
        // Goes through newPresenter, so a subclass that overrides newPresenter changes the
        // presenter without touching this hook.
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        // Returns getPresenterView, which is this activity unless a subclass overrides it. The
        // pay-URL request in showProblemDialog uses the same method for its lifecycle binding.
        return getPresenterView();
    }

    /**
     * The deposit id travels as the "deposit_id" long extra that initViews reads.
     */
    public static void start(Context context, long depositId) {
        Intent intent = new Intent(context, CloudDepositResultActivity.class);
        intent.putExtra("deposit_id", depositId);
        context.startActivity(intent);
    }

    protected CloudDepositResultPresenter newPresenter() {
        return new CloudDepositResultPresenter();
    }

    protected CloudDepositResultPresenter.CloudDepositResultView getPresenterView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_deposit_result;
    }

    @Override
    protected void initViews() {

        // A missing extra yields 0L, and that 0 is then passed to the presenter calls unchanged.
        depositId = getIntent().getLongExtra("deposit_id", 0L);
        initAnalytics();

        this.toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        this.collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.collapsing_toolbar);
        this.loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        this.statusPromptText = (TextView) viewFinder.findView(R.id.tv_status_prompt);
        this.moneyText = (TextView) viewFinder.findView(R.id.tv_deposit_money);
        this.depositIdText = (TextView) viewFinder.findView(R.id.tv_deposit_id);
        this.bankNameText = (TextView) viewFinder.findView(R.id.tv_deposit_bank);
        this.accountNameText = (TextView) viewFinder.findView(R.id.tv_deposit_name);
        this.accountNumberText = (TextView) viewFinder.findView(R.id.tv_deposit_account);
        this.payButtonContainer = (LinearLayout) viewFinder.findView(R.id.ll_pay_btn_container);
        this.uploadImageText = (TextView) viewFinder.findView(R.id.tv_upload_image);
        this.reDepositButton = (Button) viewFinder.findView(R.id.btn_re_deposit);
        this.reDepositContainer = (LinearLayout) viewFinder.findView(R.id.ll_re_deposit_container);
        this.uploadImageContainer = (LinearLayout) viewFinder.findView(R.id.ll_upload_image_container);
        this.previewImage = (ImageView) viewFinder.findView(R.id.img_preview);
        this.uploadProgress = (ProgressBar) viewFinder.findView(R.id.pb_upload_photo);
        this.cancelOrderText = (TextView) viewFinder.findView(R.id.tv_cancel_order);
        this.confirmOrderText = (TextView) viewFinder.findView(R.id.tv_confirm_order);
        this.tradePromptLayout = (ViewGroup) viewFinder.findView(R.id.rl_trade_prompt);
        this.copyAccountImage = (ImageView) viewFinder.findView(R.id.img_copy_account);
        this.copyNameImage = (ImageView) viewFinder.findView(R.id.img_copy_name);

        this.resultTypeLayout = (LinearLayout) viewFinder.findView(R.id.cloud_deposit_result_type_layout);
        this.payTypeText = (TextView) viewFinder.findView(R.id.cloud_deposit_pay_type);
        this.payEmailText = (TextView) viewFinder.findView(R.id.cloud_deposit_pay_email);
        this.extraLayout = (LinearLayout) viewFinder.findView(R.id.cloud_deposit_extra_layout);

        this.btnDivider = viewFinder.findView(R.id.btnDivider);

        this.qrCodeLayout = (LinearLayout) viewFinder.findView(R.id.qrCodeLayout);
        this.qrCodeLabel = (TextView) viewFinder.findView(R.id.qrCodeLabelText);
        this.qrCodeImage = (ImageView) viewFinder.findView(R.id.qrCodeImage);
        this.qrCodeSaveButton = (TextView) viewFinder.findView(R.id.qrCodeImageSaveBtn);
        this.qrCodeTipsText = (TextView) viewFinder.findView(R.id.qrCodeTipsText);

        // Confirm starts disabled. It is enabled by onImageUploaded, or by showDepositInfo for
        // type "2" orders, whatever their state.
        confirmOrderText.setEnabled(false);
        // Values from onUploadProgress are drawn against a maximum of 99. For example, a progress
        // of 99 fills the bar and 50 fills about half.
        uploadProgress.setMax(99);
        uploadProgress.setProgress(0);
        // Lays out the Succeed view before any data arrives. depositInfo is still null here, so
        // the re-deposit text is kept. The container is shown, but its button, the pay buttons and
        // the QR section are hidden.
        updateStatusView(DepositStatus.Succeed);
    }

    @Override
    public void showError(String message, String description) {
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(description)) {
            ToastUtils.showCustomLong(description);
        }
    }

    @Override
    protected void initData() {

        // Hides the soft keyboard before finishing, so it does not stay open over the previous
        // screen.
        toolbar.setNavigationOnClickListener(view -> {
            KeyboardUtils.hideKeyboard(CloudDepositResultActivity.this);
            CloudDepositResultActivity.this.finish();
        });

        copyNameImage.setOnClickListener(view -> {
            if(depositInfo != null && !TextUtils.isEmpty(depositInfo.beneficiaryAccountName)) {
                ClipboardManager cmb = (ClipboardManager) CloudDepositResultActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", depositInfo.beneficiaryAccountName));
                ToastUtils.showSystemShort(R.string.cloud_dw_copyed);
            }
        });

        // The "copy_number" event is tracked on every tap, even when nothing was copied because
        // the deposit or its account id is missing.
        copyAccountImage.setOnClickListener(view1 -> {
            if(depositInfo != null && !TextUtils.isEmpty(depositInfo.beneficiaryAccountId)) {
                ClipboardManager cmb = (ClipboardManager) CloudDepositResultActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", depositInfo.beneficiaryAccountId));
                ToastUtils.showSystemShort(R.string.cloud_dw_copyed);
            }
            trackEvent("copy_number");
        });

        cancelOrderText.setOnClickListener(view -> {

            // For a type "2" order in Paying state, showDepositInfo has relabelled this button as
            // the payment-problem action, so it opens the dialog. Every other case calls the
            // presenter's confirmDeposit. depositInfo must already be set.
            if(depositInfo.getType().equals("2") && DepositStatus.valuesOF(depositInfo.state) == DepositStatus.Paying){
                //show problem dialog
                trackEvent("problem");
                showProblemDialog(this);
            }else {
                ((CloudDepositResultPresenter) getPresenter()).confirmDeposit(depositId);
                trackEvent("cancel");
            }

        });

        uploadImageText.setOnClickListener(view -> {
            showImagePicker();
            trackEvent("upload_pic");
        });

        // Retry on the loading layout re-requests the deposit. The same request is made when a
        // countdown completes.
        loadingLayout.setOnRetryClickListener(view -> ((CloudDepositResultPresenter) getPresenter()).loadDepositInfo());
        // Both buttons are wired through throttleClicks instead of setOnClickListener. Their
        // handling therefore lives in call(View), keyed by view id.
        ViewClicks.throttleClicks(this, confirmOrderText);
        ViewClicks.throttleClicks(this, reDepositButton);
    }

    private void trackEvent(String eventName) {
        FinanceClickTracker.trackFiatDepositRecordClick(this, eventName);
    }

    /**
     * Opens a checkbox dialog. Cancel only dismisses it. The positive button requests a pay URL
     * for depositInfo's id and opens the result in WebViewActivity.
     */
    public void showProblemDialog(Context context) {

        String titleText = context.getResources().getString(R.string.cloud_deposit_result_pay_problem);
        String cannelText = context.getResources().getString(R.string.bottom_menu_cancel);
        String contentText = context.getResources().getString(R.string.cloud_deposit_result_dialog_tips);
        String reText = context.getResources().getString(R.string.go_to_reslove);

        DialogUtils.showCheckboxDialog(context,
                titleText,
                contentText,
                cannelText,
                reText,
                new DialogUtils.DialogClickListener() {
                    @Override
                    public void onNegativeBtnClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onPositiveBtnClick(DialogInterface dialog, int which) {
                        // The request is composed with applyIoToMainWithLifecycle bound to
                        // getPresenterView before subscribing. The callback then opens a
                        // WebViewActivity, using either a GET or a POST as chosen below.
                        CloudServiceHelper.getInstance().requestPayUrl(depositInfo.getId())
                                .compose(RxTransformers.applyIoToMainWithLifecycle(getPresenterView()))
                                .subscribe(CallbackSubscriber.create(response -> {

                                    // With no payload, the deposit's stored pay URL is opened
                                    // directly. Otherwise the payload fields are posted to the URL
                                    // carried in the response.
                                    if(response.getPayload()==null){
                                        WebViewActivity.startWebView(CloudDepositResultActivity.this, depositInfo.getPayUrl(), "", getResources().getString(R.string.head_return), false);
                                    }else {
                                        // Collects exactly 14 payload fields. Because the map
                                        // always has 14 keys, the joined string below is never
                                        // empty before its last character is trimmed.
                                        TreeMap<String, String> mrtTreeMap = new TreeMap();
                                        mrtTreeMap.put("merchant2", response.getPayload().getMerchant2());
                                        mrtTreeMap.put("amount2", response.getPayload().getAmount2());
                                        mrtTreeMap.put("url2", response.getPayload().getUrl2());
                                        mrtTreeMap.put("respurl", response.getPayload().getRespurl());
                                        mrtTreeMap.put("ipcust2", response.getPayload().getIpcust2());
                                        mrtTreeMap.put("detail2", response.getPayload().getDetail2());
                                        mrtTreeMap.put("invmerchant", response.getPayload().getInvmerchant());
                                        mrtTreeMap.put("shopid", response.getPayload().getShopid());
                                        mrtTreeMap.put("checksum", response.getPayload().getChecksum());
                                        mrtTreeMap.put("ref1", response.getPayload().getRef1());
                                        mrtTreeMap.put("ref2", response.getPayload().getRef2());
                                        mrtTreeMap.put("info1", response.getPayload().getInfo1());
                                        mrtTreeMap.put("info2", response.getPayload().getInfo2());
                                        mrtTreeMap.put("timeout", response.getPayload().getTimeout());

                                        // The TreeMap iterates keys in ascending string order, so
                                        // the body always reads
                                        // amount2=...&checksum=...&detail2=... and so on through
                                        // url2. Values are form-encoded, and a null value is
                                        // sent as an empty value.
                                        Iterator iter = mrtTreeMap.keySet().iterator();
                                        StringBuilder stringBuilder = new StringBuilder();
                                        while (iter.hasNext()) {
                                            String key = (String) iter.next();
                                            stringBuilder.append(key + "=" + StringUtils.encode(mrtTreeMap.get(key)) + "&");
                                        }
                                        String payload = stringBuilder.toString();
                                        // Removes the trailing "&" added after the last pair. For
                                        // example, "amount2=10&...&url2=x&" becomes
                                        // "amount2=10&...&url2=x".
                                        payload = payload.substring(0, payload.length() - 1);

                                        // Sends the encoded body to response.getPayUrl() as POST
                                        // data, not to depositInfo.getPayUrl().
                                        WebViewActivity.startPostWebView(CloudDepositResultActivity.this, response.getPayUrl(), "", getResources().getString(R.string.head_return), false, payload);
                                    }
                                }));
                    }
                }
        );
    }

    /**
     * Seconds left, computed as the deposit's timeLeft divided by 1000. The countdown's map step
     * reads it on each tick and subtracts the tick index to get the time still to show.
     */
    long countDownSeconds;

    @Override
    public void call(View view) {
        // Dispatches throttled taps by view id. Ids other than confirm and re-deposit are ignored.
        switch (view.getId()) {
            case R.id.tv_confirm_order:
                // Type "2" in PayWaiting calls requestPayment. Type "2" in Paying calls
                // finishPayment. Everything else submits the uploaded image, and only if one
                // exists; "transfered" is tracked either way.
                if(depositInfo.getType().equals("2") && DepositStatus.valuesOF(depositInfo.state) == DepositStatus.PayWaiting) {
                    ((CloudDepositResultPresenter) getPresenter()).requestPayment(depositId);
                    trackEvent("topay");
                }else if(depositInfo.getType().equals("2") && DepositStatus.valuesOF(depositInfo.state) == DepositStatus.Paying) {
                    ((CloudDepositResultPresenter) getPresenter()).finishPayment(depositId);
                    trackEvent("completed");
                }else {
                    if (!TextUtils.isEmpty(uploadedImageUrl)) {
                        ((CloudDepositResultPresenter) getPresenter()).updateImage(depositId, uploadedImageUrl);
                    }
                    trackEvent("transfered");
                }
                break;
            case R.id.btn_re_deposit:
                // Re-deposit starts only when a deposit is loaded and checkDepositEnabled allows
                // its currency. The startDeposit callback finishes this screen. The tracking event
                // fires even when the check fails.
                if (depositInfo != null && CloudServiceHelper.getInstance().checkDepositEnabled(this, depositInfo.currency)) {
                    CloudServiceHelper.getInstance().startDeposit(this, 2, depositInfo.currency, () -> {
                        finish();
                    });
                }
                trackEvent("deposit_again");
                break;
            default:
                break;
        }
    }

    @Override
    public void onUploadProgress(int progress) {
        // Only a value of zero or below reveals the bar. Positive values just set the progress,
        // whether the bar is visible or not.
        if (progress <= 0 && uploadProgress.getVisibility() != View.VISIBLE) {
            uploadProgress.setVisibility(View.VISIBLE);
        }
        uploadProgress.setProgress(progress);
    }

    @Override
    public void onImageUploaded(String resStr) {
        // Keeps the uploaded image reference for the confirm tap, resets and hides the bar, and
        // enables confirm so the image can be submitted.
        uploadedImageUrl = resStr;
        uploadProgress.setProgress(0);
        uploadProgress.setVisibility(View.GONE);
        ToastUtils.showSystemShort(R.string.verification_upload_complete);
        confirmOrderText.setEnabled(true);
    }

    @Override
    public void onUploadFailed() {
        // A failed upload only resets and hides the bar. The preview, any earlier uploadedImageUrl
        // and the confirm button's enabled state are left as they were.
        uploadProgress.setProgress(0);
        uploadProgress.setVisibility(View.GONE);
    }

    @Override
    public void setViewStatus(int stateSuccess) {
        // Codes map to loading states: 2 shows loading, 3 shows content, and both 0 and 1 show the
        // empty view. Any other value leaves the layout as it is.
        switch (stateSuccess) {
            case 2:
                loadingLayout.showLoading();
                break;

            case 3:
                loadingLayout.showContent();
                break;

            case 0:
                loadingLayout.showEmpty();
                break;

            case 1:
                loadingLayout.showEmpty();
                break;

            default:
                break;
        }
    }

    private void showImagePicker() {
        // The picker is created once and reused. Its listener shows the chosen file in the
        // preview, makes the preview unclickable, and hands the path to the presenter for upload.
        if (imagePickerDialog == null) {
            imagePickerDialog = new ImagePickerDialog();

            imagePickerDialog.setOnPickImageListener(imagePath -> {
                previewImage.setImageURI(Uri.fromFile(new File(imagePath)));
                previewImage.setClickable(false);
                ((CloudDepositResultPresenter) getPresenter()).uploadImage(imagePath);
            });
        }

        // Skips show() while the dialog fragment is already added, so repeated taps do not add it
        // twice.
        if (!imagePickerDialog.isAdded()) {
            imagePickerDialog.show(getSupportFragmentManager(), imagePickerDialog.getTag());
        }
    }

    @Override
    public void showDepositInfo(CloudDepositInfo depositInfo) {
        // A null deposit is ignored entirely. The previous data, layout and countdown stay as they
        // were.
        if (depositInfo != null) {
            this.depositInfo = depositInfo;
            // Parses amount as a BigDecimal and formats it with thousands separators at the
            // currency's precision. The currency code is upper-cased with Locale.US, so the suffix
            // does not depend on the device locale.
            String amount = NumberUtils.formatThousands(new BigDecimal(depositInfo.amount), CurrencyConfigHelper.getPrecision(depositInfo.currency));
            moneyText.setText(amount + " " + depositInfo.currency.toUpperCase(Locale.US));
            depositIdText.setText(String.valueOf(depositInfo.orderCode));

            // For type "2" the bank detail rows are hidden. The online layout is shown when the
            // channel equals "idrdw" ignoring case, hidden for other channels, and left as it was
            // when the channel is empty.
            if(depositInfo.getType().equals("2")){

                resultTypeLayout.setVisibility(View.GONE);

                //set online icon
                if (!TextUtils.isEmpty(this.depositInfo.getChannel())) {

                    if (this.depositInfo.getChannel().equalsIgnoreCase("idrdw")) {
                        viewFinder.findView(R.id.cloud_deposit_result_online_layout).setVisibility(View.VISIBLE);
                    } else {
                        viewFinder.findView(R.id.cloud_deposit_result_online_layout).setVisibility(View.GONE);
                    }
                }

                payTypeText.setText(this.depositInfo.getDisplayName());
                payEmailText.setText(this.depositInfo.getUserEmail());

                // Only PayWaiting and Paying change the button labels. Confirm is enabled for
                // every type "2" order, whatever its state.
                if(DepositStatus.valuesOF(depositInfo.state) == DepositStatus.PayWaiting) {

                    confirmOrderText.setText(getResources().getString(R.string.cloud_deposit_result_pay_to));
                    confirmOrderText.setBackgroundResource(R.drawable.cloud_deposit_confirm_bg);
                }else if(DepositStatus.valuesOF(depositInfo.state) == DepositStatus.Paying) {

                    cancelOrderText.setText(getResources().getString(R.string.cloud_deposit_result_pay_problem));
                    confirmOrderText.setText(getResources().getString(R.string.cloud_deposit_result_pay_finish));
                    confirmOrderText.setBackgroundResource(R.drawable.cloud_deposit_confirm_bg);
                }

                confirmOrderText.setEnabled(true);
            }else {

                // Other order types hide the online layout and show the beneficiary bank, account
                // name and account id rows.
                viewFinder.findView(R.id.cloud_deposit_result_online_layout).setVisibility(View.GONE);
                resultTypeLayout.setVisibility(View.VISIBLE);

                bankNameText.setText(depositInfo.beneficiaryBankName);
                accountNameText.setText(depositInfo.beneficiaryAccountName);
                accountNumberText.setText(depositInfo.getAccountId());

                payTypeText.setText(this.depositInfo.getDisplayName());
            }

            // If valuesOF yields null, the title, the section visibility and the countdown are all
            // left unchanged.
            DepositStatus status = DepositStatus.valuesOF(depositInfo.state);
            if (status != null) {
                collapsingToolbar.setTitle(status.getDesc(this));
                collapsingToolbar.setCollapsedTitleTypeface(Typeface.DEFAULT_BOLD);
                updateStatusView(status);
                if (status == DepositStatus.PayWaiting || status == DepositStatus.Paying) {
                    countDownSeconds = depositInfo.timeLeft / 1000L;
                    // A timeLeft under 1000 ms gives 0 seconds. In that case the Timeout layout is
                    // shown at once, with no countdown and no reload.
                    if (countDownSeconds > 0L) {
                        // Stops any earlier countdown first. Otherwise a reload that calls this
                        // method again would leave two timers writing the prompt text.
                        cancelCountDown();
                        // interval emits 0, 1, 2 and so on once a second, and take(n) stops after
                        // n ticks. With 5 seconds the text shows 5, 4, 3, 2, 1; then onCompleted
                        // asks the presenter to reload the deposit.
                        countDownSubscription =
                                Observable.interval(1L, TimeUnit.SECONDS).take((int) countDownSeconds)
                                        .compose(RxTransformers.<Long>applyIoToMainWithLifecycle(CloudDepositResultActivity.this))
                                        .map(aLong -> {
                                            String time = getString(R.string.cloud_count_down_desc);
                                            // Splits the remaining seconds into hours, minutes and
                                            // seconds. For example, 3725 s gives h = 3725/3600 =
                                            // 1, 3725%3600 = 125 so min = 2, and s = 125%60 = 5.
                                            long second = countDownSeconds - aLong;
                                            long h = second / 3600L;
                                            long min = second % 3600L / 60L;
                                            long s = second % 3600L % 60L;
                                            return String.format(time,
                                                    StringUtils.formatTimeUnit(StringUtils.toTimeText(h)),
                                                    StringUtils.formatTimeUnit(StringUtils.toTimeText(min)),
                                                    StringUtils.formatTimeUnit(StringUtils.toTimeText(s)));
                                        })
                                        .subscribe(new Subscriber<String>() {
                                            @Override
                                            public void onCompleted() {
                                                ((CloudDepositResultPresenter) getPresenter()).loadDepositInfo();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // An error is only logged. The prompt keeps its last
                                                // text, and no reload happens because onCompleted
                                                // does not run.
                                                Log.e("zp:::", e.getMessage(), e);
                                            }

                                            @Override
                                            public void onNext(String s) {
                                                showCountDown(s);
                                            }

                                            // Empty text is skipped. Otherwise a second resource
                                            // string is appended and the result is styled before
                                            // being shown in the status prompt.
                                            public void showCountDown(String countDown) {
                                                if (!TextUtils.isEmpty(countDown)) {
                                                    countDown += StringUtils.formatSuffix(getString(R.string.cloud_count_down_desc2));
                                                    statusPromptText.setText(StringUtils.toStyledText(countDown));
                                                }
                                            }
                                        });

                    } else {
                        updateStatusView(DepositStatus.Timeout);
                    }
                }
            }

            // Clears the rows from any earlier call, so repeated showDepositInfo calls do not
            // stack duplicate extra rows.
            extraLayout.removeAllViews();
            final List<ExtraBean> extraBeanList = depositInfo.getExtra();
            if(extraBeanList != null && extraBeanList.size() > 0){

                for(final ExtraBean extraBean: extraBeanList ){

                    // Each row is inflated without a parent and then added to extraLayout. Rows
                    // from an earlier call are cleared before this loop.
                    View viewItem = LayoutInflater.from(this).inflate(R.layout.item_cloud_deposit_result_extra, null);
                    ViewGroup v = (ViewGroup) viewItem.getParent();
                    if (v != null) {
                        v.removeAllViews();
                    }

                    TextView extra_name = (TextView) viewItem.findViewById(R.id.cloud_deposit_extra_name);
                    TextView extra_value = (TextView) viewItem.findViewById(R.id.cloud_deposit_extra_value);
                    ImageView extra_value_copy = (ImageView) viewItem.findViewById(R.id.cloud_deposit_extra_copy);

                    extra_name.setText(extraBean.getName());
                    extra_value.setText(extraBean.getValue());

                    extraLayout.addView(viewItem);

                    // A copy icon appears only when getCopy() is exactly 1. Its listener captures
                    // this row's bean, so each icon copies its own value.
                    if(extraBean.getCopy() == 1){

                        extra_value_copy.setVisibility(View.VISIBLE);
                        extra_value_copy.setOnClickListener(view -> {

                            ClipboardManager cmb = (ClipboardManager) CloudDepositResultActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("Label", extraBean.getValue()));
                            ToastUtils.showSystemShort(R.string.cloud_dw_copyed);
                        });

                    }else {
                        extra_value_copy.setVisibility(View.GONE);
                    }
                }
            }


        }
    }

    /**
     * initViews calls this with Succeed before any deposit exists, so each branch checks
     * depositInfo for null before using it. Shared rules after the switch hide the trade prompt
     * for Failed, Canceled and Timeout, and the re-deposit container for Failed.
     */
    public void updateStatusView(DepositStatus status) {
        switch (status) {
            // Succeed shows the re-deposit container but hides its button. It also hides the copy
            // icons, the upload area, the pay buttons and the QR section.
            case Succeed:
                cancelCountDown();
                statusPromptText.setText("");

                copyAccountImage.setVisibility(View.GONE);
                copyNameImage.setVisibility(View.GONE);
                uploadImageContainer.setVisibility(View.GONE);
                reDepositContainer.setVisibility(View.VISIBLE);

                // depositInfo is still null when initViews calls this, so the button text is left
                // untouched then.
                if(depositInfo != null && depositInfo.getType().equals("2")) {
                    reDepositButton.setText(getResources().getString(R.string.cloud_deposit_retry));
                }

                qrCodeLayout.setVisibility(View.GONE);
                reDepositButton.setVisibility(View.GONE);
                payButtonContainer.setVisibility(View.GONE);
                break;

            // Payed hides every action area, including the divider, and shows the fixed result
            // prompt.
            case Payed:
                cancelCountDown();
                statusPromptText.setText(R.string.cloud_dw_result_prompt);

                copyAccountImage.setVisibility(View.GONE);
                copyNameImage.setVisibility(View.GONE);
                uploadImageContainer.setVisibility(View.GONE);
                reDepositContainer.setVisibility(View.GONE);
                payButtonContainer.setVisibility(View.GONE);
                qrCodeLayout.setVisibility(View.GONE);
                btnDivider.setVisibility(View.GONE);
                break;

            // The three terminal failure states grey the toolbar title, stop the countdown, and
            // show the re-deposit button. For type "2" orders the button gets the retry label.
            case Failed:
            case Canceled:
            case Timeout:

                collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.baseColorThreeLevelText));
                collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.baseColorThreeLevelText));
                cancelCountDown();
                statusPromptText.setText("");

                copyAccountImage.setVisibility(View.GONE);
                copyNameImage.setVisibility(View.GONE);
                uploadImageContainer.setVisibility(View.GONE);
                reDepositContainer.setVisibility(View.VISIBLE);

                if(depositInfo != null && depositInfo.getType().equals("2")) {
                    reDepositButton.setText(getResources().getString(R.string.cloud_deposit_retry));
                }

                reDepositButton.setVisibility(View.VISIBLE);

                payButtonContainer.setVisibility(View.GONE);
                btnDivider.setVisibility(View.GONE);
                qrCodeLayout.setVisibility(View.GONE);
                break;

            // Every other status, including PayWaiting and Paying, shows the copy icons, the
            // upload area, the pay buttons and the divider. The Paying cases below then adjust
            // this.
            default:
                statusPromptText.setText("");
                copyAccountImage.setVisibility(View.VISIBLE);
                copyNameImage.setVisibility(View.VISIBLE);
                uploadImageContainer.setVisibility(View.VISIBLE);
                reDepositContainer.setVisibility(View.GONE);
                payButtonContainer.setVisibility(View.VISIBLE);
                btnDivider.setVisibility(View.VISIBLE);

                // For a loaded Paying order, pay type 4 shows a QR code with a save button, and
                // pay type 5 shows a fixed image without one. Both hide cancel and upload; any
                // other pay type keeps the upload area instead.
                if(status == DepositStatus.Paying && depositInfo != null){
                    if(depositInfo.getPayType() == 4) {
                        qrCodeLayout.setVisibility(View.VISIBLE);
                        qrCodeLabel.setText(getResources().getText(R.string.cloud_deposit_result_qr_code));
                        qrCodeTipsText.setText(getResources().getText(R.string.cloud_deposit_result_qr_code_tips));
                        qrCodeSaveButton.setVisibility(View.VISIBLE);
                        cancelOrderText.setVisibility(View.GONE);
                        uploadImageContainer.setVisibility(View.GONE);
                        confirmOrderText.setText(getResources().getText(R.string.cloud_deposit_result_btn_success));

                        qrCodeSaveButton.setOnClickListener(v -> {
                            saveQrCode();
                        });

                        // The QR code is drawn at 100 dp only when a payload exists. If generation
                        // throws, the image view keeps whatever it showed before.
                        if (depositInfo.payload != null) {
                            //alreay got qr code info
                            try {
                                Bitmap qrCodeBitmap = BitmapUtils.createQrCode(depositInfo.payload.getQrValue(), ScreenUtils.dpToPx(100f));
                                qrCodeImage.setImageBitmap(qrCodeBitmap);
                            } catch (Exception e) {
                                // the QR image stays empty if it cannot be generated
                            }
                        }
                    }else if(depositInfo.getPayType() == 5){
                        qrCodeLayout.setVisibility(View.VISIBLE);
                        qrCodeSaveButton.setVisibility(View.GONE);
                        qrCodeLabel.setText(getResources().getText(R.string.cloud_deposit_result_rtp_description));
                        qrCodeTipsText.setText(getResources().getText(R.string.cloud_deposit_result_rtp_tips));
                        cancelOrderText.setVisibility(View.GONE);
                        confirmOrderText.setText(getResources().getText(R.string.cloud_deposit_result_btn_success));
                        uploadImageContainer.setVisibility(View.GONE);

                        qrCodeImage.setImageResource(R.drawable.fiat_deposit_rtp_image);
                    }else {
                        uploadImageContainer.setVisibility(View.VISIBLE);
                        qrCodeLayout.setVisibility(View.GONE);
                    }

                }else if (status == DepositStatus.Paying) {

                    uploadImageContainer.setVisibility(View.VISIBLE);
                    qrCodeLayout.setVisibility(View.GONE);
                }
                break;
        }

        if (status == DepositStatus.Failed || status == DepositStatus.Canceled || status == DepositStatus.Timeout) {
            tradePromptLayout.setVisibility(View.GONE);
        }else {
            tradePromptLayout.setVisibility(View.VISIBLE);
        }

        // Undoes the shared failure branch for Failed only. As a result, the re-deposit container
        // stays visible only for Canceled and Timeout.
        if(status == DepositStatus.Failed){
            reDepositContainer.setVisibility(View.GONE);
        }
    }

    private void saveQrCode() {
        // Without write-storage permission this only requests it, with code 124, and returns.
        // Nothing is rendered or saved on that tap.
        if (!PermissionUtils.hasPermissions(CloudDepositResultActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            PermissionUtils.requestPermissions(CloudDepositResultActivity.this,
                    124,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
            return;
        }

        // Fills a standalone layout, never attached to the window, with the beneficiary name, the
        // formatted amount and a 150 dp QR code. If no deposit is loaded, the layout is saved with
        // its fields unfilled.
        View saveView = LayoutInflater.from(this).inflate(R.layout.fiat_deposit_qr_code_save_layout, null);
        ImageView imageView = saveView.findViewById(R.id.image);
        TextView nameText = saveView.findViewById(R.id.name);
        TextView amountText = saveView.findViewById(R.id.amount);
        if (depositInfo != null) {
            nameText.setText(depositInfo.getBeneficiaryAccountName());
            amountText.setText(NumberUtils.formatThousands(
                    new BigDecimal(depositInfo.amount),
                    CurrencyConfigHelper.getPrecision(depositInfo.currency))
                    + " "
                    + depositInfo.currency.toUpperCase(Locale.US));

            if (depositInfo.payload != null) {
                //alreay got qr code info
                try {
                    Bitmap qrCodeBitmap = BitmapUtils.createQrCode(depositInfo.payload.getQrValue(), ScreenUtils.dpToPx(150f));
                    imageView.setImageBitmap(qrCodeBitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        saveShareFile(saveView);
    }


    /**
     * The view has no parent, so it is measured at exactly 375 by 520 dp and laid out at the
     * origin; this gives captureView a size to draw at. The bitmap is recycled in finally whether
     * or not the file was written.
     */
    public void saveShareFile(View shareLayout) {
        shareLayout.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPx(375f), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(ScreenUtils.dpToPx(520f), View.MeasureSpec.EXACTLY));
        shareLayout.layout(0, 0, shareLayout.getMeasuredWidth(), shareLayout.getMeasuredHeight());
        Bitmap bitmap = null;
        String savePath = null;
        try {
            bitmap = BitmapUtils.captureView(shareLayout);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            // Saves as PNG, and the format's name is also passed to createShareTempFile for the
            // temp file. Any exception leaves savePath null, so no success toast appears.
            savePath = BitmapUtils.saveBitmapToFile(bitmap, format,
                    ShareImageFiles.createShareTempFile(format.name(), true));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        // Only a file that was actually written is reported as saved and handed to the media
        // scanner so it shows up in the gallery.
        if (savePath != null) {
            ToastUtils.showSystemShort(getResources().getString(R.string.me_save_success));
            // The scan-complete callback is empty. The success toast has already been shown before
            // the scan runs.
            MediaScannerConnection.scanFile(this, new String[]{savePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks and its completion reload no longer reach this
        // destroyed screen.
        cancelCountDown();
    }

    private void cancelCountDown() {
        // Safe to call repeatedly. It does nothing when no countdown is running, and clears the
        // field after unsubscribing.
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }
    }

    @Override
    public long getDepositId() {
        // Returns the id read from the Intent in initViews, as required by the
        // CloudDepositResultView interface.
        return depositId;
    }
}
