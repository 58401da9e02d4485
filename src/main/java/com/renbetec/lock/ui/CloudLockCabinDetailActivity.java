/*
 * Shows one lock-up offer and lets a logged-in user lock funds into it. The presenter pushes data
 * in through showActivity, showDetail and showRatio. showActivity fills the header, rate,
 * progress, countdown and schedule rows, and records the bean, the single-rate flag and the ended
 * flag that later steps read. Two tabs switch between the info rows and the HTML description text.
 * The main button either opens login or runs three steps: an amount dialog, a confirmation dialog,
 * then a repository call; when a countdown finishes, the presenter's loadActivityFromIntent is
 * called again.
 */
package com.renbetec.lock.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.lock.bean.CloudLockCabinBean;
import com.renbetec.lock.bean.CloudLockCabinDetail;
import com.renbetec.lock.bean.DialogMessageItem;
import com.renbetec.lock.data.CloudLockDialog;
import com.renbetec.lock.data.CloudLockRepository;
import com.renbetec.lock.presenter.CloudLockDetailPresenter;
import com.renbetec.lock.tracking.LockRewardTracker;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.trade.prime.handler.PrimeCountDownManager;
import com.renbetec.trade.prime.ui.CountDownCallback;
import com.renbetec.trade.prime.ui.PrimeCountDownLayout;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.ViewClicks;
import com.renbetec.view.DialogUtils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import rx.functions.Action1;

public class CloudLockCabinDetailActivity extends BaseActivity implements CloudLockDetailPresenter.CloudLockDetailView, Action1<View> {
    private TextView title;
    private TextView countTitle;
    private TextView descView;
    private ImageView questionIcon;

    private ImageView imageView;
    private TextView detailTypeView;
    private ImageView itemIcon;
    private TextView itemTypeText;
    private TextView rateText;
    private ImageView typeIcon;

    private TextView minText;
    private TextView progressValueText;
    private TextView progressText;
    private ProgressBar progressBar;
    private MagicIndicator magicIndicator;


    private TextView startTimeText;
    private TextView endTimeText;
    private TextView userLimitText;
    private TextView returnCurrencyText;

    private TextView revenueStartTimeText;
    private TextView revenueEndTimeText;
    private TextView autoLockTimeText;


    private CommonNavigator commonNavigator;
    private List<String> tabTitles;
    private FragmentContainerHelper indicatorHelper;

    private RelativeLayout revenueStartLayout;
    private RelativeLayout revenueEndLayout;
    private Button loginButton;
    private TextView infoText;
    private LinearLayout infoLayout;

    private PrimeCountDownLayout countDownLayout;


    /**
     * Last offer passed to showActivity and null until then. The join click, its confirmation
     * dialog and reshowAmountDialog all read it.
     */
    private CloudLockCabinBean cabinBean;

    /**
     * Set to true by showActivity once the system time reaches the subscribe end time, so that
     * onResume keeps the button hidden after resetting its text. Nothing in this class sets it
     * back to false.
     */
    private boolean isEnded;

    /**
     * True when the min and max rate strings are equal. The confirmation dialog then adds a
     * day-revenue row. Like isEnded, it is only ever set to true here.
     */
    private boolean hasSingleRate;

    /**
     * Value from showRatio, handed to the amount dialog under "ExchangeRate". It stays 0.0 until
     * showRatio runs.
     */
    private double exchangeRate;

    /**
     * Amount dialog from the latest join tap. reshowAmountDialog reuses it after an API error and
     * does nothing while it is null.
     */
    private CloudLockDialogFragment dialogFragment;


    /**
     * Goes through the protected newPresenter, which a subclass can override to supply another
     * presenter.
     */
    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Returns getViewContract(), which is this activity, so the presenter's view calls land in
     * showActivity, showDetail and showRatio.
     */
    @Override
    protected MvpView createView() {
        return getViewContract();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cloud_lock_cabin_detail_activity;
    }

    /**
     * Binds every view through viewFinder, then fills tabTitles before initTabs, because the
     * navigator adapter reads that list for its count and labels. The toolbar gets an empty title;
     * the offer name goes into the title TextView in showActivity.
     */
    @Override
    protected void initViews() {
        setupToolbar((Toolbar) viewFinder.findView(R.id.cloud_lock_cabin_detail_toolbar), "", true);
        title = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_title);
        questionIcon = (ImageView) viewFinder.findView(R.id.cloud_lock_cabin_detail_img_lock_question);
        revenueStartLayout = (RelativeLayout) viewFinder.findView(R.id.cloud_lock_cabin_detail_revenue_start_layout);
        revenueEndLayout = (RelativeLayout) viewFinder.findView(R.id.cloud_lock_cabin_detail_revenue_end_layout);
        countTitle = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_count_title);
        descView = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_desc);
        imageView = (ImageView) viewFinder.findView(R.id.cloud_lock_cabin_detail_img);
        itemTypeText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_item_type);
        detailTypeView = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_type);
        itemIcon = (ImageView) viewFinder.findView(R.id.cloud_lock_cabin_item_icon);
        rateText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_item_rate);
        typeIcon = (ImageView) viewFinder.findView(R.id.cloud_lock_cabin_detail_type_icon);

        minText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_item_min);
        progressValueText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_item_progress_value);
        progressText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_item_progress_text);
        progressBar = (ProgressBar) viewFinder.findView(R.id.cloud_lock_cabin_item_progress);
        magicIndicator = (MagicIndicator) viewFinder.findView(R.id.cloud_lock_cabin_detail_indicator);

        startTimeText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_start_time);
        endTimeText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_end_time);
        userLimitText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_user_limit);
        returnCurrencyText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_return_currency);

        revenueStartTimeText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_revenue_start_time);
        revenueEndTimeText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_revenue_end_time);
        autoLockTimeText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_auto_lock_time);
        loginButton = (Button) viewFinder.findView(R.id.cloud_lock_cabin_detail_login_btn);
        infoText = (TextView) viewFinder.findView(R.id.cloud_lock_cabin_detail_info);
        infoLayout = (LinearLayout) viewFinder.findView(R.id.cloud_lock_cabin_detail_info_layout);
        countDownLayout = (PrimeCountDownLayout) viewFinder.findView(R.id.cloud_lock_cabin_detail_count);

        // Order matters: index 0 is the info tab and index 1 the description tab, matching the
        // click handler in initTabs.
        tabTitles = new ArrayList<>();
        tabTitles.add(getResources().getString(R.string.cloud_lock_cabin_detail_info));
        tabTitles.add(getResources().getString(R.string.cloud_lock_cabin_detail_desc));
        initTabs();

    }

    /**
     * Builds the tab strip. The navigator and its adapter are only created when the indicator has
     * none yet, while the lines after the if use commonNavigator either way. The text size and
     * margin are read once and captured by every title view.
     */
    private void initTabs() {
        float finalTextSize = getResources().getDimension(R.dimen.dimen_16);
        int hMargin = (int) getResources().getDimension(R.dimen.index_notice_marginleft);
        if (magicIndicator.getNavigator() == null) {
            commonNavigator = new CommonNavigator(this);
            commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                @Override
                public int getCount() {
                    // Reports zero tabs when the list is null; initViews fills it with two titles
                    // before this adapter is set.
                    return tabTitles == null ? 0 : tabTitles.size();
                }

                @Override
                public IPagerTitleView getTitleView(Context context, int index) {
                    ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                    simplePagerTitleView.setNormalColor(ContextCompat.getColor(CloudLockCabinDetailActivity.this, R.color.color_8C9FAD));
                    simplePagerTitleView.setSelectedColor(ContextCompat.getColor(CloudLockCabinDetailActivity.this, R.color.color_5786D2));
                    simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalTextSize);
                    simplePagerTitleView.getPaint().setFakeBoldText(true);
                    simplePagerTitleView.setPadding(hMargin, 0, hMargin, 0);
                    simplePagerTitleView.setText(tabTitles.get(index));
                    simplePagerTitleView.setClickable(true);
                    // Moves the indicator to the tapped index through indicatorHelper, which is
                    // assigned at the end of initTabs, before any tap can arrive. Index 0 shows
                    // the info rows and hides the HTML text; any other index does the opposite.
                    // Each tap also sends a tracking event named for the tab.
                    simplePagerTitleView.setOnClickListener(v -> {
                        indicatorHelper.handlePageSelected((index));
                        if (index == 0) {
                            LockRewardTracker.trackMessageClick(CloudLockCabinDetailActivity.this, "explain");
                            infoText.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.VISIBLE);
                        } else {
                            LockRewardTracker.trackMessageClick(CloudLockCabinDetailActivity.this, "particulars");
                            infoText.setVisibility(View.VISIBLE);
                            infoLayout.setVisibility(View.GONE);
                        }

                    });
                    return simplePagerTitleView;
                }

                @Override
                public IPagerIndicator getIndicator(Context context) {
                    LinePagerIndicator indicator = new LinePagerIndicator(context);
                    // The line is 18dp wide and 2dp tall and gets a 7dp top padding; the left
                    // padding is set to 0 while the right and bottom padding are kept.
                    indicator.setMode(2);
                    indicator.setColors(ContextCompat.getColor(CloudLockCabinDetailActivity.this, R.color.color_5786D2));
                    indicator.setLineWidth(ScreenUtils.dpToPx(18.0F));
                    indicator.setLineHeight(ScreenUtils.dpToPx(2.0F));
                    indicator.setPadding(0, ScreenUtils.dpToPx(7.0F), indicator.getPaddingRight(), indicator.getPaddingBottom());
                    return indicator;
                }
            });
        }
        commonNavigator.setSmoothScroll(true);
        magicIndicator.setNavigator(commonNavigator);
        // The helper is created after setNavigator, so it drives the navigator that is now
        // attached to the indicator.
        indicatorHelper = new FragmentContainerHelper(magicIndicator);
    }

    /**
     * Passes the login button and this activity to ViewClicks.throttleClicks; call(View) then
     * routes on that button's id. The question icon opens a one-button tips dialog that only
     * dismisses.
     */
    @Override
    protected void initData() {
        ViewClicks.throttleClicks(this, loginButton);
        questionIcon.setOnClickListener(v -> {
            LockRewardTracker.trackMessageClick(CloudLockCabinDetailActivity.this, "explain_icon");
            DialogUtils.showOneButtonDialog(CloudLockCabinDetailActivity.this, "", getResources().getString(R.string.cloud_lock_order_detail_autolock_tips), getResources().getString(R.string.address_delete_confirm), (dialog, which) -> dialog.dismiss());
        });
        countDownLayout.setCountDownCallback(new CountDownCallback() {

            @Override
            public void onTick(int type, long totalTime, long[] time) {
            }

            @Override
            public void onFinish(int type) {
                ((CloudLockDetailPresenter) getPresenter()).loadActivityFromIntent();
            }
        });
    }

    /**
     * Shows the existing amount dialog again with a new bundle that holds the current cabinBean.
     * Only the bean is put in this bundle. It is called from the API-error path of the lock
     * request.
     */
    public void reshowAmountDialog() {
        if (dialogFragment != null) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("LockCabinBean", cabinBean);
            dialogFragment.setArguments(mBundle);
            dialogFragment.show(getFragmentManager(), "cloudLockDialogFragment");
        }
    }

    /**
     * Runs on every return to the screen, for example after the login screen opened by call(View).
     * The label is the join text when logged in and the login text otherwise. The ended check
     * comes second, so an ended offer keeps the button hidden whatever the login state. Visibility
     * set by the full-offer branch of showActivity is not changed here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AccountHelper.getInstance().isLogin()) {
            loginButton.setText(getResources().getString(R.string.cloud_lock_cabin_detail_join));
        } else {
            loginButton.setText(getResources().getString(R.string.login_button));
        }
        if (isEnded) {
            loginButton.setVisibility(View.GONE);
        }
    }

    protected CloudLockDetailPresenter newPresenter() {
        return new CloudLockDetailPresenter();
    }

    protected CloudLockDetailPresenter.CloudLockDetailView getViewContract() {
        return this;
    }

    /**
     * Renders one offer and stores it. Each text block is set only when its string is non-empty,
     * so empty fields keep their previous or layout text.
     */
    @Override
    public void showActivity(CloudLockCabinBean cabinBean) {
        this.cabinBean = cabinBean;
        if (!TextUtils.isEmpty(cabinBean.getName())) {
            title.setText(cabinBean.getName());
        }
        if (!TextUtils.isEmpty(cabinBean.getDescribe())) {
            descView.setText(cabinBean.getDescribe());
        }
        if (!TextUtils.isEmpty(cabinBean.getIcon())) {
            Picasso.with(this).load(cabinBean.getIcon()).into(imageView);
        }
        if (!TextUtils.isEmpty(cabinBean.getTag())) {
            // The tag picks the badge text, color and icon: "pos-mining" gives the theme color and
            // the blue icon, and "lock-revenue" gives orange. Any other tag leaves the badge as it
            // is.
            if (cabinBean.getTag().equals("pos-mining")) {
                detailTypeView.setText(getResources().getString(R.string.cloud_lock_cabin_activity_type_pos));
                detailTypeView.setBackgroundColor(getResources().getColor(R.color.baseColorMajorTheme100));
                typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.cloud_icon_blue));
            } else {
                if (cabinBean.getTag().equals("lock-revenue")) {
                    detailTypeView.setText(getResources().getString(R.string.cloud_lock_cabin_activity_type_lock));
                    detailTypeView.setBackgroundColor(getResources().getColor(R.color.baseColorOrange));
                    typeIcon.setImageDrawable(getResources().getDrawable(R.drawable.cloud_icon_orange));
                }
            }
        }
        if (!TextUtils.isEmpty(cabinBean.getType())) {
            // "manual-auto-unlock" shows a fixed label and "auto-unlock" shows the lock days, so
            // 30 days fills the day string with "30". Other types leave the text unchanged.
            if (cabinBean.getType().equals("manual-auto-unlock")) {
                itemTypeText.setText(getResources().getString(R.string.cloud_lock_cabin_item_type_manual_auto));
            } else if ("auto-unlock".equals(cabinBean.getType())) {
                itemTypeText.setText(getResources().getString(R.string.cloud_lock_cabin_item_day, cabinBean.getLockDays() + ""));
            }
        }

        if (!TextUtils.isEmpty(cabinBean.getMinRate()) && !TextUtils.isEmpty(cabinBean.getMaxRate())) {
            if (cabinBean.getMinRate().equals(cabinBean.getMaxRate())) {
                // Example: a rate of "0.0525" becomes 5.25 and shows as "5.25%". Rates with more
                // decimal places are cut to two places.
                String singleRate = new BigDecimal(cabinBean.getMinRate()).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                rateText.setText(singleRate);
                hasSingleRate = true;
            } else {
                // Range form: "0.03" and "0.08" give "3.00%~8.00%". hasSingleRate is left as it
                // was.
                String minRate = new BigDecimal(cabinBean.getMinRate()).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                String maxRate = new BigDecimal(cabinBean.getMaxRate()).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                rateText.setText(minRate + "~" + maxRate);
            }
        }

        if (!TextUtils.isEmpty(cabinBean.getMinPerUser())) {
            String minLimit = NumberUtils.formatFixed(cabinBean.getMinPerUser(), true);
            // The per-user minimum, then the currency upper-cased with Locale.US so the casing
            // does not depend on the device locale, then a suffix string.
            minText.setText(minLimit + cabinBean.getCurrency().toUpperCase(Locale.US) + getResources().getString(R.string.cloud_lock_cabin_item_type_manual_min));
        }


        if (!TextUtils.isEmpty(cabinBean.getLeftover()) && !TextUtils.isEmpty(cabinBean.getTotalLimit())) {
            // total is the amount already taken, totalLimit minus leftover. A limit of 1000 with
            // 250 left gives 750.
            BigDecimal total = new BigDecimal(cabinBean.getTotalLimit()).subtract(new BigDecimal(cabinBean.getLeftover()));
            // compareTo treats "0" and "0.00" alike, so any zero leftover counts as full. The full
            // text then replaces the numbers, and the button is hidden for logged-in users and
            // shown for logged-out ones.
            if (new BigDecimal(cabinBean.getLeftover()).compareTo(BigDecimal.ZERO) == 0) {
                progressValueText.setText(getResources().getString(R.string.cloud_lock_order_item_full));
                if (AccountHelper.getInstance().isLogin()) {
                    loginButton.setVisibility(View.GONE);
                } else {
                    loginButton.setVisibility(View.VISIBLE);
                }
            } else {
                String max = NumberUtils.formatFixed(cabinBean.getTotalLimit(), true);
                // When nothing is taken yet, the row shows plain "0/max". Otherwise the taken part
                // is wrapped in a font tag and parsed with Html.fromHtml so it shows in color,
                // e.g. "750/1000" plus the currency.
                if (total.compareTo(BigDecimal.ZERO) == 0) {
                    progressValueText.setText("0" + "/" + max + cabinBean.getCurrency().toUpperCase(Locale.US));
                } else {
                    String num = NumberUtils.formatFixed(total.toPlainString(), true);
                    String count = "<font color=\"#FE760D\">" + num + "</font>";
                    progressValueText.setText(Html.fromHtml(count + "/" + max + cabinBean.getCurrency().toUpperCase(Locale.US)));
                }
            }

            // The ratio is rounded half-up to two places before scaling, so progress moves in
            // whole percent: 750/1000 is 0.75 and gives 75, and 1/3 is 0.33 and gives 33. A full
            // offer gives 100. A zero total limit makes divide throw ArithmeticException.
            BigDecimal progressBigDecimal = total.divide(new BigDecimal(cabinBean.getTotalLimit()), 2, BigDecimal.ROUND_HALF_UP);
            progressBigDecimal = progressBigDecimal.multiply(new BigDecimal("100"));

            // Zero is not passed to setProgress, so the bar keeps the progress it already had. The
            // max of 100 matches the percentage scale.
            if (progressBigDecimal.intValue() != 0) {
                progressBar.setProgress(progressBigDecimal.intValue());
            }
            progressBar.setMax(100);
        }


        // Runs only with a non-negative system time and positive start and end times; otherwise
        // the title and countdown keep their current state. A system time of 1000 with a start of
        // 5000 counts down 4000, in the same unit, with type 1. A system time exactly equal to the
        // start time matches none of the three branches.
        if (cabinBean.getSystemTime() >= 0 && cabinBean.getSubscribeStartTime() > 0 && cabinBean.getSubscribeEndTime() > 0) {
            if (cabinBean.getSystemTime() < cabinBean.getSubscribeStartTime()) {
                //显示距开始的时间
                countTitle.setText(getResources().getString(R.string.cloud_lock_cabin_detail_start));
                countDownLayout.setValid(true);
                PrimeCountDownManager.getInstance().startCountDown(1, cabinBean.getSubscribeStartTime() - cabinBean.getSystemTime());
            } else if (cabinBean.getSystemTime() > cabinBean.getSubscribeStartTime() && cabinBean.getSystemTime() < cabinBean.getSubscribeEndTime()) {
                //显示距结束的时间
                countTitle.setText(getResources().getString(R.string.cloud_lock_cabin_detail_end));
                countDownLayout.setValid(true);
                PrimeCountDownManager.getInstance().startCountDown(2, cabinBean.getSubscribeEndTime() - cabinBean.getSystemTime());
            } else if (cabinBean.getSystemTime() >= cabinBean.getSubscribeEndTime()) {
                countTitle.setText(getResources().getString(R.string.cloud_lock_cabin_detail_ended));
                countDownLayout.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                // The ended state hides the countdown, the button and the progress rows. isEnded
                // keeps the button hidden in later onResume calls.
                isEnded = true;
                progressValueText.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }

        // These dates are formatted whatever the time value is, unlike the revenue rows below,
        // which hide on zero.
        startTimeText.setText(DateUtils.formatDate(cabinBean.getSubscribeStartTime()));
        endTimeText.setText(DateUtils.formatDate(cabinBean.getSubscribeEndTime()));

        // The per-user min and max are formatted again here without an emptiness check. The row
        // reads "min/max" followed by the upper-cased currency.
        String minLimit = NumberUtils.formatFixed(cabinBean.getMinPerUser(), true);

        String maxLimit = NumberUtils.formatFixed(cabinBean.getMaxPerUser(), true);

        userLimitText.setText(minLimit + "/" + maxLimit + cabinBean.getCurrency().toUpperCase(Locale.US));
        returnCurrencyText.setText(cabinBean.getReturnCurrency().toUpperCase(Locale.US));

        // A revenue time of zero hides its whole row instead of showing a formatted date.
        if (cabinBean.getRevenueStartTime() == 0) {
            revenueStartLayout.setVisibility(View.GONE);
        } else {
            revenueStartTimeText.setText(DateUtils.formatDate(cabinBean.getRevenueStartTime()));
        }

        if (cabinBean.getRevenueEndTime() == 0) {
            revenueEndLayout.setVisibility(View.GONE);
        } else {
            revenueEndTimeText.setText(DateUtils.formatDate(cabinBean.getRevenueEndTime()));
        }

        autoLockTimeText.setText(DateUtils.formatDate(cabinBean.getExpirationTime()));

    }

    /**
     * Fills the description tab. Html.fromHtml parses the markup and String.valueOf turns the
     * result into plain text, so the tags are gone and no styling is kept. Empty content leaves
     * the text unchanged.
     */
    @Override
    public void showDetail(CloudLockCabinDetail cloudLockCabinDetail) {
        if (!TextUtils.isEmpty(cloudLockCabinDetail.getContent())) {
            infoText.setText(String.valueOf(Html.fromHtml(cloudLockCabinDetail.getContent())));
        }
    }

    /**
     * Only stores the rate. It is read when the join button creates the amount dialog, so a later
     * call does not reach a dialog that is already open.
     */
    @Override
    public void showRatio(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }


    /**
     * Click entry point registered through throttleClicks; only the login button id is handled.
     * Logged-out users are sent to login. Logged-in users get a new amount dialog carrying the
     * bean and the exchange rate, and its confirm listener builds the confirmation dialog.
     */
    @Override
    public void call(View view) {
        switch (view.getId()) {
            case R.id.cloud_lock_cabin_detail_login_btn:
                LockRewardTracker.trackMessageClick(CloudLockCabinDetailActivity.this, "join");
                if (AccountHelper.getInstance().isLogin()) {
                    dialogFragment = new CloudLockDialogFragment();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("LockCabinBean", cabinBean);
                    mBundle.putDouble("ExchangeRate", exchangeRate);
                    dialogFragment.setArguments(mBundle);
                    dialogFragment.show(getFragmentManager(), "cloudLockDialogFragment");
                    // Set right after show(). It receives the entered amount and a day-revenue
                    // string from the amount dialog.
                    dialogFragment.setConfirmListener((amount, dayRevenue) -> {
                        String dialogTitle = getResources().getString(R.string.cloud_lock_dialog_title, cabinBean.getCurrency().toUpperCase(Locale.US));
                        // Only "auto-unlock" gets a subtitle; every other type gets an empty
                        // string.
                        String dialogSubTitle = cabinBean.getType().equals("auto-unlock") ? getResources().getString(R.string.cloud_lock_dialog_sub_title) : "";
                        List<DialogMessageItem> messageItems = new ArrayList<>();
                        // The amount and the currency string are joined as they are, without
                        // formatting or upper-casing, e.g. "100" followed directly by the
                        // currency.
                        DialogMessageItem lockAmount = new DialogMessageItem(getResources().getString(R.string.cloud_lock_dialog_amount), amount + cabinBean.getCurrency());
                        messageItems.add(lockAmount);
                        if ("manual-auto-unlock".equals(cabinBean.getType())) {
                            itemTypeText.setText(getResources().getString(R.string.cloud_lock_cabin_item_type_manual_auto));
                            DialogMessageItem itemTime = new DialogMessageItem(getResources().getString(R.string.cloud_lock_order_locking_time), getResources().getString(R.string.cloud_lock_cabin_item_type_manual_auto));
                            messageItems.add(itemTime);
                        } else if ("auto-unlock".equals(cabinBean.getType())) {
                            DialogMessageItem itemTime = new DialogMessageItem(getResources().getString(R.string.cloud_lock_order_locking_time),
                                    getResources().getString(R.string.cloud_lock_cabin_item_day, cabinBean.getLockDays() + ""));
                            messageItems.add(itemTime);
                        }
                        // Copies rateText as showActivity left it, so the row shows either the
                        // single rate or the min~max range.
                        DialogMessageItem itemRate = new DialogMessageItem(getResources().getString(R.string.cloud_lock_cabin_item_rate_text), rateText.getText().toString());
                        messageItems.add(itemRate);

                        // The day-revenue row appears only when hasSingleRate was set by
                        // showActivity.
                        if (hasSingleRate) {
                            DialogMessageItem itemRevenue = new DialogMessageItem(getResources().getString(R.string.cloud_lock_dialog_fragment_day_revenue), dayRevenue);
                            messageItems.add(itemRevenue);
                        }

                        // The first listener cancels and only dismisses; the second sends the lock
                        // request.
                        CloudLockDialog.showLockDialog(CloudLockCabinDetailActivity.this, dialogTitle, dialogSubTitle, messageItems,
                                (dialog, whichButton) -> {
                                    LockRewardTracker.trackMessageClick(CloudLockCabinDetailActivity.this, "confirm_cancel");
                                    dialog.dismiss();
                                }, (dialog, whichButton) -> {
                                    LockRewardTracker.trackMessageClick(CloudLockCabinDetailActivity.this, "confirm_secondary");
                                    // Sends the currency, the activity id and the amount parsed
                                    // with new BigDecimal; a non-numeric amount string makes that
                                    // constructor throw. The result is bound to this view through
                                    // getViewContract.
                                    CloudLockRepository.getInstance()
                                            .lockFunds(cabinBean.getCurrency(), cabinBean.getActivityId(), new BigDecimal(amount))
                                            .compose(RxTransformers.<Long>applyIoToMainWithLifecycle(getViewContract()))
                                            .subscribe(CallbackSubscriber.<Long>create(v -> {
                                                        // Only a positive result shows the success toast and
                                                        // calls loadActivityFromIntent, but the dialog
                                                        // closes for any result, including zero or negative.
                                                        // On an API error the message is shown and the
                                                        // amount dialog reopens; neither error path
                                                        // dismisses this dialog.
                                                        if (v > 0) {
                                                            ToastUtils.showCustomShort(getResources().getString(R.string.cloud_lock_order_lock_success));
                                                            ((CloudLockDetailPresenter) getPresenter()).loadActivityFromIntent();
                                                        }
                                                        dialog.dismiss();
                                                    }, apiError -> {
                                                        ToastUtils.showCustomShort(apiError.getErrMsg());
                                                        reshowAmountDialog();
                                                    }, throwable -> ToastUtils.showCustomShort(throwable.getMessage())
                                            ));
                                });
                    });
                } else {
                    LockRewardTracker.trackMessageClick(CloudLockCabinDetailActivity.this, "log_in");
                    // Opens login with a JumpTarget built from two nulls; onResume updates the
                    // button text when the user comes back.
                    LoginNavigator.getInstance().routeLogin(this, new JumpTarget(null, null));
                }
                break;
            default:
                break;
        }
    }
}
