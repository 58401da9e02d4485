/*
 * Lets the user pick and upload a card photo and, when the auth info's country id matches a fixed
 * value, a second handheld-card photo, then submits the auth info through the presenter. Tapping
 * an upload area stores its type (1 or 2) in currentUploadType and opens an image picker. The
 * picked path goes to onImagePicked, which shows a loading state and asks the presenter to upload.
 * The presenter answers through showUploadSuccess or showUploadError. Upload flags and returned
 * URLs are static, so every instance shares them and they outlive a single screen. After
 * initViews, Next is enabled only while the agreement box is ticked and every required photo is
 * flagged uploaded.
 */
package com.renbetec.cloud.kyc.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.bean.CloudAuthInfo;
import com.renbetec.cloud.kyc.presenter.CloudBaseInfoUploadPhotoPresenter;
import com.renbetec.view.ImagePickerDialog;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CloudAuthUploadPhotoActivity extends BaseActivity implements View.OnClickListener, CloudBaseInfoUploadPhotoPresenter.CloudBaseInfoUploadPhotoView {
    /**
     * Upload type codes the presenter passes back to showUploadSuccess. onClick, showUploadError
     * and onImagePicked use the literals 1 and 2 for the same values.
     */
    private final int cardUploadType = 1;
    private final int handCardUploadType = 2;

    private View cardUploadLayout;
    private View handCardUploadLayout;
    private LoadingLayout cardLoadingLayout;
    private LoadingLayout handCardLoadingLayout;
    private TextView cardUploadMsg;
    private TextView handCardUploadMsg;
    private TextView handCardTitle;
    private ImageView cardExampleImage;
    private ImageView handCardExampleImage;
    private TextView nextButton;
    private TextView agreementDetails;
    private CheckBox agreementCheckBox;
    private Uri cardUri;
    private Uri handCardUri;
    /**
     * Static: set by showUploadSuccess and read when Next is pressed. Neither showUploadError nor
     * resetUploadState clears these URLs.
     */
    private static String cardPictureUrl;
    private static String handCardPictureUrl;
    /*上传成功标识*/
    public static boolean cardUploaded;
    /**
     * Both flags are static, so they carry over between launches until resetUploadState, a new
     * pick or a failed upload clears them. They gate the Next button and decide what onBackPressed
     * returns.
     */
    public static boolean handCardUploaded;

    private CloudAuthInfo authInfo;

    /**
     * Set in initViews from the country id; decides whether the handheld slot is shown and
     * required.
     */
    private boolean isTargetCountry;

    /**
     * Holds the slot chosen by the last tap until the picker callback reads it; stays 0 until an
     * upload area is tapped.
     */
    private int currentUploadType = 0;

    /**
     * Two-item bottom menu built in onCreate. Its listener turns index 0 into a camera-permission
     * request and index 1 into a storage-permission request.
     */
    private BottomMenuFragment bottomMenuFragment = new BottomMenuFragment();;
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Created on the first showImagePicker call and reused afterwards.
     */
    ImagePickerDialog imagePickerDialog;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    /**
     * Clears only the two static flags; the stored picture URLs stay as they are.
     */
    public static void resetUploadState() {
        cardUploaded = false;
        handCardUploaded = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. initViews later needs authInfo to be non-null and
        // uses the two URIs to restore thumbnails from an earlier visit.
        authInfo = (CloudAuthInfo) getIntent().getSerializableExtra("CLOUD_AUTH_INFO_KEY");
        cardUri = getIntent().getParcelableExtra("THUMBNAIL_CARD_URI_KEY");
        handCardUri = getIntent().getParcelableExtra("THUMBNAIL_HANDHELD_CARD_URI_KEY");

        // menuClickListener is assigned by a field initializer, which runs at construction, so it
        // is already set here.
        menuItems.add(new MenuItem("", getString(R.string.setting_take_a_picture), MenuItem.MenuItemStyle.COMMON, menuClickListener));
        menuItems.add(new MenuItem("", getString(R.string.setting_choose_from_camera), MenuItem.MenuItemStyle.COMMON, menuClickListener));

        bottomMenuFragment.setMenuItems(menuItems);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_cloud_step_2;
    }

    @Override
    protected void initViews() {
        cardUploadLayout = viewFinder.findView(R.id.rl_card_upload);
        cardExampleImage = (ImageView) viewFinder.findView(R.id.iv_upload_example);
        cardLoadingLayout = (LoadingLayout) viewFinder.findView(R.id.pb_card_upload_photo);
        cardUploadMsg = (TextView) viewFinder.findView(R.id.tv_card_upload_msg);
        agreementDetails = (TextView) viewFinder.findView(R.id.kyc_agreement_details);
        /*协议变色*/
        String agreementMsg = getString(R.string.verification_agreement_upload_msg);
        String agreementDetail = getString(R.string.verification_agreement_upload_test);
        String agreementText = agreementMsg + " " + agreementDetail;
        SpannableStringBuilder agreementFormat = new SpannableStringBuilder(agreementText);
        // The first span colours the message; the second starts one character later, so the
        // joining space stays unstyled. For example, a 10-character message colours indices 0–9
        // and 11 to the end.
        agreementFormat.setSpan(new ForegroundColorSpan(Color.parseColor("#173648")), 0, agreementMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementFormat.setSpan(new ForegroundColorSpan(Color.parseColor("#007EE0")), agreementMsg.length() + 1, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementDetails.setText(agreementFormat);
        handCardTitle = (TextView) viewFinder.findView(R.id.tv_handheld_card_upload_photos_title);
        handCardUploadLayout = viewFinder.findView(R.id.rl_handheld_upload);
        handCardLoadingLayout = (LoadingLayout) viewFinder.findView(R.id.pb_handheld_upload_photo);
        handCardExampleImage = (ImageView) viewFinder.findView(R.id.iv_handheld_upload_default);
        handCardUploadMsg = (TextView) viewFinder.findView(R.id.tv_handheld_upload_msg);
        nextButton = (TextView) viewFinder.findView(R.id.btn_verification_next);
        agreementCheckBox = (CheckBox) viewFinder.findView(R.id.kyc_agreement_choice);
        // A passed-in thumbnail hides that slot's spinner and hint and shows the image instead.
        boolean isCardUriNotNull = cardUri != null;
        boolean isHandCardUriNotNull = handCardUri != null;
        if (isCardUriNotNull) {
            cardLoadingLayout.setVisibility(View.GONE);
            cardUploadMsg.setVisibility(View.GONE);
            cardExampleImage.setImageURI(cardUri);
        }
        if (isHandCardUriNotNull) {
            handCardLoadingLayout.setVisibility(View.GONE);
            handCardUploadMsg.setVisibility(View.GONE);
            handCardExampleImage.setImageURI(handCardUri);
        }
        // Fixed country id compared with the auth info; only a match shows the handheld section.
        int targetCountryId = Integer.valueOf("172");
        isTargetCountry = authInfo.getCountryId() == targetCountryId;

        if (isTargetCountry) {
            handCardTitle.setVisibility(View.VISIBLE);
            handCardUploadLayout.setVisibility(View.VISIBLE);
            nextButton.setEnabled(isCardUriNotNull && isHandCardUriNotNull);
        } else {
            handCardTitle.setVisibility(View.GONE);
            handCardUploadLayout.setVisibility(View.GONE);
            nextButton.setEnabled(isCardUriNotNull);
        }

        setupToolbar();
        // Whatever the branch above chose, Next starts disabled and the box unchecked. The box's
        // listener is only attached later in initData, so this setChecked does not trigger it.
        setNextEnabled(false);
        agreementCheckBox.setChecked(false);
    }

    private Toolbar toolbar;

    private void setupToolbar() {
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.setting_upload_photos), true);
        // The back arrow goes through onBackPressed so the result intent is set the same way as
        // the system back key.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void initData() {
        cardUploadLayout.setOnClickListener(this);
        handCardUploadLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        agreementDetails.setOnClickListener(this);
        // Ticking enables Next only if the required static flags are set, which can be true
        // straight away from an earlier launch. Unticking always disables Next.
        agreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (isTargetCountry) {
                    setNextEnabled(cardUploaded && handCardUploaded);
                } else {
                    setNextEnabled(cardUploaded);
                }
            } else {
                setNextEnabled(false);
            }
        });
    }

    //传递实例
    protected CloudBaseInfoUploadPhotoPresenter.CloudBaseInfoUploadPhotoView getPresenterView() {
        return this;
    }

    //获取presenter
    protected CloudBaseInfoUploadPhotoPresenter newPresenter() {
        return new CloudBaseInfoUploadPhotoPresenter();
    }

    /**
     * Dismisses the bottom menu whichever item was chosen; indexes other than 0 and 1 only dismiss
     * it.
     */
    private MenuItemOnClickListener menuClickListener = (v, menuItem, index) -> {
        if (index == 0) {
            ((CloudBaseInfoUploadPhotoPresenter) getPresenter()).requestCameraPermission();
        } else if (index == 1) {
            ((CloudBaseInfoUploadPhotoPresenter) getPresenter()).requestStoragePermission();
        }
        bottomMenuFragment.dismiss();
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_card_upload:
                // Records which slot the picker result belongs to.
                currentUploadType = 1;
                showImagePicker();
                break;
            case R.id.rl_handheld_upload:
                currentUploadType = 2;
                showImagePicker();
                break;
            case R.id.btn_verification_next:
                // Submits the static URLs. Card type is set to 2 first and overwritten with 1,
                // together with the handheld URL, for the target country.
                authInfo.setCardPictureUrl(cardPictureUrl);
                authInfo.setProtocol(true);
                //  update card type 2 first
                authInfo.setCardType(2);
                if (isTargetCountry) {
                    authInfo.setCardType(1);
                    authInfo.setHandCardPictureUrl(handCardPictureUrl);
                }
                ((CloudBaseInfoUploadPhotoPresenter) getPresenter()).submitAuthInfo(authInfo);
                break;
            case R.id.kyc_agreement_details:

                // Agreement page address built from the current language header, lower-cased.
                String url = "https://www.exchange.example/" + LocaleManager.getInstance().getLanguageHeader().toLowerCase() + "/about/agreement/";
                String title = getResources().getString(R.string.announcement);
                String back = getResources().getString(R.string.head_return);
                WebViewActivity.startWebView(this, url, title, back, false);
                break;
            default:
                break;
        }
    }

    /**
     * Presenter callback. It stores the URL and flag for the matching type and hides that slot's
     * spinner and hint. It re-evaluates Next only while the agreement box is ticked. An unknown
     * type still shows the success toast.
     */
    @Override
    public void showUploadSuccess(int uploadType, String path) {
        if (uploadType == cardUploadType) {
            cardPictureUrl = path;
            cardLoadingLayout.setVisibility(View.GONE);
            cardUploadMsg.setVisibility(View.GONE);
            cardUploaded = true;
        } else if (uploadType == handCardUploadType) {
            handCardPictureUrl = path;
            handCardLoadingLayout.setVisibility(View.GONE);
            handCardUploadMsg.setVisibility(View.GONE);
            handCardUploaded = true;
        }

        ToastUtils.showSystemShort(R.string.verification_upload_complete);

        if (agreementCheckBox.isChecked()) {
            if (isTargetCountry) {
                setNextEnabled(handCardUploaded && cardUploaded);
            } else {
                setNextEnabled(cardUploaded);
            }
        }
    }


    private void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    @Override
    public void showUploadProgress(int uploadType, int progress) {

    }

    /**
     * Puts the failed slot back to its placeholder image and hint and clears its flag. Next is
     * always disabled, whatever the type; the last stored URL is kept.
     */
    @Override
    public void showUploadError(int uploadType) {
        if (uploadType == 1) {
            cardLoadingLayout.setVisibility(View.GONE);
            cardUploadMsg.setVisibility(View.VISIBLE);
            cardExampleImage.setImageResource(R.drawable.card_picture);
            cardUploaded = false;
        }
        if (uploadType == 2) {
            handCardLoadingLayout.setVisibility(View.GONE);
            handCardUploadMsg.setVisibility(View.VISIBLE);
            handCardExampleImage.setImageResource(R.drawable.hand_card_picture);
            handCardUploaded = false;
        }

        setNextEnabled(false);

        ToastUtils.showSystemShort(R.string.verification_upload_failed);

    }

    /**
     * Presenter callback; it only closes the bottom menu.
     */
    @Override
    public void openPicker() {
        bottomMenuFragment.dismiss();
    }

    /**
     * The isAdded check stops the same dialog fragment from being shown twice. The listener reads
     * currentUploadType when a path arrives, not when the dialog was created.
     */
    private void showImagePicker() {
        if (imagePickerDialog == null) {
            imagePickerDialog = new ImagePickerDialog();
            imagePickerDialog.setOnPickImageListener(path -> onImagePicked(currentUploadType, path));
        }
        if (!imagePickerDialog.isAdded()) {
            imagePickerDialog.show(getSupportFragmentManager(), imagePickerDialog.getTag());
        }
    }

    /**
     * Previews the picked file at once, clears the slot's flag and disables Next before the upload
     * starts. The result comes back with the same type. An unknown type skips the preview but is
     * still uploaded.
     */
    private void onImagePicked(int type, String filePath) {
        if (type == 1) {
            cardLoadingLayout.setVisibility(View.VISIBLE);
            cardLoadingLayout.showLoading();
            cardUploaded = false;
            cardUri = Uri.fromFile(new File(filePath));
            cardExampleImage.setImageURI(Uri.fromFile(new File(filePath)));
        } else if (type == 2) {
            handCardLoadingLayout.setVisibility(View.VISIBLE);
            handCardLoadingLayout.showLoading();
            handCardUploaded = false;
            handCardUri = Uri.fromFile(new File(filePath));
            handCardExampleImage.setImageURI(Uri.fromFile(new File(filePath)));
        }
        setNextEnabled(false);
        ((CloudBaseInfoUploadPhotoPresenter) getPresenter()).uploadPhoto(type, filePath);
    }

    /**
     * Sets RESULT_OK only if at least one photo is flagged uploaded. Each thumbnail URI is added
     * only when its own flag is set and the URI exists; otherwise no result is set.
     */
    @Override
    public void onBackPressed() {
        if (cardUploaded || handCardUploaded) {
            Intent intent = new Intent();
            if (cardUploaded && cardUri != null) {
                intent.putExtra("THUMBNAIL_CARD_URI_KEY", cardUri);
            }
            if (handCardUploaded && handCardUri != null) {
                intent.putExtra("THUMBNAIL_HANDHELD_CARD_URI_KEY", handCardUri);
            }
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
