/*
 * Shows a buyer's OTC order detail screen and acts as the view for OtcOrderBuyDetailPresenter. The
 * presenter pushes data in through showOrderDetail, showUnreadCount, showOrderPhone,
 * showSecurityInfo and the loading callbacks, and the activity calls back into it to refresh, mark
 * paid, cancel, complain, fetch phone data and transfer coins. renderOrderDetail picks one of four
 * card layouts from the order status and inflates it into cardContainer only when the layout
 * changes. It then re-runs initViews and initData so the new card's widgets are found and wired
 * before any text is written. Fields such as selectedBank, payState, orderStatus and the
 * first-time flags carry state between successive pushes of the same order. A one-second RxJava
 * countdown tracks the payment deadline in status 0 and asks the presenter to reload once it
 * reaches zero or is already past.
 */
package com.renbetec.otc.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.ui.SecurityLinkActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.constants.TradeTypeChecks;
import com.renbetec.login.usercenter.data.source.bean.UserSecurityInfoData;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.otc.helper.OtcAmountUtils;
import com.renbetec.otc.bean.AdsFilterCollection;
import com.renbetec.otc.bean.AdsFilterItem;
import com.renbetec.otc.bean.BankInfoBean;
import com.renbetec.otc.bean.OrderPhone;
import com.renbetec.otc.bean.OtcAppealBean;
import com.renbetec.otc.bean.OtcOrderBean;
import com.renbetec.otc.bean.OtcOrderDetailInfo;
import com.renbetec.otc.bean.OtcOrderFee;
import com.renbetec.otc.bean.OtherInfoBean;
import com.renbetec.otc.persenter.OtcOrderBuyDetailPresenter;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.utils.OtcGuideShowcase;
import com.renbetec.utils.StringUtils;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.FeatureFlags;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * OTC 可用交易中買家訂單詳情
 */
public class OtcOrderBuyDetailActivity extends BaseActivity
        implements View.OnClickListener, OtcOrderBuyDetailPresenter.BuyDetailView {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TextView statusTitleTv;
    /**
     * Package-visible view fields like this one mostly live inside the inflated status card, so
     * they are looked up again by initViews after every card inflation in renderOrderDetail.
     */
    TextView merchantNicknameTv;
    TextView coinTypeTv;
    TextView payTimeTv;
    TextView orderNumTv;
    ImageView merchantIconIv;
    private TextView statusTv;
    private TextView headInfoTv;
    private ImageView msgIconIv;
    private QBadgeView badgeView;
    private LinearLayout cardContainer;
    private View bottomLayout;
    private TextView normalMerchantTv;
    ImageView normalMerchantLevelIv;
    private LinearLayout merchantLayout;
    private LinearLayout riskLayout;
    private LoadingLayout loadingLayout;
    private View msgLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private CoordinatorLayout rootLayout;
    private NestedScrollView scrollView;
    /**
     * Behavior read once from the app bar's layout params in initViews; renderOrderDetail fetches
     * the behavior again itself when it resets the collapse offset.
     */
    private CoordinatorLayout.Behavior appBarBehavior;
    private TableRow tabRow1;
    private TableRow tabRow2;
    private TableRow tabRow3;
    private TextView tabText1;
    private TextView tabText2;
    private TextView tabText3;
    /**
     * Stays null until the presenter calls showSecurityInfo; the call button treats null the same
     * as an unbound phone and offers the bind-phone dialog.
     */
    private UserSecurityInfoData userSecurityInfo;
    private RelativeLayout callLayout;
    private ImageView mobileIconIv;
    private TextView mobileTv;
    /**
     * Holds the masked call number; filled by showOrderPhone (non-null only) or showBoundPhone
     * (any value). The call button needs its secretNo to be non-empty.
     */
    private OrderPhone orderPhone;
    /**
     * Starts at 0, so the first render always inflates a card; afterwards it is compared with the
     * layout chosen for the status so the card is rebuilt only on a change.
     */
    private int currentLayoutId;
    /**
     * Latest detail passed to showOrderDetail; null until the first push, which is why most click
     * handlers check it first.
     */
    private OtcOrderDetailInfo orderDetailInfo;
    /**
     * Local payment countdown started by startCountDown; it is cancelled when restarted, when
     * payment is confirmed, and in onDestroy.
     */
    private Subscription countDownSubscription;
    /**
     * Both stay -1 until the first render. orderStatus is read by back navigation and
     * showFinishedInfo; lastStatus lets renderOrderDetail reset the scroll only when the status
     * really changed.
     */
    private int orderStatus = -1;
    private int lastStatus = -1;
    /**
     * Bottom sheet added by showCallPhoneMenu and dismissed in showBoundPhone; the same instance
     * is reused for the activity's lifetime.
     */
    private CallPhoneBottomMenuFragment callPhoneMenu = new CallPhoneBottomMenuFragment();
    /**
     * One-shot guards: firstPaying limits startCountDown to the first status-0 render, and
     * firstPayed limits loadOrderPhone to the first status-1 render.
     */
    private boolean firstPaying = true;
    private boolean firstPayed = true;
    /**
     * Kept in step with menuItems by loadBankMenu. It only holds accounts whose type matched a
     * known pay method, so it can be empty while the order's bank list is not.
     */
    private List<BankInfoBean> bankInfoList = new ArrayList<>();
    /**
     * Account currently shown in the payment panel. It must be set before showPayMethodName runs,
     * because showBankFields reads its type for every non-QR method.
     */
    BankInfoBean selectedBank = null;
    /**
     * Set to IS_TRANSFER_COIN on a status-1 render and cleared only by onTransferSuccess. This
     * lets a later status-3 render offer the transfer, while an order first seen at status 3 does
     * not.
     */
    private int payState = PAY_STATE_NO_TRANSFER_COIN;
    TextView payingSinglePriceTv;
    TextView payingMoneyTv;
    TextView businessCountTv;
    TextView changeTypeTv;
    ImageView payMethodIconIv;
    RelativeLayout bankInfoLayout;
    TextView bankNameTv;
    TextView bankAddressTv;
    TextView receiverTv;
    RelativeLayout bankNumLayout;
    TextView bankNumTv;
    TextView bankTypeTv;
    RelativeLayout qrCodeLayout;
    ImageView qrCodeIv;
    TextView referenceNumTv;
    TextView referenceTv;
    Button cancelButton;
    LinearLayout payedLayout;
    TextView payMethodTv;
    RelativeLayout feeLayout;
    TextView feeTv;
    TextView countDownTv;
    TextView payedAppealTv;
    LinearLayout finishTransferLayout;
    TextView transferTv;
    TextView businessAllTv;
    TextView appealNumTv;
    TextView appealCancelTv;
    private static final int PAY_STATE_IS_TRANSFER_COIN = 1;
    private static final int PAY_STATE_NO_TRANSFER_COIN = 0;
    private BottomMenuFragment menuFragment = new BottomMenuFragment();
    private List<MenuItem> menuItems = new ArrayList<>();
    /**
     * Finds the account whose menu label contains the tapped text (labels are built as
     * payName(number) in loadBankMenu) and redraws the panel with it. If nothing matches, the
     * previous selectedBank stays and is shown again.
     */
    private MenuItemOnClickListener menuClickListener = new MenuItemOnClickListener() {
        @Override
        public void onClickMenuItem(View v, MenuItem menuItem, int position) {
            String menuItemText = menuItem.getText();
            if (!bankInfoList.isEmpty()) {
                for (BankInfoBean info : bankInfoList) {
                    if (info.getShowMemuName().contains(menuItemText)) {
                        selectedBank = info;
                        break;
                    }
                }
                if (selectedBank != null) {
                    showBankInfo(selectedBank);
                }
            }
            // The sheet is dismissed whether or not a matching account was found, including when
            // bankInfoList is empty.
            menuFragment.dismiss();
        }
    };
    RelativeLayout impsBankLayout;
    TextView impsBankNameTv;

    @Override
    protected ActivityPresenter createPresenter() {
        // Goes through the protected newPresenter so a subclass can supply a different presenter;
        // getPresenterView plays the same role for the view.
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    /**
     * Redraws the payment panel for an account picked from the bottom menu. It repeats the
     * first-account steps of showBankInfoForPaying: row visibility, icon, labels, number and
     * optional address.
     */
    private void showBankInfo(BankInfoBean bankInfo) {

        int bankType = bankInfo.getBankType();
        ImageLoaderHelper
                .getInstance()
                .display(payMethodIconIv, bankInfo.getPayIconUrl());
        // Sets row visibility and the account label; showBankFields inside reads selectedBank,
        // which the menu listener assigns just before calling this method.
        showPayMethodName(bankType);

        payMethodTv.setText(bankInfo.getPayName());
        receiverTv.setText(bankInfo.getUserName());
        showBankNumber(bankInfo);
        bankNameTv.setText(bankInfo.getBankName());
        // The bank name goes into both the normal and the IMPS row, because showBankFields leaves
        // at most one of those two layouts visible.
        impsBankNameTv.setText(bankInfo.getBankName());
        String bankAddress = bankInfo.getBankAddress();
        if (!TextUtils.isEmpty(bankAddress)) {
            bankAddressTv.setText(bankAddress);
            bankAddressTv.setVisibility(View.VISIBLE);
        } else {
            bankAddressTv.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the account number in the form the type needs. Type-one accounts get a formatted card
     * number and a copy icon on the receiver name. Other types get the raw number, no icon, and,
     * for QR-based types, an enabled or disabled QR image depending on whether a QR code is
     * present.
     */
    private void showBankNumber(BankInfoBean bankInfo) {

        if (TradeTypeChecks.isTypeOne(bankInfo.getBankType())) {
            bankNumTv.setText(StringUtils.formatBankCardNumber(bankInfo.getBankNumber()));
            Drawable dr = getResources().getDrawable(R.drawable.otc_order_copy);
            // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
            // drawable's minimum size first.
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            receiverTv.setCompoundDrawablePadding(ScreenUtils.dpToPx(3.0F));
            receiverTv.setCompoundDrawables(null, null, dr, null);
        } else {
            bankNumTv.setText(bankInfo.getBankNumber());
            // Clears any copy icon left by an earlier type-one account, since the same views are
            // reused when the user switches accounts.
            receiverTv.setCompoundDrawables(null, null, null, null);
            if (TradeTypeChecks.isTypeTwo(bankInfo.getBankType())
                    || TradeTypeChecks.isTypeThree(bankInfo.getBankType())
                    || TradeTypeChecks.isTypeEight(bankInfo.getBankType())
                    || TradeTypeChecks.isTypeTwelve(bankInfo.getBankType())) {
                if (!TextUtils.isEmpty(bankInfo.getQrCode())) {
                    qrCodeIv.setImageResource(R.drawable.otc_order_erweima);
                } else {
                    qrCodeIv.setImageResource(R.drawable.otc_order_erweima_forbiden);
                }
            }

        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_order_buy_detail;
    }

    @Override
    protected boolean isNightModeEnabled() {
        // Returning true lets the base activity apply night-mode handling to this screen.
        return true;
    }

    @Override
    protected void initViews() {

        setStatusBarColor(getResources().getColor(R.color.otc_order_detail_window_bg_color));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        statusTitleTv = (TextView) findViewById(R.id.otc_order_status_title_tv);
        statusTv = (TextView) findViewById(R.id.otc_order_status_tv);
        msgLayout = findViewById(R.id.otc_order_msg_rl);
        msgIconIv = (ImageView) findViewById(R.id.otc_order_detail_msg_iv);
        headInfoTv = (TextView) findViewById(R.id.otc_order_head_info_tv);
        cardContainer = (LinearLayout) findViewById(R.id.otc_order_buy_card_inflate);
        bottomLayout = findViewById(R.id.otc_order_buy_bottom_layout);
        // The toolbar gets an empty title; the visible title is statusTitleTv, which the offset
        // listener in initData shows or hides.
        setupToolbar(toolbar, "", true);
        merchantLayout = (LinearLayout) findViewById(R.id.merchant_layout);
        merchantLayout.setOnClickListener(this);
        normalMerchantTv = (TextView) findViewById(R.id.normal_merchant);
        normalMerchantTv.setTextColor(getResources().getColor(R.color.white));
        normalMerchantLevelIv = (ImageView) findViewById(R.id.normal_merchantLevel);
        riskLayout = (LinearLayout) findViewById(R.id.risk_layout);
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The behavior is read from CoordinatorLayout params, because AppBarLayout offsets are
        // driven by its attached behavior.
        appBarBehavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        rootLayout = (CoordinatorLayout) findViewById(R.id.cl_root);
        scrollView = (NestedScrollView) findViewById(R.id.otc_order_buy_nesscroll);
        tabRow1 = (TableRow) findViewById(R.id.otc_order_tabrow1);
        tabRow2 = (TableRow) findViewById(R.id.otc_order_tabrow2);
        tabRow3 = (TableRow) findViewById(R.id.otc_order_tabrow3);
        tabText1 = (TextView) findViewById(R.id.otc_order_tabtext1);
        tabText2 = (TextView) findViewById(R.id.otc_order_tabtext2);
        tabText3 = (TextView) findViewById(R.id.otc_order_tabtext3);
        callLayout = (RelativeLayout) findViewById(R.id.otc_order_call_rl);
        mobileIconIv = (ImageView) findViewById(R.id.otc_order_detail_mobile_iv);
        mobileTv = (TextView) findViewById(R.id.otc_order_detail_mobile_tv);
        callLayout.setOnClickListener(this);

        // From here on the ids belong to the status card layouts; any id missing from the current
        // card yields null, hence the null checks in initData.
        payingSinglePriceTv = (TextView) findViewById(R.id.otc_order_paynging_single_price_tv);
        payingMoneyTv = (TextView) findViewById(R.id.otc_order_paying_money_tv);
        businessCountTv = (TextView) findViewById(R.id.otc_order_paying_business_count_tv);
        payMethodIconIv = (ImageView) findViewById(R.id.pay_method_icon_iv);
        changeTypeTv = (TextView) findViewById(R.id.otc_paying_changetype);
        bankInfoLayout = (RelativeLayout) findViewById(R.id.otc_order_bankinfo_rl);
        bankNameTv = (TextView) findViewById(R.id.otc_order_bankname);
        payMethodTv = (TextView) findViewById(R.id.otc_order_pay_method_tv);
        bankAddressTv = (TextView) findViewById(R.id.otc_order_bankaddress_tv);
        receiverTv = (TextView) findViewById(R.id.otc_order_receiver_tv);
        bankNumLayout = (RelativeLayout) findViewById(R.id.otc_order_banknum_rl);
        bankNumTv = (TextView) findViewById(R.id.otc_order_banknum_tv);
        bankTypeTv = (TextView) findViewById(R.id.otc_order_banktype);
        qrCodeLayout = (RelativeLayout) findViewById(R.id.otc_order_qrcode_rl);
        qrCodeIv = (ImageView) findViewById(R.id.otc_order_detail_qrcode_iv);
        referenceNumTv = (TextView) findViewById(R.id.otc_order_referencenum_tv);
        referenceTv = (TextView) findViewById(R.id.otc_order_reference_tv);
        cancelButton = (Button) findViewById(R.id.pay_cancel);
        payedLayout = (LinearLayout) findViewById(R.id.otc_order_payed);
        countDownTv = (TextView) findViewById(R.id.pay_count_down);
        feeLayout = (RelativeLayout) findViewById(R.id.otc_order_fee_rl);
        feeTv = (TextView) findViewById(R.id.otc_order_fee_tv);
        coinTypeTv = (TextView) findViewById(R.id.otc_order_detail_payed_cointype);
        merchantNicknameTv = (TextView) findViewById(R.id.otc_order_merchant_nickname_tv);
        merchantIconIv = (ImageView) findViewById(R.id.otc_order_merchant_icon_iv);
        payTimeTv = (TextView) findViewById(R.id.otc_order_pay_time);
        orderNumTv = (TextView) findViewById(R.id.otc_order_num_tv);

        payedAppealTv = (TextView) findViewById(R.id.otc_order_payed_appeal_tv);
        finishTransferLayout = (LinearLayout) findViewById(R.id.otc_order_finish_transfer_ll);
        transferTv = (TextView) findViewById(R.id.otc_oder_transfer_tv);
        businessAllTv = (TextView) findViewById(R.id.otc_order_business_all_tv);
        appealNumTv = (TextView) findViewById(R.id.otc_order_appeal_num_tv);
        appealCancelTv = (TextView) findViewById(R.id.otc_order_appeal_cancel_tv);
        impsBankLayout = (RelativeLayout) findViewById(R.id.otc_order_imps_bank_rl);
        impsBankNameTv = (TextView) findViewById(R.id.otc_order_imps_bankname);
        gIOignoreView(rootLayout);
    }

    private void logEvent(String contact) {
        // Sends a click-tracking event for this screen with the given action name, such as
        // "contact" or "copy_order_number".
        OtcTracker.trackOrderDetailClick(this, contact);
    }

    @Override
    protected void initData() {
        if (msgLayout != null) {
            // Opens chat with the whole detail object as the "otcOrder" extra; merchantLevel is
            // added only when other info exists. The click is logged even when no chat opens.
            msgLayout.setOnClickListener(v -> {
                if (orderDetailInfo != null) {
                    if (orderDetailInfo.getOtcOrder() != null){
                        OtcOrderBean order = orderDetailInfo.getOtcOrder();
                        Intent intent = new Intent();
                        intent.setClass(v.getContext(), OtcChatActivity.class);
                        intent.putExtra("otcOrder", orderDetailInfo);
                        if (orderDetailInfo.getOtherInfo() != null){
                            intent.putExtra("merchantLevel",orderDetailInfo.getOtherInfo().getMerchantLevel());
                        }
                        startActivity(intent);
                    }
                }
                logEvent("contact");
            });
        }

        // Re-centres the collapsed title on the screen after each layout. Example: screen 1080,
        // left 100, width 300 gives centerLeft = 540 - 150 - 100 = 290, so the view moves to
        // 390..690, centred on 540.
        statusTitleTv.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int width = right - left;
            //让标题在屏幕中水平居中
            int centerLeft = (ScreenUtils.getScreenWidth() / 2 - width / 2) - left;
            statusTitleTv.layout(left + centerLeft, top, right + centerLeft, bottom);
        });

        // Shows the collapsed title once the bar has scrolled at least half its range. With a
        // range of 400, an offset of -150 keeps it hidden and -250 shows it; 0 (fully expanded)
        // hides it.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            if (verticalOffset == 0) {
                statusTitleTv.setVisibility(View.GONE);
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() / 2) {
                statusTitleTv.setVisibility(View.VISIBLE);
            } else {
                statusTitleTv.setVisibility(View.GONE);
            }
        });

        if (loadingLayout != null) {
            // The retry button on the error state asks the presenter to refresh; hideLoading is
            // what puts the layout into that error state.
            loadingLayout.setOnRetryClickListener(view -> ((OtcOrderBuyDetailPresenter) getPresenter()).refresh());
        }
        toolbar.setNavigationOnClickListener(v -> {
            // Leaving a status-3 order whose coins have not been transferred asks for confirmation
            // first; the dialog's confirm button finishes the activity.
            if (payState == PAY_STATE_IS_TRANSFER_COIN && orderStatus == 3) {
                showTransferCoinDialog();
            } else {
                finish();
            }
        });

        // Each card view is wired only if the current card layout contains it; all of them route
        // to onClick below.
        if (referenceTv != null) {
            referenceTv.setOnClickListener(this);
        }
        if (qrCodeIv != null) {
            qrCodeIv.setOnClickListener(this);
        }
        if (changeTypeTv != null) {
            changeTypeTv.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (receiverTv != null) {
            receiverTv.setOnClickListener(this);
        }
        if (payedLayout != null) {
            payedLayout.setOnClickListener(this);
        }
        if (bankNumTv != null) {
            bankNumTv.setOnClickListener(this);
        }
        if (payedAppealTv != null) {
            payedAppealTv.setOnClickListener(this);
        }
        if (appealNumTv != null) {
            appealNumTv.setOnClickListener(this);
        }
        if (orderNumTv != null) {
            orderNumTv.setOnClickListener(this);
        }
        if (referenceNumTv != null) {
            referenceNumTv.setOnClickListener(this);
        }
        if (appealCancelTv != null) {
            appealCancelTv.setOnClickListener(this);
        }
        if (impsBankNameTv != null) {
            impsBankNameTv.setOnClickListener(this);
        }
        if (transferTv != null) {
            transferTv.setOnClickListener(this);
        }
    }

    /**
     * Fills the appeal card. The appeal's isCancle flag picks the status and head texts and
     * whether the cancel-appeal link is shown. renderOrderDetail's case 4 then writes statusTv
     * again with the general appeal text.
     */
    private void showAppealInfo(OtcOrderDetailInfo info) {
        if (info != null) {
            OtherInfoBean otherInfo = info.getOtherInfo();
            merchantNicknameTv.setText(otherInfo.getUserName());
            showMerchantLevel(merchantIconIv, otherInfo.getMerchantLevel());
            OtcOrderBean order = info.getOtcOrder();

            //手續費、法幣總數
            showFee(info.getOrderFee(), feeLayout, feeTv);
            // The order amount is turned into a double and shown with the symbol for the order's
            // currency.
            OtcAmountUtils
                    .setFormattedText(businessAllTv,
                            OtcDynamicModel.getCurrencySymbol(order.getCurrency()),
                            order.getAmount().doubleValue());
            // Shows quantity and coin, e.g. quantity 0.5 with coin "ABC" becomes "0.5 ABC".
            businessCountTv.setText(order.getQuantity() + " " + order.getCoinName());
            long gmtCreate = order.getGmtCreate();
            payTimeTv.setText(DateUtils.formatDateTime(gmtCreate));
            orderNumTv.setText(order.getOrderNo());

            OtcAppealBean orderAppeal = info.getOtcAppeal();
            if (orderAppeal != null) {
                if (orderAppeal.isCancle()) {
                    statusTv.setText(getString(R.string.otc_order_detail_payed_appeal));
                    headInfoTv.setText(getString(R.string.otc_order_detail_buyer_appeal_head_info_text));
                    //申诉单号
                    appealNumTv.setText(orderAppeal.getAppealCode());

                    // The cancel-appeal link appears only in the isCancle branch; its click either
                    // cancels directly or confirms first (see onClick).
                    ViewUtils.setVisibleOrGone(appealCancelTv, true);
                } else {
                    statusTv.setText(getString(R.string.otc_order_detail_payed_byappeal));
                    headInfoTv.setText(getString(R.string.otc_order_detail_buyer_appealby_head_info_text));
                    appealNumTv.setText(orderAppeal.getAppealCode());
                    ViewUtils.setVisibleOrGone(appealCancelTv, false);
                }
            }
        }
    }

    /**
     * Shared by statuses 2 and 3. It fills amount, quantity, time, order number and merchant, then
     * shows the transfer link only when coins are pending and the status is 3.
     */
    private void showFinishedInfo(OtcOrderDetailInfo info) {
        if (info != null) {
            OtcOrderBean order = info.getOtcOrder();
            //手續費、法幣总数
            showFee(info.getOrderFee(), feeLayout, feeTv);
            OtcAmountUtils
                    .setFormattedText(payingMoneyTv,
                            OtcDynamicModel.getCurrencySymbol(order.getCurrency()),
                            order.getAmount().doubleValue());
            businessCountTv.setText(order.getQuantity() + " " + order.getCoinName());
            long gmtCreate = order.getGmtCreate();
            payTimeTv.setText(DateUtils.formatDateTime(gmtCreate));
            orderNumTv.setText(order.getOrderNo());

            OtherInfoBean otherInfo = info.getOtherInfo();
            merchantNicknameTv.setText(otherInfo.getUserName());
            showMerchantLevel(merchantIconIv, otherInfo.getMerchantLevel());

            // orderStatus has already been updated at the top of renderOrderDetail, so this test
            // sees the status being rendered.
            if (payState == PAY_STATE_IS_TRANSFER_COIN && orderStatus == 3) {
                transferTv.setVisibility(View.VISIBLE);
            } else {
                transferTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In the paid card the ids are used the other way round from the paying card: payingMoneyTv
     * holds the coin quantity and businessCountTv holds the fiat total.
     */
    private void showPayedInfo(OtcOrderDetailInfo info) {
        if (info != null) {
            OtcOrderBean order = info.getOtcOrder();
            //手續費、法幣总数
            showFee(info.getOrderFee(), feeLayout, feeTv);

            payingMoneyTv.setText(String.valueOf(order.getQuantity()));
            coinTypeTv.setText(order.getCoinName());
            long gmtCreate = order.getGmtCreate();
            payTimeTv.setText(DateUtils.formatDateTime(gmtCreate));
            orderNumTv.setText(order.getOrderNo());

            OtherInfoBean otherInfo = info.getOtherInfo();
            merchantNicknameTv.setText(otherInfo.getUserName());
            showMerchantLevel(merchantIconIv, otherInfo.getMerchantLevel());

            //已付款的法币总数
            OtcAmountUtils
                    .setFormattedText(businessCountTv,
                            OtcDynamicModel.getCurrencySymbol(order.getCurrency()),
                            order.getAmount().doubleValue());
        }
    }

    /**
     * Highlights the menu entry for the account now shown and plain-styles the rest. It matches by
     * selectedBank's label, or by the visible pay-method text when nothing is selected yet.
     */
    private void updateMenuItemStyles(List<MenuItem> menuItemList) {
        if (menuItemList != null) {
            if (selectedBank != null) {
                for (MenuItem menuItem : menuItemList) {
                    if (menuItem.getText().contains(selectedBank.getShowMemuName())) {
                        menuItem.setStyle(MenuItem.MenuItemStyle.STRESS);
                    } else {
                        menuItem.setStyle(MenuItem.MenuItemStyle.COMMON);
                    }
                }
            } else {
                for (MenuItem menuItem : menuItemList) {
                    if (menuItem.getText().contains(payMethodTv.getText().toString())) {
                        menuItem.setStyle(MenuItem.MenuItemStyle.STRESS);
                    } else {
                        menuItem.setStyle(MenuItem.MenuItemStyle.COMMON);
                    }
                }
            }
        }
    }


    protected OtcOrderBuyDetailPresenter newPresenter() {
        return new OtcOrderBuyDetailPresenter();
    }


    protected OtcOrderBuyDetailPresenter.BuyDetailView getPresenterView() {
        return this;
    }

    @Override
    public void showOrderDetail(OtcOrderDetailInfo detailInfo) {
        // A null push is ignored, so the previous detail and screen stay as they are.
        if (detailInfo != null) {
            orderDetailInfo = detailInfo;
            renderOrderDetail(orderDetailInfo);
        }
    }

    @Override
    public void onTransferSuccess() {
        // Hides the transfer link and clears payState, which also makes back navigation finish
        // immediately instead of prompting.
        transferTv.setVisibility(View.GONE);
        payState = PAY_STATE_NO_TRANSFER_COIN;
    }

    @Override
    public void showUnreadCount(int count) {
        // The badge is created and bound to the message icon only once; later calls just change
        // the number.
        if (badgeView == null) {
            badgeView = new QBadgeView(this);
            badgeView.bindTarget(msgLayout);
            //设置位置
            badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
            //设置Badge大小
            badgeView.setBadgeTextSize(8.0F, true);
            //设置坐标偏移量
            badgeView.setGravityOffset(5.0F, 0.0F, true);
            badgeView.setShowShadow(true);
        }
        badgeView.setBadgeNumber(count); //消息个数
        // The badge is hidden for zero or negative counts.
        ViewUtils.setVisibleOrGone(badgeView, count > 0 ? true : false); //显示/隐藏

    }

    @Override
    public void hideLoading() {
        // Despite its name, this switches the loading layout to its error state, whose retry calls
        // the presenter's refresh.
        if (loadingLayout != null) {
            loadingLayout.showError();
        }
    }

    @Override
    public void showLoading() {
        if (loadingLayout != null) {
            loadingLayout.showLoading();
        }
    }

    @Override
    public void showContent() {
        if (loadingLayout != null) {
            loadingLayout.showContent();
        }
    }

    @Override
    public void showSecurityInfo(UserSecurityInfoData securityInfo) {
        // Null pushes are ignored, so the last known security info is kept.
        if (securityInfo != null) {
            userSecurityInfo = securityInfo;
        }
    }

    @Override
    public void onCountdownEnd() {
        mobileIconIv.setImageResource(R.drawable.sel_otc_order_callphone);
        mobileTv.setTextColor(ContextCompat.getColor(this, R.color.otc_order_detail_mobile_click_textcolor));
    }

    @Override
    public void showOrderPhone(OrderPhone phone) {
        if (phone != null) {
            orderPhone = phone;
        }
    }

    @Override
    public void showBoundPhone(OrderPhone phone) {
        // Unlike showOrderPhone, this stores the phone even when null; it dials only when a phone
        // is present.
        callPhoneMenu.dismiss();
        orderPhone = phone;
        if (orderPhone != null) {
            dialPhone(orderPhone.getSecretNo());
        }
    }

    /**
     * true shows a single risk line in the first row; false shows all three rows with three
     * separate tips.
     */
    private void showRiskTips(boolean isTips) {
        if (isTips) {
            tabRow1.setVisibility(View.VISIBLE);
            tabRow2.setVisibility(View.GONE);
            tabRow3.setVisibility(View.GONE);
            tabText1.setText(getString(R.string.otc_risk_tips4));
        } else {
            tabRow1.setVisibility(View.VISIBLE);
            tabRow2.setVisibility(View.VISIBLE);
            tabRow3.setVisibility(View.VISIBLE);
            tabText1.setText(getString(R.string.otc_risk_tips1));
            tabText2.setText(getString(R.string.otc_risk_tips2));
            tabText3.setText(getString(R.string.otc_risk_tips3));
        }
    }


    private void renderOrderDetail(OtcOrderDetailInfo detailInfo) {
        // Renders one pushed detail. It maps the status to a card layout, rebuilds the card if the
        // layout changed, fills the shared header and price, then runs the per-status block.
        // Example: a status-1 push after status 0 swaps in the paid card, resets scrolling, sets
        // payState and starts the presenter's countdown.
        OtcOrderBean order = detailInfo.getOtcOrder();
        int orderStatus = order.getStatus();
        // The local orderStatus shadows the field; the field is updated here so back navigation
        // and showFinishedInfo see the new status.
        this.orderStatus = orderStatus;
        // Statuses outside 0 to 4 leave this at 0 and match no case in the second switch either.
        int mLayoutId = 0;
        switch (orderStatus) {
            case 0:
                mLayoutId = R.layout.layout_otc_order_buyer_paying_card;
                break;
            case 1:
                mLayoutId = R.layout.layout_otc_order_buyer_payed_card;
                break;

            case 2:
            case 3:
                mLayoutId = R.layout.layout_otc_order_buyer_finish_card;
                break;

            case 4:
                mLayoutId = R.layout.layout_otc_order_buyer_appeal_card;
                break;
        }

        // Statuses 2 and 3 share the finish card, so moving between them, or repeated polls of one
        // status, keeps the existing card and only refreshes its text.
        if (mLayoutId != currentLayoutId) {
            AppBarLayout.Behavior behavior =
                    (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
            // Scrolling and app-bar collapse are reset only when the status differs from the last
            // render, e.g. the first render (-1 against 0) resets them.
            if (behavior != null && lastStatus != orderStatus) {
                behavior.setTopAndBottomOffset(0);
                scrollView.scrollTo(0, 0);
            }
            currentLayoutId = mLayoutId;
            cardContainer.removeAllViews();
            // The new card is attached straight away, then initViews and initData rebind the card
            // fields and listeners; without this the setText calls below would hit views from the
            // removed card.
            LayoutInflater.from(this).inflate(currentLayoutId, cardContainer, true);
            initViews();
            initData();
        }

        referenceNumTv.setText(order.getPayCode());
        OtherInfoBean otherInfo = detailInfo.getOtherInfo();
        int merchantLevel = otherInfo.getMerchantLevel();
        String merchantNicknameStr = otherInfo.getUserName();
        normalMerchantTv.setText(merchantNicknameStr);
        // The header merchant uses normalMerchantLevelIv; the card-level merchant icon is set
        // separately by the per-status helpers.
        showMerchantLevel(normalMerchantLevelIv, merchantLevel);
        //单价
        OtcAmountUtils
                .setFormattedText(payingSinglePriceTv,
                        OtcDynamicModel.getCurrencySymbol(order.getCurrency()),
                        order.getPrice().doubleValue());
        switch (orderStatus) {
            case 0:

                showBankInfoForPaying(detailInfo);
                // Status-0 renders repeat, but the payment countdown starts only on the first one;
                // firstPaying becomes false afterwards.
                if (firstPaying) {
                    startCountDown(detailInfo);
                    firstPaying = !firstPaying;
                }
                statusTv.setText(getString(R.string.otc_order_detail_buyer_paying_text));
                statusTv.setTextColor(getResources().getColor(R.color.otc_order_status_textcolor));
                headInfoTv.setText(getString(R.string.otc_order_detail_buyer_paying_head_info_text));
                statusTitleTv.setText(getString(R.string.otc_order_detail_buyer_paying_text));
                statusTitleTv.setTextColor(getResources().getColor(R.color.otc_order_status_textcolor));
                bottomLayout.setVisibility(View.VISIBLE);
                merchantLayout.setVisibility(View.VISIBLE);
                riskLayout.setVisibility(View.VISIBLE);
                showRiskTips(false);
                callLayout.setVisibility(View.GONE);
                break;
            case 1:
                // Marks coins as pending transfer so that a later status-3 render shows the
                // transfer section and back navigation prompts.
                payState = PAY_STATE_IS_TRANSFER_COIN;
                if (firstPayed) {
                    ((OtcOrderBuyDetailPresenter) getPresenter()).loadOrderPhone();
                    // Loads the order phone once; this line simply sets firstPayed to false.
                    firstPayed = firstPayed ? false : true;
                }

                ((OtcOrderBuyDetailPresenter) getPresenter()).startCountdown(detailInfo);
                showPayedInfo(detailInfo);
                statusTv.setText(getString(R.string.otc_order_detail_buyer_payed_text));
                statusTv.setTextColor(getResources().getColor(R.color.otc_order_status_textcolor));
                headInfoTv.setText(getString(R.string.otc_order_detail_buyer_payed_head_info_text));
                statusTitleTv.setText(getString(R.string.otc_order_detail_buyer_payed_text));
                statusTitleTv.setTextColor(getResources().getColor(R.color.otc_order_status_textcolor));
                bottomLayout.setVisibility(View.VISIBLE);
                merchantLayout.setVisibility(View.GONE);
                riskLayout.setVisibility(View.VISIBLE);
                callLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                ((OtcOrderBuyDetailPresenter) getPresenter()).stopDetailPolling();
                showFinishedInfo(detailInfo);
                statusTv.setText(getString(R.string.otc_order_detail_buyer_finish_text));
                statusTv.setTextColor(getResources().getColor(R.color.otc_order_status_textcolor));
                // The head text and transfer section depend on whether this activity saw the order
                // in status 1 without a later successful transfer.
                if (payState == PAY_STATE_IS_TRANSFER_COIN) {
                    headInfoTv.setText(getString(R.string.otc_order_detail_buyer_finish_head_info_text));
                    finishTransferLayout.setVisibility(View.VISIBLE);
                    // Points the guide at the transfer link, which showFinishedInfo just made
                    // visible under the same condition.
                    OtcGuideShowcase.showFourthGuide(this, transferTv);
                } else {
                    headInfoTv.setText(getString(R.string.otc_order_detail_buyer_finish_head_info2_text));
                    finishTransferLayout.setVisibility(View.GONE);
                }
                statusTitleTv.setText(getString(R.string.otc_order_detail_buyer_finish_text));
                statusTitleTv.setTextColor(getResources().getColor(R.color.otc_order_status_textcolor));
                bottomLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.GONE);
                break;

            case 2:
                ((OtcOrderBuyDetailPresenter) getPresenter()).stopDetailPolling();
                finishTransferLayout.setVisibility(View.GONE);
                showFinishedInfo(detailInfo);
                statusTv.setText(getString(R.string.otc_order_detail_buyer_cancle_text));
                statusTv.setTextColor(getResources().getColor(R.color.white));
                headInfoTv.setText(getString(R.string.otc_order_detail_buyer_cancle_head_info_text));
                statusTitleTv.setText(getString(R.string.otc_order_detail_buyer_cancle_text));
                statusTitleTv.setTextColor(getResources().getColor(R.color.white));
                merchantLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                callLayout.setVisibility(View.GONE);
                break;

            // Appeal state: showRiskTips(true) narrows the risk box to the single appeal warning.
            case 4:

                //展示申诉部分的内容
                showAppealInfo(detailInfo);
                statusTv.setText(getString(R.string.otc_order_detail_buyer_appeal_text));
                statusTv.setTextColor(getResources().getColor(R.color.otc_order_status_textcolor));
                statusTitleTv.setText(getString(R.string.otc_order_detail_buyer_appeal_text));
                statusTitleTv.setTextColor(getResources().getColor(R.color.otc_order_status_textcolor));
                bottomLayout.setVisibility(View.VISIBLE);
                merchantLayout.setVisibility(View.GONE);
                riskLayout.setVisibility(View.VISIBLE);
                showRiskTips(true);
                callLayout.setVisibility(View.GONE);
                break;

        }
        // Stored after all rendering so the next push can tell whether the status changed.
        lastStatus = orderStatus;
    }

    /**
     * Fills totals, fee and the payment panel for the paying card, but only when the order has
     * accounts. Once an account is selected, later renders leave the panel as the user last set
     * it; the first render builds the menu and shows the first matched account.
     */
    private void showBankInfoForPaying(OtcOrderDetailInfo detailInfo) {
        List<BankInfoBean> bankList = detailInfo.getBankInfo();
        if (bankList != null && !bankList.isEmpty()) {
            OtcOrderBean order = detailInfo.getOtcOrder();
            //法币总数
            OtcAmountUtils
                    .setFormattedText(payingMoneyTv,
                            OtcDynamicModel.getCurrencySymbol(order.getCurrency()),
                            order.getAmount().doubleValue());
            businessCountTv.setText(order.getQuantity() + " " + order.getCoinName());
            showFee(detailInfo.getOrderFee(), feeLayout, feeTv);

            if (selectedBank != null) {
                BankInfoBean bankInfoBean = selectedBank;
            } else {
                // Rebuilds bankInfoList and the bottom menu from orderDetailInfo; accounts whose
                // type matches no known pay method are left out.
                loadBankMenu();
                if (!FeatureFlags.isEmpty(bankInfoList)) {
                    BankInfoBean bankInfoBean = bankInfoList.get(0);
                    if (bankInfoBean != null) {
                        // selectedBank is assigned before showPayMethodName, because
                        // showBankFields reads its type.
                        selectedBank = bankInfoBean;
                        receiverTv.setText(bankInfoBean.getUserName());

                        int bankType = bankInfoBean.getBankType();
                        ImageLoaderHelper
                                .getInstance()
                                .display(payMethodIconIv, bankInfoBean.getPayIconUrl());
                        showPayMethodName(bankType);
                        payMethodTv.setText(bankInfoBean.getPayName());
                        showBankNumber(bankInfoBean);
                        bankNameTv.setText(bankInfoBean.getBankName());
                        impsBankNameTv.setText(bankInfoBean.getBankName());
                        String bankAddress = bankInfoBean.getBankAddress();
                        if (!TextUtils.isEmpty(bankAddress)) {
                            bankAddressTv.setText(bankAddress);
                            bankAddressTv.setVisibility(View.VISIBLE);
                        } else {
                            bankAddressTv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    private void showFee(OtcOrderFee orderFee, RelativeLayout feeLayout, TextView feeTv) {
        // Shows the fee row only for a positive coin fee, e.g. "0.001" shows "0.001 " plus the fee
        // name and "0" hides the row. A null or empty fee leaves the row as it was, and a
        // non-numeric string makes the BigDecimal constructor throw NumberFormatException.
        if (orderFee != null) {
            String fee = orderFee.getCoinFee();
            if (!TextUtils.isEmpty(fee)) {
                BigDecimal bigDecimal = new BigDecimal(fee);
                if (bigDecimal.compareTo(BigDecimal.ZERO) > 0) {
                    feeLayout.setVisibility(View.VISIBLE);
                    feeTv.setText(fee + " " + orderFee.getCoinFeeName());
                } else {
                    feeLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showMerchantLevel(ImageView merchantIconIv, int merchantLevel) {
        // Level 1 clears the icon, 2 and 3 pick one of two badges, and any other level leaves the
        // previous image in place.
        if (merchantLevel == 1) {
            merchantIconIv.setImageDrawable(null);
        } else if (merchantLevel == 2) {
            merchantIconIv.setImageResource(R.drawable.otc_market_v_icon);
        } else if (merchantLevel == 3) {
            merchantIconIv.setImageResource(R.drawable.otc_market_crown_icon);
        }
    }

    private void showBankFields(boolean isQrCode) {
        // QR methods show only the QR row. Otherwise type one shows the bank block and address,
        // type eleven shows the IMPS block and address, and every other type hides all three;
        // selectedBank must be non-null for the non-QR path.
        if (isQrCode) {
            ViewUtils.setVisibleOrGone(qrCodeLayout, true);
            ViewUtils.setVisibleOrGone(bankInfoLayout, false);
            ViewUtils.setVisibleOrGone(bankAddressTv, false);
            ViewUtils.setVisibleOrGone(impsBankLayout, false);
        } else {
            ViewUtils.setVisibleOrGone(qrCodeLayout, false);
            if (TradeTypeChecks.isTypeOne(selectedBank.getBankType())) {
                ViewUtils.setVisibleOrGone(bankAddressTv, true);
                ViewUtils.setVisibleOrGone(bankInfoLayout, true);
                ViewUtils.setVisibleOrGone(impsBankLayout, false);
            } else if (TradeTypeChecks.isTypeEleven(selectedBank.getBankType())) {
                ViewUtils.setVisibleOrGone(bankAddressTv, true);
                ViewUtils.setVisibleOrGone(bankInfoLayout, false);
                ViewUtils.setVisibleOrGone(impsBankLayout, true);
            } else {
                ViewUtils.setVisibleOrGone(bankInfoLayout, false);
                ViewUtils.setVisibleOrGone(impsBankLayout, false);
                ViewUtils.setVisibleOrGone(bankAddressTv, false);
            }
        }
    }

    /**
     * 根据支付方式类型，设置银行卡账号名称、卖方分行、选择的支付方式的相应的ui处理
     */
    private void showPayMethodName(int payId) {
        // payId is the account's bank type. Types 2, 3, 8 and 12 use the QR layout; all others use
        // the account-number layout, with 1 and unknown types sharing the bank-number label and 5
        // and 10 sharing one label.
        switch (payId) {
            default:
                showBankFields(false);
                bankTypeTv.setText(R.string.otc_order_detail_banknum_text);
                break;
            case 1:
                showBankFields(false);
                bankTypeTv.setText(R.string.otc_order_detail_banknum_text);
                break;
            case 2:
                showBankFields(true);
                bankTypeTv.setText(R.string.otc_order_detail_alipay_text);
                break;
            case 3:
                showBankFields(true);
                bankTypeTv.setText(R.string.otc_order_detail_wechat_text);
                break;
            case 4:
                showBankFields(false);
                bankTypeTv.setText(R.string.otc_order_detail_paypal_account);
                break;
            case 5:
                showBankFields(false);
                bankTypeTv.setText(R.string.otc_order_detail_west_account);
                break;
            case 6:
                showBankFields(false);
                bankTypeTv.setText(R.string.otc_order_detail_swift_account);
                break;
            case 7:
                showBankFields(false);
                bankTypeTv.setText(R.string.otc_order_detail_paynow_account);
                break;
            case 8:
                showBankFields(true);
                bankTypeTv.setText(R.string.otc_order_detail_paytm_account);
                break;
            case 9:
                showBankFields(false);
                bankTypeTv.setText(R.string.otc_order_detail_qiwi_account);
                break;
            case 10:
                showBankFields(false);
                bankTypeTv.setText(R.string.otc_order_detail_west_account);
                break;
            case 11:
                showBankFields(false);
                bankTypeTv.setText(R.string.otc_order_detail_imps_account);
                break;
            case 12:
                showBankFields(true);
                bankTypeTv.setText(R.string.otc_order_detail_upi_account);
                break;
        }
    }

    /**
     * 取消订单
     */
    private void showCancelDialog() {
        // Both variants share the title; isIsSoonLock only swaps the two button/sub texts.
        // Confirming asks the presenter to cancel, and dismissing does nothing else.
        OtcOrderDetailInfo detailInfo = orderDetailInfo;
        if (detailInfo != null) {
            String title;
            String cancleStr;
            String okStr;
            if (detailInfo.isIsSoonLock()) {
                title = getResources().getString(R.string.otc_order_dialog_cancle_business_buyer_content);
                cancleStr = getResources().getString(R.string.otc_order_dialog_cancle_business_buyer_content_bluesub);
                okStr = getResources().getString(R.string.otc_order_dialog_cancle_business_buyer_content_bluesub2);
            } else {
                title = getResources().getString(R.string.otc_order_dialog_cancle_business_buyer_content);
                cancleStr = getResources().getString(R.string.otc_order_dialog_cancle_business_buyer_content_sub);
                okStr = getResources().getString(R.string.otc_order_dialog_cancle_business_buyer_content_sub2);
            }
            DialogUtils.showOTCOrderCancleDialog(
                    this,
                    title,
                    cancleStr,
                    okStr,
                    (dialog, which) -> dialog.dismiss(),
                    (dialog, which) -> {
                        ((OtcOrderBuyDetailPresenter) getPresenter()).cancelOrder();
                        dialog.dismiss();
                    });
        }
    }

    public void showReferenceDialog() {

        // Single-button info dialog about the reference code; it has no title and only dismisses.
        DialogUtils.showNewOneButtonDialog(this,
                null,
                getResources().getString(R.string.otc_order_refer_dialog_content_text),
                getResources().getString(R.string.otc_order_refer_dialog_button_text),
                (dialog, which) -> dialog.dismiss());
    }

    /**
     * 开始倒计时
     */
    private void startCountDown(OtcOrderDetailInfo detailInfo) {
        // Computes the seconds left to pay. Example: payTerm 15 minutes and now minus gmtCreate =
        // 300000 ms gives resetTime 300 s and totalTime 900 - 300 = 600. A positive gmtResetCancel
        // replaces gmtCreate as the start of the window.
        OtcOrderBean order = detailInfo.getOtcOrder();
        long gmtResetCancel = order.getGmtResetCancel();
        long resetTime = 0;
        if (gmtResetCancel > 0) {
            resetTime = (order.getNow() - gmtResetCancel) / 1000;
        } else {
            resetTime = (order.getNow() - order.getGmtCreate()) / 1000;
        }
        final int totalTime = (int) (order.getPayTerm() * 60 - resetTime);
        // Any earlier countdown is cancelled first so two timers never write to countDownTv at
        // once.
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }
        // With 600 s left, take(601) emits 0..600 and map turns them into 600 down to 0. A value
        // of 1 or less reloads the detail instead of ticking.
        if (totalTime > 1) {
            countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(totalTime + 1)
                    .map(time -> totalTime - time)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySubscriber() {
                        @Override
                        public void onNext(Object o) {
                            // EmptySubscriber is untyped, so each emitted value is cast back to
                            // the Long produced by map.
                            onTick(((Long) o));
                        }

                        public void onTick(Long aLong) {
                            // At zero the subscription is cancelled and the detail is reloaded to
                            // pick up the new status; the final "0 0" text is still written below.
                            if (aLong == 0) {
                                countDownSubscription.unsubscribe();
                                ((OtcOrderBuyDetailPresenter) getPresenter()).loadOrderDetail(true);
                            }
                            // Minutes and seconds are not zero-padded, e.g. 65 gives "1" and "5"
                            // for the format string.
                            String minute = String.valueOf(aLong / 60);
                            String second = String.valueOf(aLong % 60);
                            countDownTv.setText(getString(R.string.otc_order_detail_residue_pay_time, minute, second));
                        }
                    });
        } else { // 拿到的数据本身已经过期
            ((OtcOrderBuyDetailPresenter) getPresenter()).loadOrderDetail(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no ticks reach the destroyed activity's views or presenter.
        super.onDestroy();
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }
    }

    /**
     * 提示划转币的dialog
     */
    public void showTransferCoinDialog() {
        // Cancel keeps the user on the screen; the other button finishes the activity without
        // transferring.
        DialogUtils.showNewTwoButtonDialog(this,
                null,
                getResources().getString(R.string.otc_order_dialog_transfer_coin_content),
                getResources().getString(R.string.otc_order_dialog_transfer_coin_cancle_btn),
                getResources().getString(R.string.otc_order_dialog_transfer_coin_ok_btn),
                ((dialog, which) -> dialog.dismiss()),
                (((dialog, which) -> finish())));
    }

    /**
     * 已付款确认dialog
     */
    public void showPayConfirmDialog() {
        // Confirming marks the order paid and stops the local countdown, so its zero tick cannot
        // trigger a reload afterwards.
        DialogUtils.showOTCOrderPayOk(this,
                (dialog, which) -> dialog.dismiss(),
                (dialog, which) -> {
                    ((OtcOrderBuyDetailPresenter) getPresenter()).markPaid();
                    if (countDownSubscription != null) {
                        countDownSubscription.unsubscribe();
                        countDownSubscription = null;
                    }
                    dialog.dismiss();
                });
    }


    /**
     * 取消申诉dialog
     */
    public void showAppealCancelDialog() {
        // Cancelling the complaint through the presenter happens only after the dialog is
        // dismissed.
        DialogUtils.showNewTwoButtonDialog(this,
                getString(R.string.otc_order_dialog_appeal_cancle_title),
                getString(R.string.otc_order_dialog_appeal_cancle_content),
                getString(R.string.otc_order_dialog_appeal_cancle_btn),
                getString(R.string.otc_order_dialog_appeal_ok_btn),
                (dialog, which) -> dialog.dismiss(),
                (dialog, which) -> {
                    dialog.dismiss();
                    ((OtcOrderBuyDetailPresenter) getPresenter()).cancelComplaint();
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merchant_layout: {
                if (orderDetailInfo != null) {
                    OtherInfoBean otherInfo = orderDetailInfo.getOtherInfo();
                    if (otherInfo != null) {
                        long uid = otherInfo.getUid();
                        Intent intent = new Intent(this, MerchantDetailActivity.class);
                        intent.putExtra("merchant_id", uid);
                        startActivity(intent);
                    }
                }
            }
            break;
            case R.id.otc_oder_transfer_tv: {
                // Requests a transfer using the lowercased coin name and the quantity as a plain
                // string; toPlainString avoids exponent form, e.g. 1E-7 becomes "0.0000001".
                if (orderDetailInfo.getOtcOrder() != null) {
                    OtcOrderBean otcOrder = orderDetailInfo.getOtcOrder();
                    ((OtcOrderBuyDetailPresenter) getPresenter()).transferToSpot(otcOrder.getCoinName().toLowerCase(), otcOrder.getQuantity().toPlainString());
                }
            }
            break;
            case R.id.otc_order_appeal_cancel_tv:
                // An appeal of type 1 is cancelled at once; any other appeal, or no detail, goes
                // through the confirmation dialog.
                if (orderDetailInfo != null && orderDetailInfo.getOtcAppeal() != null && orderDetailInfo.getOtcAppeal().getType() == 1) {
                    ((OtcOrderBuyDetailPresenter) getPresenter()).cancelComplaint();
                } else {
                    showAppealCancelDialog();
                }
                break;
            case R.id.otc_order_appeal_num_tv:
                String copyString = appealNumTv.getText().toString();
                ((android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, copyString));
                break;
            case R.id.otc_order_banknum_tv:
                String bankNum = bankNumTv.getText().toString();
                ((android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, bankNum));
                break;
            // Calling is gated in order: the user must have a bound phone, the presenter's call
            // countdown must not be running, and a masked number must have been loaded.
            case R.id.otc_order_call_rl: { //拨打电话
                if (userSecurityInfo == null || TextUtils.isEmpty(userSecurityInfo.getPhone())) {
                    showBindPhoneDialog();
                    return;
                }

                OtcOrderBuyDetailPresenter presenter = (OtcOrderBuyDetailPresenter) getPresenter();
                // While the presenter's countdown is active, its current text is shown as a toast
                // instead of calling.
                if (presenter.getCountdownSubscription() != null
                        && !presenter.getCountdownSubscription().isUnsubscribed()
                        && !TextUtils.isEmpty(presenter.getCountdownText())) {
                    ToastUtils.showSystemLong(presenter.getCountdownText());
                    return;
                }

                if (orderPhone == null || TextUtils.isEmpty(orderPhone.getSecretNo())) {
                    ToastUtils.showCustomLong(getString(R.string.otc_order_detail_unbind_phone_toast));
                    return;
                }

                showTelephoneDialog(orderPhone);
                break;
            }
            case R.id.otc_order_detail_qrcode_iv:
                // Opens the QR image only when the order has accounts and the selected one carries
                // a QR value.
                if (orderDetailInfo != null
                        && orderDetailInfo.getBankInfo() != null
                        && !orderDetailInfo.getBankInfo().isEmpty()) {
                    if (selectedBank != null && !TextUtils.isEmpty(selectedBank.getQrCode())) {
                        Intent intent = new Intent(this, OtcImageActivity.class);
                        intent.putExtra("image_url", selectedBank.getQrCode());
                        startActivity(intent);
                    }
                }
                break;
            case R.id.otc_order_imps_bankname:
                String impsBankName = impsBankNameTv.getText().toString();
                ((android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, impsBankName));
                break;
            case R.id.otc_order_num_tv:
                // The tap is logged before the order number is copied.
                logEvent("copy_order_number");
                String copyOrderNumberStr = orderNumTv.getText().toString();
                ((android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, copyOrderNumberStr));
                break;
            case R.id.otc_order_payed:
                showPayConfirmDialog();
                break;
            case R.id.otc_order_payed_appeal_tv: {
                if (orderDetailInfo != null) {
                    OtcOrderBean otcOrder = orderDetailInfo.getOtcOrder();
                    // Complaints open with five minutes counted from gmtModified. Example:
                    // modified 120000 ms before now leaves 180000 ms, passed as 180 seconds; past
                    // the window the value is negative.
                    long expireTime = otcOrder.getGmtModified() + 1000 * 5 * 60;
                    long remainTime = expireTime - otcOrder.getNow();
                    Intent intent = new Intent(v.getContext(), OtcOrderComplainActivity.class);
                    intent.putExtra("orderId", otcOrder.getId());
                    intent.putExtra("countDown", (int) (remainTime / 1000));
                    startActivity(intent);
                }
            }
            break;
            case R.id.otc_order_receiver_tv:
                // The receiver name is copied only for bank type 1, the type that showBankNumber
                // also decorates with the copy icon.
                if (orderDetailInfo != null &&
                        selectedBank!=null&&selectedBank.getBankType()== 1) {
                    String receive = receiverTv.getText().toString();
                    ((android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, receive));
                }
                break;

            case R.id.otc_order_reference_tv:
                showReferenceDialog();
                logEvent("icon_reference_id");
                break;
            case R.id.otc_order_referencenum_tv:
                String referenceId = referenceNumTv.getText().toString();
                logEvent("copy_reference_id");
                ((android.content.ClipboardManager) this.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, referenceId));
                break;
            case R.id.otc_paying_changetype:
                // The menu opens only when loadBankMenu produced entries; styles are refreshed
                // first so the shown account is highlighted.
                if (!FeatureFlags.isEmpty(menuItems)) {
                    updateMenuItemStyles(menuItems);
                    menuFragment.show(getFragmentManager(), "BottomMenuFragment");
                }
                break;
            case R.id.pay_cancel: {
                showCancelDialog();
            }
            break;
        }

    }

    private void goBindPhone() {
        // Opens the security screen in phone-binding mode, passing the email when known and a
        // marker telling it the request came from the buyer's OTC flow.
        Intent intent = new Intent(this, SecurityLinkActivity.class);
        intent.putExtra("LINK_TYPE_KEY", 1);
        if (userSecurityInfo != null) {
            intent.putExtra("BIND_EMAIL_KEY", userSecurityInfo.getEmail());
        }
        intent.putExtra("otc_bind_phone_action", "buyer_otc_bind_phone");
        startActivity(intent);
    }


    private void dialPhone(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
        // permission.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    private void loadBankMenu() {
        // Rebuilds bankInfoList and menuItems from the current detail, then hands the menu items
        // to the bottom sheet; with no detail the lists are left as they were.
        if (orderDetailInfo != null) {
            bankInfoList.clear();
            menuItems.clear();
            List<BankInfoBean> bankList = orderDetailInfo.getBankInfo();
            if (bankList != null && !bankList.isEmpty()) {
                for (BankInfoBean info : bankList) {
                    // The pay-method catalogue is fetched for each account; when it is null no
                    // account is added.
                    AdsFilterCollection collection = OtcDynamicModel.getInstance().getAdsFilterCollection();
                    //银行卡号这里先处理一遍
                    info.setBankNumber(StringUtils.trimBankNumber(info.getBankNumber()));
                    if (collection != null) {
                        List<AdsFilterItem.PayMethodItem> payMethodItems = collection.getPayMethodItems();
                        for (int i = 0; i < payMethodItems.size(); i++) {
                            if (info.getBankType() == payMethodItems.get(i).getPayMethodId()) {

                                // The matched pay method supplies the display name and a display
                                // number, e.g. "Bank" and "1234" give the menu label "Bank(1234)".
                                Pair<String, String> payInfo = payMethodItems.get(i).getBankName(info);
                                String payName = payInfo.first;
                                String displayNumber = payInfo.second;

                                info.setPayName(payName);
                                info.setShowMemuName(payName + "(" + displayNumber + ")");
                                MenuItem cacheMenuItem = new MenuItem("", info.getShowMemuName(), MenuItem.MenuItemStyle.COMMON, menuClickListener);
                                bankInfoList.add(info);
                                menuItems.add(cacheMenuItem);
                            }
                        }
                    }
                }
            }
        }
        menuFragment.setMenuItems(menuItems);
    }

    public void showCallPhoneMenu() {
        // commitAllowingStateLoss lets the sheet be added even after state has been saved, at the
        // cost of it not being restored.
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(callPhoneMenu, "CallPhoneBottomMenuFragment");
        ft.commitAllowingStateLoss();
    }

    private void showTelephoneDialog(OrderPhone phone) {
        // The dialog shows both numbers, but confirming dials only the masked secret number.
        String realPhoneNumber = phone.getPhone();
        String secretPhoneNumber = phone.getSecretNo();
        DialogUtils.showTelephoneDialog(
                this,
                secretPhoneNumber,
                realPhoneNumber,
                ((dialog, which) -> dialog.dismiss()),
                ((dialog, which) -> {
                    dialog.dismiss();
                    dialPhone(secretPhoneNumber);
                }));
    }

    public void requestSecretPhone(String code) {
        ((OtcOrderBuyDetailPresenter) getPresenter()).submitPhoneCode(code);
    }


    private void showBindPhoneDialog() {
        // Shown when the user has no phone bound; confirming dismisses it and opens the binding
        // screen.
        DialogUtils.showNewTwoButtonDialog(this,
                "",
                getString(R.string.otc_order_dailog_bindphone_content),
                getString(R.string.otc_order_dailog_bindphone_cancle),
                getString(R.string.otc_order_dailog_bindphone_bind),

                (dialog, which) -> dialog.dismiss(),
                (dialog, which) -> {
                    dialog.dismiss();
                    //跳转到绑定手机
                    goBindPhone();
                });

    }


}
