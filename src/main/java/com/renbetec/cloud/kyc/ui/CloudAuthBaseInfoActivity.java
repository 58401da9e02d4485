/*
 * Runs one identity-verification step: it either shows the status of an earlier application or
 * shows a form, and it passes the filled form to CloudAuthUploadPhotoActivity. The presenter loads
 * the account data and calls showUserInfo, which picks the result view or the form. Every input
 * has a TextWatcher that stores the field's length in a counter and calls updateSubmitState, which
 * reads all counters to enable or disable the single action button. A country id of "172" switches
 * the form to an extended layout with local names, a structured primary and current address, and
 * an extra code field. The same actionButton is reused as the submit button on the form and as the
 * status button on result screens, so whichever of showForm or showResultState runs last decides
 * its click listener.
 */
package com.renbetec.cloud.kyc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.activity.CountryAreaSelectActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.util.KeyboardUtils;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.cloud.kyc.bean.CloudAuthBean;
import com.renbetec.cloud.kyc.bean.CloudAuthInfo;
import com.renbetec.cloud.kyc.widget.BirthdayPicker;
import com.renbetec.cloud.kyc.presenter.CloudAuthBaseInfoPresenter;
import com.renbetec.login.usercenter.data.source.bean.CountryInfo;
import com.renbetec.login.usercenter.data.source.bean.UserProfile;
import com.renbetec.utils.DateUtils;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the presenter's view and as the birthday picker's listener, so presenter callbacks and
 * date picks both change this activity's state.
 */
public class CloudAuthBaseInfoActivity extends BaseActivity implements BirthdayPicker.OnDateSetListener, CloudAuthBaseInfoPresenter.CloudAuthBaseInfoView {
    /**
     * Intent extra keys read in onCreate; TRY_AGAIN_KEY is also written by retryListener when the
     * activity relaunches itself.
     */
    private static final String TRY_AGAIN_KEY = "TRY_AGAIN_KEY";
    private static final String FROM_STEP2_KEY = "FROM_STEP2_KEY";
    private static final String OTC_KYC_PRO = "OTC_KYC_PRO";
    private static final String VERIFY_BY_PAYMETHOD = "verify_by_paymethod";
    /**
     * Numeric codes passed to CloudAuthInfo through setGender; they match the order of the gender
     * menu items built in setupMenus.
     */
    private static final int GENDER_MALE = 1;
    private static final int GENDER_FEMALE = 2;
    /**
     * Marriage codes passed through setMarriage; values 1 to 4 follow menu positions 0 to 3 in
     * maritalMenuListener.
     */
    private static final int MARITAL_UNMARRIED = 1;
    private static final int MARITAL_MARRIED = 2;
    private static final int MARITAL_DIVORCE = 3;
    private static final int MARITAL_BEREFT = 4;

    /**
     * Created in initBirthdayPicker and opened from the birthday row; selections arrive in
     * onDateSelected.
     */
    private BirthdayPicker birthdayPicker;

    /**
     * These listeners are created in initData and attached to actionButton only when showForm or
     * showResultState runs.
     */
    private View.OnClickListener submitListener;
    private View.OnClickListener retryListener;
    private View.OnClickListener genderListener;
    private View.OnClickListener maritalListener;

    private View stepContainer;
    private View msgContainer;
    private ImageView statusIcon;
    private LoadingLayout loadingLayout;
    private TextView reasonTitle;
    private TextView reasonSubtitle;
    private TextView reasonText;
    /**
     * Alias of actionButton assigned by showResultState; it is null until a result screen has been
     * shown.
     */
    private TextView statusActionButton;
    /**
     * Alias of actionButton assigned by showForm; while it is null, updateSubmitState does
     * nothing, so text typed before the form appears does not touch the button.
     */
    private TextView submitButton;
    private CoordinatorLayout rootLayout;

    private boolean tryAgain;
    private boolean fromStep2;
    /**
     * Set to true only in the completed branch of showUserInfo and reset at the start of each
     * call; retryListener reads it to choose between opening the next screen and retrying.
     */
    private boolean verified;
    /**
     * Together with verifyByPaymethod, decides in onBackPressed whether back returns to the
     * account tab instead of the previous screen.
     */
    private boolean fromOtcKyc;
    private boolean verifyByPaymethod;

    private EditText firstNameInput;
    private EditText lastNameInput;
    private TextView sexText;
    private TextView birthdayText;
    private EditText phoneInput;
    private TextView countryCodeText;
    private TextView countryNameText;
    private EditText professionInput;
    private TextView maritalText;
    private EditText originAddressInput;

    private CheckBox addressSameCheck;
    private EditText localFirstNameInput, localLastNameInput, provinceInput, regionInput, subregionInput, currentAddressInput, currentProvinceInput, currentRegionInput, currentSubregionInput, postcodeInput,
                   currentPostcodeInput, passportInput;

    private TextView firstNameTitle, lastNameTitle, passportTitle, originAddressTitle,
                     localFirstNameTitle, localLastNameTitle, provinceTitle, regionTitle, subregionTitle,
                     currentAddressTitle, currentProvinceTitle, currentRegionTitle, currentSubregionTitle, currentPostcodeTitle, passportErrorToast, phoneErrorToast, laserCodeText;

    private LinearLayout phoneLayout, sexLayout, maritalLayout, nationalityLayout, birthdayLayout, currentAddressLayout, laserCodeLayout;

    /**
     * Milliseconds since the epoch from the picked Date; it stays 0 if no date is picked and is
     * sent as is in submitInfo.
     */
    private long birthdate;

    /**
     * Each counter mirrors the current text length of one field, written in that field's
     * afterTextChanged; updateSubmitState compares them with 0, or with 5 for phone and passport.
     */
    private int firstNameLength = 0;
    private int lastNameLength = 0;
    private int phoneLength = 0;
    private int professionLength = 0;
    private int originAddressLength = 0;
    private int postcodeLength = 0;
    private int passportLength = 0;
    private int localFirstNameLength = 0;
    private int localLastNameLength = 0;
    private int provinceLength = 0;
    private int regionLength = 0;
    private int subregionLength = 0;
    private int currentAddressLength = 0;
    private int currentProvinceLength = 0;
    private int currentRegionLength = 0;
    private int currentSubregionLength = 0;
    private int currentPostcodeLength =0;
    private int laserCodeLength = 0;

    private TextView actionButton;
    private CollapsingToolbarLayout collapsingToolbar;

    private Toolbar toolbar;

    /**
     * Country id as a string, set from the profile, the default in showForm, or the nationality
     * picker; "172" selects the extended form and it is parsed with Integer.valueOf on submit.
     */
    private String countryAreaCode;
    /**
     * Phone prefix kept in its "00" form and sent as is; only the displayed text swaps the leading
     * "00" for "+".
     */
    private String phoneAreaCode;

    /**
     * Become 1 once a menu item or date is picked; no shown code sets them back to 0, and only the
     * extended form checks them.
     */
    private int genderChosen = 0;
    private int maritalChosen = 0;
    private int birthdateChosen = 0;

    /**
     * Defaults sent on submit even when nothing was picked, which the non-extended form allows.
     */
    private int genderCode = GENDER_MALE;
    private int maritalCode = MARITAL_UNMARRIED;

    /**
     * Written only by updateFieldsForCountry; selects which rule set updateSubmitState applies.
     */
    private boolean isLocalNameRequired;

    /**
     * Thumbnail URIs returned by the upload activity under request 1000; they go back to it on the
     * next submit so earlier photos can be offered again.
     */
    private Uri cardUri;
    private Uri handheldCardUri;

    /**
     * The order in which setupMenus adds items gives the position values seen by the menu
     * listeners.
     */
    private List<MenuItem> genderMenuItems = new ArrayList<>();
    private List<MenuItem> maritalMenuItems = new ArrayList<>();
    private BottomMenuFragment genderMenu = new BottomMenuFragment();
    private BottomMenuFragment maritalMenu = new BottomMenuFragment();

    /**
     * Position 0 is male and 1 is female, matching setupMenus; any other position only bolds the
     * text and closes the menu. It does not call updateSubmitState, so the new genderChosen is
     * only read on the next text change or country result.
     */
    private MenuItemOnClickListener genderMenuListener = (view, dialog, position) -> {
        sexText.setTypeface(Typeface.DEFAULT_BOLD);
        if (position == 0) {
            sexText.setText(R.string.verification_sex_male);
            genderCode = GENDER_MALE;
            genderChosen = 1;
        } else if (position == 1) {
            sexText.setText(R.string.verification_sex_female);
            genderCode = GENDER_FEMALE;
            genderChosen = 1;
        }
        genderMenu.dismiss();
    };

    /**
     * Positions 0 to 3 map to unmarried, married, divorce and bereft in the order setupMenus adds
     * them. Like the gender listener, it leaves the submit state alone until the next
     * recomputation.
     */
    private MenuItemOnClickListener maritalMenuListener = (view, dialog, position) -> {
        maritalText.setTypeface(Typeface.DEFAULT_BOLD);
        if (position == 0) {
            maritalText.setText(R.string.verification_marital_status_unmarried);
            maritalCode = MARITAL_UNMARRIED;
            maritalChosen = 1;
        } else if (position == 1) {
            maritalText.setText(R.string.verification_marital_status_married);
            maritalCode = MARITAL_MARRIED;
            maritalChosen = 1;
        } else if (position == 2) {
            maritalText.setText(R.string.verification_marital_status_divorce);
            maritalCode = MARITAL_DIVORCE;
            maritalChosen = 1;
        } else if (position == 3) {
            maritalText.setText(R.string.verification_marital_status_bereft);
            maritalCode = MARITAL_BEREFT;
            maritalChosen = 1;
        }
        maritalMenu.dismiss();
    };

    @Override
    protected CloudAuthBaseInfoPresenter createPresenter() {
        return new CloudAuthBaseInfoPresenter();
    }

    @Override
    protected CloudAuthBaseInfoPresenter.CloudAuthBaseInfoView createView() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so the flags already hold their values while
        // the base onCreate runs.
        tryAgain = getIntent().getBooleanExtra(TRY_AGAIN_KEY, false);
        fromStep2 = getIntent().getBooleanExtra(FROM_STEP2_KEY, false);
        fromOtcKyc = getIntent().getBooleanExtra(OTC_KYC_PRO, false);
        verifyByPaymethod = getIntent().getBooleanExtra(VERIFY_BY_PAYMETHOD, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isKitKatOrAbove() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_cloud_step_1;
    }

    /**
     * bindViews has to run first because every later step here reads the bound fields. The current
     * address row starts disabled and is only enabled by updateSubmitState once the five primary
     * address fields are filled.
     */
    @Override
    protected void initViews() {
        clearWindowBackground();

        bindViews();
        gIOignoreView(rootLayout);
        setupToolbar();
        setupMenus();

        initBirthdayPicker();

        // Hidden here; it becomes visible only through setLoading(true) or showError.
        loadingLayout.setVisibility(View.GONE);

        currentAddressLayout.setClickable(false);
        currentAddressLayout.setEnabled(false);
    }

    private void initBirthdayPicker() {
        birthdayPicker = new BirthdayPicker(this);
        birthdayPicker.setOnDateSetListener(this);
    }

    /**
     * Every lookup must match an id in activity_verification_cloud_step_1, and the cast must match
     * that view's type. submitButton and statusActionButton are not looked up; they later alias
     * actionButton.
     */
    private void bindViews() {
        stepContainer = viewFinder.findView(R.id.rl_verification_step1);
        nationalityLayout = (LinearLayout) viewFinder.findView(R.id.tv_value_nationality);
        countryNameText = (TextView) viewFinder.findView(R.id.register_country_name);
        firstNameTitle = (TextView) viewFinder.findView(R.id.tv_title_first_name);
        firstNameInput = (EditText) viewFinder.findView(R.id.et_first_name);
        lastNameTitle = (TextView) viewFinder.findView(R.id.tv_title_last_name);
        lastNameInput = (EditText) viewFinder.findView(R.id.et_last_name);
        passportTitle = (TextView) viewFinder.findView(R.id.tv_title_passport);
        passportInput = (EditText) viewFinder.findView(R.id.et_passport);
        localFirstNameTitle = (TextView) viewFinder.findView(R.id.tv_title_local_first_name);
        localFirstNameInput = (EditText) viewFinder.findView(R.id.et_local_first_name);
        localLastNameTitle = (TextView) viewFinder.findView(R.id.tv_local_last_name);
        localLastNameInput = (EditText) viewFinder.findView(R.id.et_local_last_name);
        provinceTitle = (TextView) viewFinder.findView(R.id.tv_title_province);
        provinceInput = (EditText) viewFinder.findView(R.id.et_province);
        regionTitle = (TextView) viewFinder.findView(R.id.tv_title_region);
        regionInput = (EditText) viewFinder.findView(R.id.et_region);
        subregionTitle = (TextView) viewFinder.findView(R.id.tv_title_subregion);
        subregionInput = (EditText) viewFinder.findView(R.id.et_subregion);
        currentAddressLayout = (LinearLayout) viewFinder.findView(R.id.current_address_layout);
        addressSameCheck = (CheckBox) viewFinder.findView(R.id.address_change_box);
        currentAddressTitle = (TextView) viewFinder.findView(R.id.tv_title_current_address);
        currentAddressInput = (EditText) viewFinder.findView(R.id.et_current_address);
        currentProvinceTitle = (TextView) viewFinder.findView(R.id.tv_title_current_province);
        currentProvinceInput = (EditText) viewFinder.findView(R.id.et_current_province);
        currentRegionTitle = (TextView) viewFinder.findView(R.id.tv_title_current_region);
        currentRegionInput = (EditText) viewFinder.findView(R.id.et_current_region);
        currentSubregionTitle = (TextView) viewFinder.findView(R.id.tv_title_current_subregion);
        currentSubregionInput = (EditText) viewFinder.findView(R.id.et_current_subregion);
        currentPostcodeTitle = (TextView) viewFinder.findView(R.id.tv_title_current_postcode);
        currentPostcodeInput = (EditText) viewFinder.findView(R.id.et_current_postcode);
        laserCodeLayout = (LinearLayout) viewFinder.findView(R.id.laser_code_layout);
        laserCodeText = (TextView) viewFinder.findView(R.id.et_laser_code);
        sexLayout = (LinearLayout) viewFinder.findView(R.id.sex_layout);
        sexText = (TextView) viewFinder.findView(R.id.et_sex);
        birthdayLayout = (LinearLayout) viewFinder.findView(R.id.birthday_layout);
        birthdayText = (TextView) viewFinder.findView(R.id.et_birthday);
        phoneLayout = (LinearLayout) viewFinder.findView(R.id.et_phone_layout);
        countryCodeText = (TextView) viewFinder.findView(R.id.et_country_code);
        phoneInput = (EditText) viewFinder.findView(R.id.et_phone);
        professionInput = (EditText) viewFinder.findView(R.id.et_job);
        maritalLayout = (LinearLayout) viewFinder.findView(R.id.marital_status_layout);
        maritalText = (TextView) viewFinder.findView(R.id.et_marital_status);
        postcodeInput = (EditText) viewFinder.findView(R.id.et_postcode);
        originAddressTitle = (TextView) viewFinder.findView(R.id.tv_origin_address);
        originAddressInput = (EditText) viewFinder.findView(R.id.et_origin_address);
        msgContainer = viewFinder.findView(R.id.rl_verification_msg);
        statusIcon = (ImageView) viewFinder.findView(R.id.iv_verification);
        reasonTitle = (TextView) viewFinder.findView(R.id.tv_verification_reason_title);
        reasonSubtitle = (TextView) viewFinder.findView(R.id.tv_verification_reason_subtitle);
        reasonText = (TextView) viewFinder.findView(R.id.tv_verification_reason);
        collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.collapsing_toolbar);
        actionButton = (TextView) viewFinder.findView(R.id.btn_action);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        rootLayout = (CoordinatorLayout) viewFinder.findView(R.id.cl_root);
        passportErrorToast = (TextView) viewFinder.findView(R.id.passport_error_toast);
        phoneErrorToast = (TextView) viewFinder.findView(R.id.phone_error_toast);
    }

    /**
     * Builds both bottom menus once; item order defines the positions the listeners map to codes.
     */
    private void setupMenus() {
        MenuItem genderItem = new MenuItem("", getString(R.string.verification_sex_male), MenuItem.MenuItemStyle.COMMON, genderMenuListener);
        genderMenuItems.add(genderItem);
        genderItem = new MenuItem("", getString(R.string.verification_sex_female), MenuItem.MenuItemStyle.COMMON, genderMenuListener);
        genderMenuItems.add(genderItem);
        genderMenu.setMenuItems(genderMenuItems);

        MenuItem maritalItem = new MenuItem("", getString(R.string.verification_marital_status_unmarried), MenuItem.MenuItemStyle.COMMON, maritalMenuListener);
        maritalMenuItems.add(maritalItem);
        maritalItem = new MenuItem("", getString(R.string.verification_marital_status_married), MenuItem.MenuItemStyle.COMMON, maritalMenuListener);
        maritalMenuItems.add(maritalItem);
        maritalItem = new MenuItem("", getString(R.string.verification_marital_status_divorce), MenuItem.MenuItemStyle.COMMON, maritalMenuListener);
        maritalMenuItems.add(maritalItem);
        maritalItem = new MenuItem("", getString(R.string.verification_marital_status_bereft), MenuItem.MenuItemStyle.COMMON, maritalMenuListener);
        maritalMenuItems.add(maritalItem);
        maritalMenu.setMenuItems(maritalMenuItems);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, "", true);
        // Hides the keyboard first, then goes through onBackPressed so that the fromStep2 and OTC
        // routing rules apply to the toolbar arrow too.
        toolbar.setNavigationOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(this);
            onBackPressed();
        });
        // Adds the status bar height to the app bar's height by changing its existing layout
        // params object.
        ViewGroup.LayoutParams params = ((AppBarLayout)viewFinder.findView(R.id.appbar_layout)).getLayoutParams();
        params.height += ViewUtils.getStatusBarHeight();
    }

    /**
     * Wires all listeners and watchers; it has to run after bindViews, because every view it
     * touches must already be bound.
     */
    @Override
    protected void initData() {
        submitListener = v -> submitInfo();

        genderListener = v -> {
            genderMenu.show(getFragmentManager(), "mBottomGenderMenuFragment");
        };
        maritalListener = v -> {
            maritalMenu.show(getFragmentManager(), "mBottomMarriageMenuFragment");
        };

        // A completed account opens the screen for the TabKeys.proKey action. Otherwise it asks
        // the presenter to refresh and relaunches this activity with TRY_AGAIN_KEY, which makes
        // showUserInfo go straight to the form. If the intent arrives through onNewIntent, that
        // handler re-reads the flag and reloads.
        retryListener = v -> {
            if (verified) {
                startActivity(new Intent(TabKeys.proKey));
            } else {
                ((CloudAuthBaseInfoPresenter) getPresenter()).refreshAccountInfo();

                Intent intent = new Intent(CloudAuthBaseInfoActivity.this, CloudAuthBaseInfoActivity.class);
                intent.putExtra(TRY_AGAIN_KEY, true);
                startActivity(intent);
            }
        };

        // All watchers below share one pattern: store the new length, recompute the submit state,
        // then bold non-empty text and reset empty text to the default typeface.
        localFirstNameInput.setTypeface(Typeface.DEFAULT);
        localFirstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                localFirstNameLength = s.length();
                updateSubmitState();
                // The isBold check avoids setting the typeface on every keystroke: typing the
                // first character gives length 1 and switches to bold, later characters leave it
                // alone, and deleting back to 0 restores the default.
                if (localFirstNameLength > 0 && !localFirstNameInput.getTypeface().isBold()) {
                    localFirstNameInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (localFirstNameLength == 0) {
                    localFirstNameInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        localLastNameInput.setTypeface(Typeface.DEFAULT);
        localLastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                localLastNameLength = s.length();
                updateSubmitState();
                if (localLastNameLength > 0 && !localLastNameInput.getTypeface().isBold()) {
                    localLastNameInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (localLastNameLength == 0) {
                    localLastNameInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        firstNameInput.setTypeface(Typeface.DEFAULT);
        firstNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                firstNameLength = s.length();
                updateSubmitState();
                if (firstNameLength > 0 && !firstNameInput.getTypeface().isBold()) {
                    firstNameInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (firstNameLength == 0) {
                    firstNameInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        lastNameInput.setTypeface(Typeface.DEFAULT);
        lastNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                lastNameLength = s.length();
                updateSubmitState();
                if (lastNameLength > 0 && !lastNameInput.getTypeface().isBold()) {
                    lastNameInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (lastNameLength == 0) {
                    lastNameInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        sexLayout.setOnClickListener(genderListener);

        maritalLayout.setOnClickListener(maritalListener);

        birthdayLayout.setOnClickListener(v -> birthdayPicker.show());

        // Phone input type, so the keyboard offers phone characters.
        phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneInput.setTypeface(Typeface.DEFAULT);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneLength = s.length();
                // Five characters is the minimum length; for example, 4 characters shows the error
                // and 5 hides it. An emptied field also shows it, since 0 is below 5.
                if (phoneLength >= 5) {
                    phoneErrorToast.setVisibility(View.GONE);
                } else {
                    phoneErrorToast.setVisibility(View.VISIBLE);
                }
                updateSubmitState();
                if (phoneLength > 0 && !phoneInput.getTypeface().isBold()) {
                    phoneInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (phoneLength == 0) {
                    phoneInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        professionInput.setTypeface(Typeface.DEFAULT);
        professionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                professionLength = s.length();
                updateSubmitState();
                if (professionLength > 0 && !professionInput.getTypeface().isBold()) {
                    professionInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (professionLength == 0) {
                    professionInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        originAddressInput.setTypeface(Typeface.DEFAULT);
        originAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit to a primary address field unchecks the same-address box, so the
                // current address fields become editable again; text copied earlier stays in them.
                addressSameCheck.setChecked(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                originAddressLength = s.length();
                updateSubmitState();
                if (originAddressLength > 0 && !originAddressInput.getTypeface().isBold()) {
                    originAddressInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (originAddressLength == 0) {
                    originAddressInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        provinceInput.setTypeface(Typeface.DEFAULT);
        provinceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressSameCheck.setChecked(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                provinceLength = s.length();
                updateSubmitState();
                if (provinceLength > 0 && !provinceInput.getTypeface().isBold()) {
                    provinceInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (provinceLength == 0) {
                    provinceInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        regionInput.setTypeface(Typeface.DEFAULT);
        regionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressSameCheck.setChecked(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                regionLength = s.length();
                updateSubmitState();
                if (regionLength > 0 && !regionInput.getTypeface().isBold()) {
                    regionInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (regionLength == 0) {
                    regionInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        subregionInput.setTypeface(Typeface.DEFAULT);
        subregionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressSameCheck.setChecked(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                subregionLength = s.length();
                updateSubmitState();
                if (subregionLength > 0 && !subregionInput.getTypeface().isBold()) {
                    subregionInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (subregionLength == 0) {
                    subregionInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        postcodeInput.setTypeface(Typeface.DEFAULT);
        postcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                addressSameCheck.setChecked(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                postcodeLength = s.length();
                updateSubmitState();
                if (postcodeLength > 0 && !postcodeInput.getTypeface().isBold()) {
                    postcodeInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (postcodeLength == 0) {
                    postcodeInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        // Tapping the row toggles the checkbox; the row only responds once updateSubmitState has
        // enabled it after all five primary address fields are non-empty.
        currentAddressLayout.setOnClickListener(v -> {
            if (addressSameCheck.isChecked()) {
                addressSameCheck.setChecked(false);
            } else {
                addressSameCheck.setChecked(true);
            }
        });
        // When checked, copy the primary address into the current address fields and lock them
        addressSameCheck.setOnCheckedChangeListener((view, isChecked) -> {
            // setText on the current fields fires their watchers, so their length counters and the
            // submit state update from the copied values.
            if (isChecked) {
                currentAddressInput.setText(originAddressInput.getText());
                currentProvinceInput.setText(provinceInput.getText());
                currentRegionInput.setText(regionInput.getText());
                currentSubregionInput.setText(subregionInput.getText());
                currentPostcodeInput.setText(postcodeInput.getText());

                // Removing focus from the copied fields stops them being edited while the box is
                // checked.
                currentAddressInput.setFocusable(false);
                currentAddressInput.setFocusableInTouchMode(false);
                currentProvinceInput.setFocusable(false);
                currentProvinceInput.setFocusableInTouchMode(false);
                currentRegionInput.setFocusable(false);
                currentRegionInput.setFocusableInTouchMode(false);
                currentSubregionInput.setFocusable(false);
                currentSubregionInput.setFocusableInTouchMode(false);
                currentPostcodeInput.setFocusable(false);
                currentPostcodeInput.setFocusableInTouchMode(false);
            } else {
                // Unchecking only restores focus; the copied text is kept and the user edits it
                // from there.
                currentAddressInput.setFocusableInTouchMode(true);
                currentAddressInput.setFocusable(true);
                currentProvinceInput.setFocusableInTouchMode(true);
                currentProvinceInput.setFocusable(true);
                currentRegionInput.setFocusableInTouchMode(true);
                currentRegionInput.setFocusable(true);
                currentSubregionInput.setFocusableInTouchMode(true);
                currentSubregionInput.setFocusable(true);
                currentPostcodeInput.setFocusableInTouchMode(true);
                currentPostcodeInput.setFocusable(true);
            }
        });


        currentAddressInput.setTypeface(Typeface.DEFAULT);
        currentAddressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                currentAddressLength = s.length();
                updateSubmitState();
                if (currentAddressLength > 0 && !currentAddressInput.getTypeface().isBold()) {
                    currentAddressInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (currentAddressLength == 0) {
                    currentAddressInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        currentProvinceInput.setTypeface(Typeface.DEFAULT);
        currentProvinceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                currentProvinceLength = s.length();
                updateSubmitState();
                if (currentProvinceLength > 0 && !currentProvinceInput.getTypeface().isBold()) {
                    currentProvinceInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (currentProvinceLength == 0) {
                    currentProvinceInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        currentRegionInput.setTypeface(Typeface.DEFAULT);
        currentRegionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                currentRegionLength = s.length();
                updateSubmitState();
                if (currentRegionLength > 0 && !currentRegionInput.getTypeface().isBold()) {
                    currentRegionInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (currentRegionLength == 0) {
                    currentRegionInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        currentSubregionInput.setTypeface(Typeface.DEFAULT);
        currentSubregionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                currentSubregionLength = s.length();
                updateSubmitState();
                if (currentSubregionLength > 0 && !currentSubregionInput.getTypeface().isBold()) {
                    currentSubregionInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (currentSubregionLength == 0) {
                    currentSubregionInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        currentPostcodeInput.setTypeface(Typeface.DEFAULT);
        currentPostcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                currentPostcodeLength = s.length();
                updateSubmitState();
                if (currentPostcodeLength > 0 && !currentPostcodeInput.getTypeface().isBold()) {
                    currentPostcodeInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (currentPostcodeLength == 0) {
                    currentPostcodeInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        // Same five-character minimum as the phone field; updateSubmitState uses the same
        // threshold, so the error text and the button agree.
        passportInput.setTypeface(Typeface.DEFAULT);
        passportInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                passportLength = s.length();
                if (passportLength >= 5) {
                    passportErrorToast.setVisibility(View.GONE);
                } else {
                    passportErrorToast.setVisibility(View.VISIBLE);
                }
                updateSubmitState();
                if (passportLength > 0 && !passportInput.getTypeface().isBold()) {
                    passportInput.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (passportLength == 0) {
                    passportInput.setTypeface(Typeface.DEFAULT);
                }
            }
        });

        // This is a TextView, yet its watcher still updates laserCodeLength whenever its text
        // changes, and clearInputs empties it on a country change.
        laserCodeText.setTypeface(Typeface.DEFAULT);
        laserCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                laserCodeLength = s.length();
                updateSubmitState();
                if (laserCodeLength > 0 && !laserCodeText.getTypeface().isBold()) {
                    laserCodeText.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (laserCodeLength == 0) {
                    laserCodeText.setTypeface(Typeface.DEFAULT);
                }
            }
        });
        // Tapping the row opens an explanatory dialog from showExtraNoDialog instead of an editor.
        laserCodeLayout.setOnClickListener(v -> {
            showExtraNoDialog();
        });

        // Request 1002 asks the picker for a country name; its result changes the country id and
        // rebuilds the form in onActivityResult.
        nationalityLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, CountryAreaSelectActivity.class);
            intent.putExtra("choose_type", "choose_type_name");
            startActivityForResult(intent, 1002);
        });

        // Request 1001 asks only for a phone prefix; its result changes phoneAreaCode and leaves
        // the country id and form layout untouched.
        phoneLayout.setOnClickListener(v -> {
            Intent intent = new Intent(this, CountryAreaSelectActivity.class);
            intent.putExtra("choose_type", "choose_type_code");
            startActivityForResult(intent, 1001);
        });

        // The retry control of the loading layout reloads data through the presenter, which calls
        // back into showUserInfo or showError.
        loadingLayout.setOnRetryClickListener(v -> {
            ((CloudAuthBaseInfoPresenter) getPresenter()).loadUserInfo();
        });
    }

    /**
     * Builder.show creates and shows the dialog in one call; the layout is inflated without a
     * parent because the dialog supplies its own. The confirm button only dismisses it.
     */
    public void showExtraNoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_kyc_extra_no, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.show();

        Button confirmButton = (Button) dialogView.findViewById(R.id.dialog_confirm_btn);
        confirmButton.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Builds a CloudAuthInfo from the form and starts the upload step with request 1000. The
     * extended fields are copied only for country id "172"; the base fields are always copied, and
     * every text value is trimmed.
     */
    private void submitInfo() {
        CloudAuthInfo cloudAuthInfo = new CloudAuthInfo();
        if ("172".equals(countryAreaCode)) {
            cloudAuthInfo.setLocalFirstName(localFirstNameInput.getText().toString().trim());
            cloudAuthInfo.setLocalLastName(localLastNameInput.getText().toString().trim());
            cloudAuthInfo.setOriginProvince(provinceInput.getText().toString().trim());
            cloudAuthInfo.setOriginRegion(regionInput.getText().toString().trim());
            cloudAuthInfo.setOriginSubregion(subregionInput.getText().toString().trim());
            // Sends whether the current address was copied from the primary address, taken from
            // the checkbox state.
            cloudAuthInfo.setAddressChange(addressSameCheck.isChecked());
            cloudAuthInfo.setCurrentAddress(currentAddressInput.getText().toString().trim());
            cloudAuthInfo.setCurrentProvince(currentProvinceInput.getText().toString().trim());
            cloudAuthInfo.setCurrentRegion(currentRegionInput.getText().toString().trim());
            cloudAuthInfo.setCurrentSubregion(currentSubregionInput.getText().toString().trim());
            cloudAuthInfo.setCurrentPostcode(currentPostcodeInput.getText().toString().trim());
            cloudAuthInfo.setExtraNo(laserCodeText.getText().toString().trim());
        }
        // countryAreaCode must be a numeric string here; showForm or the nationality result always
        // sets it before the button gets this listener.
        cloudAuthInfo.setCountryId(Integer.valueOf(countryAreaCode));
        cloudAuthInfo.setFirstName(firstNameInput.getText().toString().trim());
        cloudAuthInfo.setLastName(lastNameInput.getText().toString().trim());
        cloudAuthInfo.setGender(genderCode);
        // Sent in milliseconds, unlike the seconds value formatted for display in onDateSelected.
        cloudAuthInfo.setBirthdate(birthdate);
        // Sent with its "00" prefix, not the "+" form shown on screen.
        cloudAuthInfo.setCountryCode(phoneAreaCode);
        cloudAuthInfo.setPhone(phoneInput.getText().toString().trim());
        cloudAuthInfo.setProfession(professionInput.getText().toString().trim());
        cloudAuthInfo.setMarriage(maritalCode);
        cloudAuthInfo.setOriginAddress(originAddressInput.getText().toString().trim());
        cloudAuthInfo.setOriginPostcode(postcodeInput.getText().toString().trim());
        cloudAuthInfo.setCardNo(passportInput.getText().toString().trim());
        // Both auth type and auth level are sent as 1 from this step.
        cloudAuthInfo.setAuthType(1);
        cloudAuthInfo.setAuthLevel(1);

        Intent intent = new Intent(this, CloudAuthUploadPhotoActivity.class);
        intent.putExtra("CLOUD_AUTH_INFO_KEY", cloudAuthInfo);

        // Thumbnails come only from an earlier OK result of request 1000; on a first submit both
        // are null and no extras are added.
        if (cardUri != null) {
            intent.putExtra("THUMBNAIL_CARD_URI_KEY", cardUri);
        }
        if (handheldCardUri != null) {
            intent.putExtra("THUMBNAIL_HANDHELD_CARD_URI_KEY", handheldCardUri);
        }
        startActivityForResult(intent, 1000);
    }

    /**
     * Clears only the fields that belong to the extended form; the base fields keep their values
     * across a country change. Each setText("") fires the field's watcher, so its counter drops to
     * 0.
     */
    private void clearInputs() {
        localFirstNameInput.setText("");
        localLastNameInput.setText("");
        provinceInput.setText("");
        regionInput.setText("");
        subregionInput.setText("");
        currentAddressInput.setText("");
        currentProvinceInput.setText("");
        currentRegionInput.setText("");
        currentSubregionInput.setText("");
        currentPostcodeInput.setText("");
        laserCodeText.setText("");
    }

    /**
     * Recomputes the enabled state of the submit button, and in the extended form also the current
     * address row, from the length counters. Non-extended example: all seven base fields filled
     * but the passport has 4 characters, so the button stays disabled until a fifth is typed.
     */
    private void updateSubmitState() {
        if (submitButton != null) {
            if (isLocalNameRequired) {
                // The same-address row becomes usable only when address, province, region,
                // subregion and postcode are all non-empty, so there is a full address to copy.
                if (originAddressLength != 0 && provinceLength != 0 && regionLength != 0 && subregionLength != 0 && postcodeLength != 0) {
                    currentAddressLayout.setClickable(true);
                    currentAddressLayout.setEnabled(true);
                } else {
                    currentAddressLayout.setClickable(false);
                    currentAddressLayout.setEnabled(false);
                }
                // The extended form needs all eighteen text conditions plus a chosen gender,
                // marital status and birthdate.
                if (firstNameLength != 0 && lastNameLength != 0 && phoneLength >=5 && professionLength != 0 && originAddressLength != 0 && postcodeLength != 0
                        && passportLength >= 5 && localFirstNameLength != 0 && localLastNameLength != 0 && provinceLength != 0 && regionLength != 0
                        && subregionLength != 0 && currentAddressLength != 0 && currentProvinceLength != 0 && currentRegionLength != 0 && currentSubregionLength != 0
                        && currentPostcodeLength != 0 && laserCodeLength != 0 && genderChosen != 0 && maritalChosen != 0 && birthdateChosen != 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            } else {
                // The non-extended form checks the seven base text fields only; gender, marital
                // status and birthdate fall back to their defaults.
                if (firstNameLength != 0 && lastNameLength != 0 && phoneLength >=5 && professionLength != 0 && originAddressLength != 0 && postcodeLength != 0
                        && passportLength >= 5) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void showUserInfo(Pair<CloudAuthBean, CountryInfo> cloudAuthPair, UserProfile userProfile) {
        setLoading(false);

        // Reset on every call so an earlier completed result cannot leave retryListener opening
        // the next screen.
        verified = false;
        CloudAuthBean cloudAuthBean = cloudAuthPair.first;
        CountryInfo countryInfo = cloudAuthPair.second;
        if (tryAgain) {

            // After a retry the button starts disabled; it is enabled later only when
            // updateSubmitState finds the form complete.
            actionButton.setText(R.string.verification_next_action);
            actionButton.setEnabled(false);

            showForm(countryInfo, userProfile);

        } else {
            int state = cloudAuthBean.getApplyState();
            // The state check comes before the auth-level check, so a failed or waiting
            // application shows that status even if an auth level is set.
            if (state == 3) {

                showResultState();
                statusIcon.setImageResource(R.drawable.verification_info_failed);
                reasonTitle.setText(R.string.verification_failed);
                reasonTitle.setTextColor(getResources().getColor(R.color.verification_status_failed));
                reasonSubtitle.setVisibility(View.VISIBLE);
                reasonSubtitle.setText(R.string.verification_fail_document);
                reasonText.setVisibility(View.VISIBLE);
                // Puts the server's reason text from getContent after the localized failure label,
                // separated by a space.
                reasonText.setText(getString(R.string.verification_fail_reason) + " " + cloudAuthBean.getContent());
                statusActionButton.setText(R.string.verification_failed_action);

            } else if (state == 1) {

                showResultState();
                statusIcon.setImageResource(R.drawable.verification_info_waiting);
                reasonTitle.setText(R.string.verification_wait_title);
                reasonTitle.setTextColor(getResources().getColor(R.color.verification_title));
                reasonSubtitle.setVisibility(View.GONE);
                reasonText.setText(R.string.verification_wait_document);
                // The waiting screen hides the action button, so there is nothing to retry from
                // it.
                statusActionButton.setVisibility(View.GONE);
                if (fromOtcKyc) {
                    statusActionButton.setVisibility(View.GONE);
                }

            } else if (cloudAuthBean.getAuthLevel() == 1 || cloudAuthBean.getAuthLevel() == 2) {
                // Marks the account as completed so the status button opens the TabKeys.proKey
                // screen instead of retrying.
                verified = true;

                showResultState();
                statusIcon.setImageResource(R.drawable.verification_info_success);
                reasonTitle.setText(R.string.verification_complete);
                reasonTitle.setTextColor(getResources().getColor(R.color.verification_title));
                reasonSubtitle.setVisibility(View.GONE);
                reasonText.setText(R.string.verification_complete_success);
                statusActionButton.setVisibility(View.VISIBLE);

                statusActionButton.setText(R.string.verification_wait_action);

            } else {

                showForm(countryInfo, userProfile);

            }
        }
    }

    @Override
    public void showError() {
        // The message container is hidden so only the loading layout's error state and its retry
        // control stay on screen.
        msgContainer.setVisibility(View.GONE);
        loadingLayout.showError();
    }

    @Override
    public void showLoading() {
        setLoading(true);
    }

    /**
     * Shows the loading layout and hides the action button together, or the reverse, so the button
     * cannot be tapped while data loads.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            loadingLayout.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.GONE);
            loadingLayout.showLoading();
        } else {
            loadingLayout.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches to the status view and makes actionButton the status button with retryListener,
     * which replaces any submit listener set by showForm. Both titles are cleared.
     */
    private void showResultState() {
        stepContainer.setVisibility(View.GONE);
        msgContainer.setVisibility(View.VISIBLE);

        statusActionButton = actionButton;
        statusActionButton.setOnClickListener(retryListener);
        statusActionButton.setEnabled(true);

        collapsingToolbar.setTitle("");
        toolbar.setTitle("");
    }

    /**
     * Switches to the form and makes actionButton the submit button. The country comes from the
     * profile's first country id plus the given CountryInfo; with no profile or no ids it defaults
     * to "172" and "0066".
     */
    private void showForm(final CountryInfo country, UserProfile userProfile) {
        msgContainer.setVisibility(View.GONE);
        stepContainer.setVisibility(View.VISIBLE);
        collapsingToolbar.setTitle(getString(R.string.verification_enter_action));
        submitButton = actionButton;
        submitButton.setOnClickListener(submitListener);

        boolean isChinese = LocaleManager.getInstance().isChinese();

        if (userProfile != null) {
            List<Integer> countryIdList = userProfile.getCountryIds();
            if (countryIdList != null && !countryIdList.isEmpty()) {

                countryNameText.setText(isChinese ? country.getNameCn() : country.getNameEn());
                // Only the first country id of the profile is used.
                countryAreaCode = String.valueOf(countryIdList.get(0));
                phoneAreaCode = country.getAreaCode();
                // replaceFirst with an anchor swaps only a leading "00", so "0066" is shown as
                // "+66", while a code without that prefix is shown unchanged.
                countryCodeText.setText(phoneAreaCode.replaceFirst("^00", "+"));
            } else {
                countryNameText.setText(R.string.kyc_pro_cloud_default_country);
                countryAreaCode = "172";
                phoneAreaCode = "0066";
                // Applied to "0066" this gives "+66"; replace swaps every "00" pair, which for
                // this fixed value is the same as swapping the leading one.
                countryCodeText.setText(phoneAreaCode.replace("00", "+"));
            }
        } else {
            countryNameText.setText(R.string.kyc_pro_cloud_default_country);
            countryAreaCode = "172";
            phoneAreaCode = "0066";
            countryCodeText.setText(phoneAreaCode.replace("00", "+"));
        }

        // Must run after countryAreaCode is set, because it is the only input this method reads.
        updateFieldsForCountry();
    }

    /**
     * Shows or hides the extended fields and switches titles and hints between the two label sets,
     * and sets isLocalNameRequired to match. Hidden fields keep their text; clearing them is left
     * to callers such as the nationality result.
     */
    private void updateFieldsForCountry() {
        if ("172".equals(countryAreaCode)) {
            isLocalNameRequired = true;
            localFirstNameInput.setVisibility(View.VISIBLE);
            localFirstNameTitle.setVisibility(View.VISIBLE);
            localLastNameInput.setVisibility(View.VISIBLE);
            localLastNameTitle.setVisibility(View.VISIBLE);
            firstNameTitle.setText(R.string.verification_en_first_title);
            firstNameInput.setHint(R.string.verification_en_first_hint);
            lastNameTitle.setText(R.string.verification_en_last_title);
            lastNameInput.setHint(R.string.verification_en_last_hint);
            originAddressTitle.setText(R.string.verification_primary_address_title);
            originAddressInput.setHint(R.string.verification_primary_address_hint);
            passportTitle.setText(R.string.verification_passport_title);
            passportInput.setHint(R.string.verification_passport_hint);
            provinceTitle.setVisibility(View.VISIBLE);
            provinceInput.setVisibility(View.VISIBLE);
            regionTitle.setVisibility(View.VISIBLE);
            regionInput.setVisibility(View.VISIBLE);
            subregionTitle.setVisibility(View.VISIBLE);
            subregionInput.setVisibility(View.VISIBLE);
            currentAddressLayout.setVisibility(View.VISIBLE);
            currentAddressTitle.setVisibility(View.VISIBLE);
            currentAddressInput.setVisibility(View.VISIBLE);
            currentProvinceTitle.setVisibility(View.VISIBLE);
            currentProvinceInput.setVisibility(View.VISIBLE);
            currentRegionTitle.setVisibility(View.VISIBLE);
            currentRegionInput.setVisibility(View.VISIBLE);
            currentSubregionTitle.setVisibility(View.VISIBLE);
            currentSubregionInput.setVisibility(View.VISIBLE);
            currentPostcodeTitle.setVisibility(View.VISIBLE);
            currentPostcodeInput.setVisibility(View.VISIBLE);
            laserCodeLayout.setVisibility(View.VISIBLE);
            laserCodeText.setVisibility(View.VISIBLE);
        } else {
            isLocalNameRequired = false;
            localFirstNameInput.setVisibility(View.GONE);
            localFirstNameTitle.setVisibility(View.GONE);
            localLastNameInput.setVisibility(View.GONE);
            localLastNameTitle.setVisibility(View.GONE);
            provinceTitle.setVisibility(View.GONE);
            provinceInput.setVisibility(View.GONE);
            regionTitle.setVisibility(View.GONE);
            regionInput.setVisibility(View.GONE);
            subregionTitle.setVisibility(View.GONE);
            subregionInput.setVisibility(View.GONE);
            currentAddressLayout.setVisibility(View.GONE);
            currentAddressTitle.setVisibility(View.GONE);
            currentAddressInput.setVisibility(View.GONE);
            currentProvinceTitle.setVisibility(View.GONE);
            currentProvinceInput.setVisibility(View.GONE);
            currentRegionTitle.setVisibility(View.GONE);
            currentRegionInput.setVisibility(View.GONE);
            currentSubregionTitle.setVisibility(View.GONE);
            currentSubregionInput.setVisibility(View.GONE);
            currentPostcodeTitle.setVisibility(View.GONE);
            currentPostcodeInput.setVisibility(View.GONE);
            laserCodeLayout.setVisibility(View.GONE);
            laserCodeText.setVisibility(View.GONE);
            firstNameTitle.setText(R.string.verification_first_name_title);
            firstNameInput.setHint(R.string.verification_first_hint);
            lastNameTitle.setText(R.string.verification_last_name_title);
            lastNameInput.setHint(R.string.verification_last_hint);
            originAddressTitle.setText(R.string.verification_address_title);
            originAddressInput.setHint(R.string.verification_address_hint);
            passportTitle.setText(R.string.verification_protection_title);
            passportInput.setHint(R.string.verification_protection_hint);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            if (requestCode == 1002) {
                String countryName = data.getStringExtra("country_name");
                phoneAreaCode = data.getStringExtra("phone_area_code");
                countryAreaCode = data.getStringExtra("country_area_code");
                countryNameText.setText(countryName);
                countryCodeText.setText(phoneAreaCode.replaceFirst("^00", "+"));
                // clearInputs fires the watchers while the old isLocalNameRequired still holds;
                // updateFieldsForCountry then sets the new value and the final updateSubmitState
                // recomputes with it, so this order matters.
                clearInputs();

                updateFieldsForCountry();
                updateSubmitState();
            } else if (requestCode == 1001) {
                // A prefix change alone keeps the country id, so the form layout and its inputs
                // stay as they are.
                phoneAreaCode = data.getStringExtra("phone_area_code");
                countryCodeText.setText(phoneAreaCode.replaceFirst("^00", "+"));
            }

            if (Activity.RESULT_OK == resultCode && requestCode == 1000) {
                // Stored for the next submit, which passes them back to the upload screen.
                cardUri = data.getParcelableExtra("THUMBNAIL_CARD_URI_KEY");
                handheldCardUri = data.getParcelableExtra("THUMBNAIL_HANDHELD_CARD_URI_KEY");
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fromStep2) {
            finishToHome();
        } else if (fromOtcKyc && verifyByPaymethod) {
            finishToHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the screen for the TabKeys.accountKey action, then finishes this activity so it is not
     * left behind in the back stack.
     */
    private void finishToHome() {
        startActivity(new Intent(TabKeys.accountKey));
        finish();
    }

    @Override
    public void onDateSelected(Date date) {
        birthdateChosen = 1;
        birthdate = date.getTime();
        birthdayText.setTypeface(Typeface.DEFAULT_BOLD);
        String birthdateStr = DateUtils.formatDate(birthdate / 1000);
        birthdayText.setText(birthdateStr);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        tryAgain = getIntent().getBooleanExtra(TRY_AGAIN_KEY, false);
        ((CloudAuthBaseInfoPresenter) getPresenter()).loadUserInfo();
    }
}
