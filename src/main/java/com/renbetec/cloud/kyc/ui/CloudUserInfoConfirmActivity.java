/*
 * Collects a user's name, contact, work, trade and bank details plus an uploaded face photo, then
 * submits them through CloudUserInfoConfirmPresenter. The work fields form a three-level cascade.
 * The presenter delivers each level's list through showProvinces, showCities and showDistricts,
 * and these become bottom menus. Picking an entry clears the lower levels and asks the presenter
 * for the next list. Text watchers, the trade type pick and the upload result all call
 * updateSubmitState, which gates the submit button. Submitting passes every value to the presenter
 * and stores a subset in CacheManager under a key built from the current uid.
 */
package com.renbetec.cloud.kyc.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renbetec.R;
import com.renbetec.activity.CountryAreaSelectActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.PrefUtil;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.cloud.kyc.bean.CascadeBean;
import com.renbetec.cloud.kyc.bean.CloudUserConfirmBean;
import com.renbetec.cloud.kyc.cache.CacheManager;
import com.renbetec.cloud.kyc.presenter.CloudUserInfoConfirmPresenter;
import com.renbetec.upload.UploadHelper;
import com.renbetec.utils.ViewClicks;
import com.renbetec.view.ClearEditText;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.ImagePickerDialog;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

@Route(path = "/deposit/confirm/activity")
public class CloudUserInfoConfirmActivity extends BaseActivity implements CloudUserInfoConfirmPresenter.UserInfoConfirmView, UploadHelper.UploadCallback, Action1<View> {
    /**
     * One bottom menu per cascade level, each reused for every show. Their item lists are replaced
     * whenever the presenter delivers a new level, and they stay null until the matching show
     * method first runs.
     */
    private BottomMenuFragment workTypeMenu = new BottomMenuFragment();
    private BottomMenuFragment workMenu = new BottomMenuFragment();
    private BottomMenuFragment workNameMenu = new BottomMenuFragment();
    private List<MenuItem> workTypeMenuItems;
    private List<MenuItem> workMenuItems;
    private List<MenuItem> workNameMenuItems;

    private ClearEditText mFirstName, mLastName, mCountryCode, mEmail, mWorkPlaceEdit;
    private ClearEditText mWorkName;
    private TextView mWorkType, mWork, mCountryCodeText;
    /**
     * mWorkCode holds the item_name of the chosen first-level entry and mWork2Code that of the
     * second-level entry. showDistricts compares the two to decide on the manual-entry item.
     */
    private String mWorkCode;
    private String mWork2Code;
    private TextView mMobileTips;
    private FrameLayout mUploadLayout;
    private ImagePickerDialog mImagePickerDialog;
    private ImageView mPreviewImage;
    private ClearEditText mAddressEdit, mTradeAmountEdit, mBankNoEdit, mTradePurposeEdit;
    private ProgressBar mProgressBar;
    /**
     * Set only by showUploadedImage; while it is empty, updateSubmitState keeps the submit button
     * disabled.
     */
    private String mUploadPosFaceUrl;
    private TextView mTradeType;
    /**
     * Holds the code "1", "2" or "3" from the fixed menu built in initViews and is what
     * saveConfirmInfo receives, while mTradeType only shows the label.
     */
    private String mTradeTypeCode;
    private List<MenuItem> tradeTypeMenuItems;
    private BottomMenuFragment tradeTypeMenu = new BottomMenuFragment();

    private Button mBtnAction;

    /**
     * Clears the second and third level labels so an earlier choice cannot survive a new
     * first-level pick. It marks only the tapped position as STRESS, then requests the next level;
     * its result arrives in showCities.
     */
    MenuItemOnClickListener workTypeClickListener = (v, menuItem, position) -> {
        workTypeMenu.dismiss();
        mWorkType.setText(menuItem.getText());
        mWork.setText("");
        mWorkName.setText("");
        mWorkCode = menuItem.getItem_name();
        for (int i = 0; i < workTypeMenuItems.size(); i++) {
            workTypeMenuItems.get(i).setStyle(i == position ? MenuItem.MenuItemStyle.STRESS : MenuItem.MenuItemStyle.COMMON);
        }
        ((CloudUserInfoConfirmPresenter) getPresenter()).loadCities(menuItem.getItem_name());
    };

    /**
     * Clears only the third level, records the second-level code that showDistricts relies on, and
     * requests districts, whose result arrives in showDistricts.
     */
    MenuItemOnClickListener workClickListener = (v, menuItem, position) -> {
        workMenu.dismiss();
        mWork.setText(menuItem.getText());
        mWorkName.setText("");
        mWork2Code = menuItem.getItem_name();
        for (int i = 0; i < workMenuItems.size(); i++) {
            workMenuItems.get(i).setStyle(i == position ? MenuItem.MenuItemStyle.STRESS : MenuItem.MenuItemStyle.COMMON);
        }
        ((CloudUserInfoConfirmPresenter) getPresenter()).loadDistricts(menuItem.getItem_name());
        onWorkSelected();
    };

    MenuItemOnClickListener workNameClickListener = (v, menuItem, position) -> {
        workNameMenu.dismiss();
        // The "unit_148" entry lets the user type the name in by hand
        if (menuItem.getItem_name().equals("unit_148")) {
            String cancel = getResources().getString(R.string.bottom_menu_cancel);
            String confirm = getResources().getString(R.string.currency_detail_notice_dialog_confirm);
            // The typed text replaces the third-level label directly, so the value sent on submit
            // is whatever the user entered rather than a menu label.
            DialogUtils.showInputDialog(this, getResources().getString(R.string.cloud_user_info_confirm_input_name),
                    cancel, confirm, null, new DialogUtils.CallbackMessage() {
                        @Override
                        public void callBack(String message) {
                            mWorkName.setText(message);
                            onWorkSelected();
                        }
                    });
        } else {
            mWorkName.setText(menuItem.getText());
            onWorkSelected();
        }
    };

    /**
     * Unlike the work pickers, this one calls updateSubmitState itself, because mTradeType is a
     * plain TextView with no text watcher.
     */
    MenuItemOnClickListener tradeTypeClickListener = (v, menuItem, position) -> {
        tradeTypeMenu.dismiss();
        mTradeType.setText(menuItem.getText());
        mTradeTypeCode = menuItem.getItem_name();
        for (int i = 0; i < tradeTypeMenuItems.size(); i++) {
            tradeTypeMenuItems.get(i).setStyle(i == position ? MenuItem.MenuItemStyle.STRESS : MenuItem.MenuItemStyle.COMMON);
        }
        updateSubmitState();
    };

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_user_info_confirm_activity;
    }

    @Override
    protected ActivityPresenter createPresenter() {
        // A new presenter is built for this screen. createView hands it this activity as its
        // UserInfoConfirmView.
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = (Toolbar) viewFinder.findView(R.id.cloud_user_info_confirm_toolbar);
        setupToolbar(toolbar, getResources().getString(R.string.cloud_user_info_confirm_title), true);

        mFirstName = (ClearEditText) viewFinder.findView(R.id.cloud_user_info_confirm_first_name);
        mLastName = (ClearEditText) viewFinder.findView(R.id.cloud_user_info_confirm_last_name);
        mCountryCode = (ClearEditText) viewFinder.findView(R.id.cloud_user_info_confirm_country_code_edit);
        mAddressEdit = (ClearEditText) viewFinder.findView(R.id.cloud_user_info_confirm_address);
        mEmail = (ClearEditText) viewFinder.findView(R.id.cloud_user_info_confirm_email);
        mWorkPlaceEdit = (ClearEditText) viewFinder.findView(R.id.cloud_user_info_confirm_work_place);
        mTradeType = (TextView) viewFinder.findView(R.id.cloud_user_info_confirm_trade_type);
        mTradeAmountEdit = (ClearEditText) viewFinder.findView(R.id.cloud_user_info_confirm_trade_amount);
        mBankNoEdit = (ClearEditText) viewFinder.findView(R.id.cloud_user_info_confirm_bank_no);
        mTradePurposeEdit = (ClearEditText) viewFinder.findView(R.id.cloud_user_info_confirm_trade_purpose);

        mMobileTips = (TextView) viewFinder.findView(R.id.cloud_user_info_confirm_mobile_tips);
        mUploadLayout = (FrameLayout) viewFinder.findView(R.id.fl_upload_image);
        mPreviewImage = (ImageView) viewFinder.findView(R.id.img_preview);
        mProgressBar = (ProgressBar) viewFinder.findView(R.id.pb_upload_photo);

        mWorkType = (TextView) viewFinder.findView(R.id.cloud_user_info_confirm_work_type);
        mWork = (TextView) viewFinder.findView(R.id.cloud_user_info_confirm_work);
        mWorkName = (ClearEditText) viewFinder.findView(R.id.cloud_user_info_confirm_work_name);

        mCountryCodeText = (TextView) viewFinder.findView(R.id.cloud_user_info_confirm_country_code);
        mBtnAction = (Button) viewFinder.findView(R.id.cloud_user_info_confirm_btn_action);

        // mWorkName cannot take focus or show a cursor, so a tap reaches call() and opens the menu
        // instead of a keyboard. Its text only comes from the menu, the input dialog or
        // showConfirmInfo.
        mWorkName.setFocusable(false);
        mWorkName.setFocusableInTouchMode(false);
        mWorkName.setCursorVisible(false);
        // Clicks on these six views are routed to call(), which this activity implements as
        // Action1<View>.
        ViewClicks.throttleClicks(this, mWorkType, mWork, mWorkName, mCountryCodeText, mBtnAction, mTradeType);

        // The trade type menu is fixed and local. Its item names "1", "2" and "3" become
        // mTradeTypeCode when picked.
        tradeTypeMenuItems = new ArrayList<>();
        tradeTypeMenuItems.add(new MenuItem("1", getResources().getString(R.string.otc_balance_detail_deposit), MenuItem.MenuItemStyle.COMMON,
                tradeTypeClickListener));
        tradeTypeMenuItems.add(new MenuItem("2", getResources().getString(R.string.currency_history_type_legal_withdraw), MenuItem.MenuItemStyle.COMMON,
                tradeTypeClickListener));
        tradeTypeMenuItems.add(new MenuItem("3", getResources().getString(R.string.cloud_user_info_confirm_trade_type_withdraw), MenuItem.MenuItemStyle.COMMON,
                tradeTypeClickListener));
    }

    @Override
    protected void initData() {
        // A tap on the upload area opens the image picker; the result flows through the presenter
        // back to setUploadProgress and showUploadedImage.
        mUploadLayout.setOnClickListener(v -> {
            showImagePicker();
        });
        // Every editable field re-evaluates the submit state on each text change, including text
        // set programmatically by showName and showConfirmInfo.
        mFirstName.setOnTextChangedListener(((s, start, before, count) -> updateSubmitState()));
        mLastName.setOnTextChangedListener(((s, start, before, count) -> updateSubmitState()));
        mCountryCode.setOnTextChangedListener(((s, start, before, count) -> updateSubmitState()));
        mEmail.setOnTextChangedListener(((s, start, before, count) -> updateSubmitState()));
        mAddressEdit.setOnTextChangedListener(((s, start, before, count) -> updateSubmitState()));
        mWorkPlaceEdit.setOnTextChangedListener(((s, start, before, count) -> updateSubmitState()));
        mTradeAmountEdit.setOnTextChangedListener(((s, start, before, count) -> updateSubmitState()));
        mBankNoEdit.setOnTextChangedListener(((s, start, before, count) -> updateSubmitState()));
        mTradePurposeEdit.setOnTextChangedListener(((s, start, before, count) -> updateSubmitState()));
    }

    /**
     * The dialog and its pick listener are created once and reused. On a pick, the preview shows
     * the local file at once, stops taking clicks, and the presenter starts the upload. The
     * isAdded check keeps a second tap from showing a dialog that is already attached.
     */
    private void showImagePicker() {
        if (mImagePickerDialog == null) {
            mImagePickerDialog = new ImagePickerDialog();
            mImagePickerDialog.setOnPickImageListener(imgPath -> {
                mPreviewImage.setImageURI(Uri.fromFile(new File(imgPath)));
                mPreviewImage.setClickable(false);
                ((CloudUserInfoConfirmPresenter) getPresenter()).uploadImage(imgPath);
            });
        }
        if (!mImagePickerDialog.isAdded()) {
            mImagePickerDialog.show(getSupportFragmentManager(), mImagePickerDialog.getTag());
        }
    }

    /**
     * createPresenter and createView delegate to these two protected methods, so a subclass can
     * override them to supply another presenter or view.
     */
    protected CloudUserInfoConfirmPresenter newPresenter() {
        return new CloudUserInfoConfirmPresenter();
    }

    protected CloudUserInfoConfirmPresenter.UserInfoConfirmView getPresenterView() {
        return this;
    }

    /**
     * Clicks from the views bound through ViewClicks.throttleClicks arrive here and are dispatched by
     * view id.
     */
    @Override
    public void call(View view) {
        // The view ids are distinct, so at most one of these independent branches runs per click.
        if (view.getId() == R.id.cloud_user_info_confirm_work_type) {
            workTypeMenu.setMenuItems(workTypeMenuItems);
            workTypeMenu.show(getFragmentManager(), "BottomMenuFragment");
        }

        // The check uses the displayed first-level label, not mWorkCode, so a label restored by
        // showConfirmInfo also lets this menu open.
        if (view.getId() == R.id.cloud_user_info_confirm_work) {
            if (!TextUtils.isEmpty(mWorkType.getText())) {
                workMenu.setMenuItems(workMenuItems);
                workMenu.show(getFragmentManager(), "BottomPositionMenuFragment");
            } else {
                ToastUtils.showCustomShort(getResources().getString(R.string.cloud_user_info_confirm_work_type_tips));
            }
        }

        // The menu opens only when both upper labels are set; otherwise the toast names the first
        // empty level.
        if (view.getId() == R.id.cloud_user_info_confirm_work_name) {
            if (!TextUtils.isEmpty(mWorkType.getText()) && !TextUtils.isEmpty(mWork.getText())) {
                workNameMenu.setMenuItems(workNameMenuItems);
                workNameMenu.show(getFragmentManager(), "BottomPositionNameMenuFragment");
            } else if (TextUtils.isEmpty(mWorkType.getText())) {
                ToastUtils.showCustomShort(getResources().getString(R.string.cloud_user_info_confirm_work_type_tips));
            } else if (TextUtils.isEmpty(mWork.getText())) {
                ToastUtils.showCustomShort(getResources().getString(R.string.cloud_user_info_confirm_work_tips));
            }

        }

        if (view.getId() == R.id.cloud_user_info_confirm_btn_action) {
            // The number comes from mCountryCode, which holds the mobile number, while the area
            // code is read from mCountryCodeText. For example, "1234" has length 4 and only shows
            // the tip, while "13800000000" has length 11 and is submitted.
            String phoneNumber = mCountryCode.getText().toString();
            // The mobile number must be 5 to 15 characters long
            if (phoneNumber.length() >= 5 && phoneNumber.length() <= 15) {
                ((CloudUserInfoConfirmPresenter) getPresenter()).saveConfirmInfo(mFirstName.getText().toString(), mLastName.getText().toString(), mCountryCodeText.getText().toString(),
                        mCountryCode.getText().toString(), mEmail.getText().toString(), mWorkType.getText().toString(), mWork.getText().toString(),
                        mWorkName.getText().toString(), mAddressEdit.getText().toString(), mWorkPlaceEdit.getText().toString(), mTradeTypeCode,
                        mTradeAmountEdit.getText().toString(), mBankNoEdit.getText().toString(), mTradePurposeEdit.getText().toString(), mUploadPosFaceUrl);
                // Runs straight after saveConfirmInfo is called, without waiting for any presenter
                // result.
                saveUserInfo();
            } else {
                mMobileTips.setVisibility(View.VISIBLE);
            }
        }

        // Opens the fixed trade type menu built in initViews.
        if (view.getId() == R.id.cloud_user_info_confirm_trade_type) {
            tradeTypeMenu.setMenuItems(tradeTypeMenuItems);
            tradeTypeMenu.show(getFragmentManager(), "BottomTradeTypeMenuFragment");
        }

        // The "choose_type" extra asks the picker for an area code; the result is read in
        // onActivityResult.
        if (view.getId() == R.id.cloud_user_info_confirm_country_code) {
            Intent intent = new Intent(this, CountryAreaSelectActivity.class);
            intent.putExtra("choose_type", "choose_type_code");
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Only mobile, email, address and work place are stored. The key joins the uid saved in
     * PrefUtil with "_USER_CONFIRM_INFO", so each user's entry is kept apart.
     */
    public void saveUserInfo() {
        CloudUserConfirmBean beanCache = new CloudUserConfirmBean();
        beanCache.setMobile(mCountryCode.getText().toString());
        beanCache.setEmail(mEmail.getText().toString());
        beanCache.setAddress(mAddressEdit.getText().toString());
        beanCache.setWorkPlace(mWorkPlaceEdit.getText().toString());
        String uid = PrefUtil.getString("user_config", "config_current_uid", "");
        CacheManager.getInstance(this).put(uid + "_USER_CONFIRM_INFO", beanCache);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any return on request 1001 that carries data updates the
        // label.
        if (requestCode == 1001 && data != null) {
            String country_code = data.getStringExtra("phone_area_code");
            // The leading "00" of the returned code becomes "+", so "0086" shows as "+86". Request
            // code 1001 must match the one used by startActivityForResult in call().
            mCountryCodeText.setText(String.valueOf(country_code.replaceFirst("^00", "+")));
        }
    }

    @Override
    public void showError(String errorCode, String errorMessage) {
        // A toast appears only when both the code and the message are non-empty; if either is
        // empty, the error passes silently.
        if (!TextUtils.isEmpty(errorCode) && !TextUtils.isEmpty(errorMessage)) {
            ToastUtils.showCustomLong(errorMessage);
        }
    }

    @Override
    public void showProvinces(List<CascadeBean> provinces) {
        // Replaces the first-level list. The menu picks it up on its next tap, because call() sets
        // the items before each show.
        workTypeMenuItems = buildMenuItems(provinces, workTypeClickListener);
    }

    @Override
    public void showCities(List<CascadeBean> cities) {
        // Replaces the second-level list; the clicked menu reads it on its next show.
        workMenuItems = buildMenuItems(cities, workClickListener);
    }

    @Override
    public void showDistricts(List<CascadeBean> districts) {
        // Replaces the third-level list, which showDistricts may then extend with the manual-entry
        // item.
        workNameMenuItems = buildMenuItems(districts, workNameClickListener);

        // The manual-entry item is appended only when both the work type code and the work code
        // are "unit_148", so it always comes after the server-supplied entries. mWork2Code is set
        // in workClickListener before loadDistricts runs.
        if (mWork2Code.equals(mWorkCode) && mWork2Code.equals("unit_148")) {
            workNameMenuItems.add(new MenuItem("unit_148", getResources().getString(R.string.cloud_user_info_confirm_input_name), MenuItem.MenuItemStyle.COMMON,
                    workNameClickListener));
        }
    }

    /**
     * Each bean's id becomes the item name used as the code, and its name becomes the label. Every
     * item starts as COMMON and shares the given listener. The result is always a new ArrayList,
     * so showDistricts can append to it, and an empty input yields an empty list.
     */
    public List<MenuItem> buildMenuItems(List<CascadeBean> items, MenuItemOnClickListener listener) {
        List<MenuItem> menuItems = new ArrayList<>();
        if (!items.isEmpty()) {
            for (CascadeBean bean : items) {
                menuItems.add(new MenuItem(bean.getId(), bean.getName(), MenuItem.MenuItemStyle.COMMON, listener));
            }
        }
        return menuItems;
    }

    // Called after a work entry has been chosen; nothing to do here
    public void onWorkSelected() {
    }

    @Override
    public void setUploadProgress(int progress) {
        // The bar is made visible only on a progress value of 0 or less, so the first callback
        // reveals it. For example, 0 shows the bar, and a later 40 only moves it.
        if (progress <= 0 && mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        mProgressBar.setProgress(progress);
    }

    @Override
    public void showUploadedImage(String url) {
        // Storing the URL before updateSubmitState lets the button enable once every other field
        // is filled.
        mUploadPosFaceUrl = url;
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);
        ToastUtils.showSystemShort(R.string.verification_upload_complete);
        updateSubmitState();
    }

    @Override
    public void hideLoading() {
        // Resets and hides the bar without touching mUploadPosFaceUrl, so an earlier successful
        // upload still counts.
        mProgressBar.setProgress(0);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showName(String firstName, String lastName) {
        mFirstName.setText(firstName);
        mLastName.setText(lastName);
    }

    @Override
    public void showConfirmInfo(CloudUserConfirmBean bean) {
        // Only non-empty cached values overwrite fields, so an empty cache entry leaves any
        // current text in place.
        if (!TextUtils.isEmpty(bean.getMobile())) {
            mCountryCode.setText(bean.getMobile());
        }

        if (!TextUtils.isEmpty(bean.getPersonal())) {
            // The work labels are restored as text only; mWorkCode and mWork2Code are not set
            // here.
            mWorkType.setText(bean.getPersonal());
        }

        if (!TextUtils.isEmpty(bean.getPosition())) {
            mWork.setText(bean.getPosition());
        }

        if (!TextUtils.isEmpty(bean.getPositionName())) {
            mWorkName.setText(bean.getPositionName());
        }

        if (!TextUtils.isEmpty(bean.getAddress())) {
            mAddressEdit.setText(bean.getAddress());
        }

        if (!TextUtils.isEmpty(bean.getWorkPlace())) {
            mWorkPlaceEdit.setText(bean.getWorkPlace());
        }

        if (!TextUtils.isEmpty(bean.getEmail())) {
            mEmail.setText(bean.getEmail());
        }
    }

    public void updateSubmitState() {
        // The button is enabled only when all thirteen fields show text and an upload URL exists.
        // The trade type is judged by its label, not by mTradeTypeCode.
        if (!TextUtils.isEmpty(mFirstName.getText()) && !TextUtils.isEmpty(mLastName.getText()) &&
                !TextUtils.isEmpty(mCountryCode.getText()) && !TextUtils.isEmpty(mEmail.getText()) &&
                !TextUtils.isEmpty(mWorkType.getText()) && !TextUtils.isEmpty(mWork.getText()) &&
                !TextUtils.isEmpty(mWorkName.getText()) && !TextUtils.isEmpty(mWorkPlaceEdit.getText()) &&
                !TextUtils.isEmpty(mAddressEdit.getText()) && !TextUtils.isEmpty(mTradeType.getText()) &&
                !TextUtils.isEmpty(mTradeAmountEdit.getText()) && !TextUtils.isEmpty(mBankNoEdit.getText()) &&
                !TextUtils.isEmpty(mTradePurposeEdit.getText()) && !TextUtils.isEmpty(mUploadPosFaceUrl)) {
            mBtnAction.setEnabled(true);
        } else {
            mBtnAction.setEnabled(false);
        }
    }
}
