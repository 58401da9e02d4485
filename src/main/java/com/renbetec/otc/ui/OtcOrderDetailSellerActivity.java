/*
 * Renders the seller-side view of one order and acts as the view of OtcOrderDetailSellerPresenter.
 * The presenter pushes data into showOrderDetail, which picks a card layout from the order status
 * and inflates it into cardContainer when it differs from the current one. After a swap it re-runs
 * initViews to rebind fields and initData to rewire listeners, then fills text, colours and
 * visibility for that status. Clicks call back into the presenter (reload, cancelComplaint,
 * submitPayment, submitPhoneCode) or open the chat, complaint, dialer and phone-binding screens.
 * Status 0 runs a local Rx countdown, while status 1 starts the presenter's countdown, which the
 * call entry reads.
 */
package com.renbetec.otc.ui;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.ui.SecurityLinkActivity;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.baselib.e.digest.Md5Utils;
import com.renbetec.login.usercenter.data.source.bean.UserSecurityInfoData;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.otc.bean.OrderPhone;
import com.renbetec.otc.bean.OtcAppealBean;
import com.renbetec.otc.bean.OtcOrderBean;
import com.renbetec.otc.bean.OtcOrderDetailInfo;
import com.renbetec.otc.bean.OtcOrderFee;
import com.renbetec.otc.bean.OtherInfoBean;
import com.renbetec.otc.dialog.FundPasswordDialog;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.helper.OtcAmountUtils;
import com.renbetec.otc.persenter.OtcOrderDetailSellerPresenter;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.utils.DateUtils;
import com.renbetec.view.DialogUtils;
import com.renbetec.view.LoadingLayout;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import q.rorbin.badgeview.QBadgeView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The activity is its own SellerDetailView, so the presenter reaches the UI only through the
 * overridden show and on callbacks below.
 */
public class OtcOrderDetailSellerActivity extends BaseActivity implements OtcOrderDetailSellerPresenter.SellerDetailView {

    private View orderDetailFooter;
    private NestedScrollView sellNestedScroll;
    private FrameLayout cardContainer;
    private Button leftButton;
    private View releaseFakeBtn;
    private Button releaseButton;
    private View complainBtn;
    private TextView statusText;
    private TextView historyTitle;
    private QBadgeView badgeView;
    private TextView headerPriceTitle;
    private TextView headerPriceValue;
    private TextView statusSubText;
    private TextView buyerCount;
    private TextView buyerName;
    private ImageView merchantLevelIcon;
    private TextView buyerTime;
    private TextView buyerOrderNo;
    private TextView buyerRefNo;
    private TextView rightFakeText;
    private TextView rightFakeCountDown;
    private TextView buyerUnitPrice;
    private AppBarLayout appBarLayout;
    private LoadingLayout loadingLayout;
    private TextView appearReason;
    private View riskLayout;
    private View bankNumLayout;
    private View msgLayout;
    private View cancelAppealView;
    private TextView appealCommandText;
    private ImageView copyOrderNoIcon;
    private ImageView copyRefNoIcon;
    private ImageView copyAppealNoIcon;
    private TextView refNoLabel;
    private TextView appealCmdLabel;

    private RelativeLayout feeLayout;
    private TextView feeText;

    /**
     * Local timer used only for status 0; status 1 starts the presenter's countdown instead. It is
     * cancelled before each restart and in onDestroy.
     */
    private Subscription countDownSubscription;
    /**
     * Recreated on every showReleaseDialog call; the submitting callbacks only touch it while it
     * is showing.
     */
    private FundPasswordDialog releaseCoinDialog;
    /**
     * Latest data from showOrderDetail; click handlers return early while it is still null.
     */
    private OtcOrderDetailInfo orderDetailInfo;
    private RelativeLayout callPhoneLayout;
    private ImageView mobileIcon;
    private TextView mobileText;
    /**
     * Kept from the last non-null showSecurityInfo; while null or without a phone, the call entry
     * offers phone binding instead.
     */
    private UserSecurityInfoData securityInfo;
    /**
     * showOrderPhone keeps the old value when given null, but showBoundPhone overwrites it even
     * with null.
     */
    private OrderPhone orderPhone;
    /**
     * Layout id of the card now inside cardContainer; it starts at 0, so the first showOrderDetail
     * with status 0 to 4 always inflates a card.
     */
    private int currentLayoutRes;
    /**
     * Makes loadOrderPhone run only the first time status 1 is shown in this activity instance.
     */
    private boolean firstLoad = true;
    /**
     * Set once the release confirmation dialog is accepted; later release clicks skip it and open
     * the password dialog directly.
     */
    private boolean dialogConfirmed = false;
    /**
     * Both listener fields are kept so initData can unregister the previous listener before adding
     * a new one, because initData runs again after every card swap.
     */
    private View.OnLayoutChangeListener historyTitleLayoutListener;
    private AppBarLayout.OnOffsetChangedListener appBarOffsetListener;

    /**
     * A single fragment instance is reused: showCallPhoneMenu adds it and showBoundPhone dismisses
     * it.
     */
    private CallPhoneBottomMenuFragment callPhoneMenu = new CallPhoneBottomMenuFragment();

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return createPresenterView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_order_seller_detail;
    }

    @Override
    public void showSecurityInfo(UserSecurityInfoData info) {
        // A null result is ignored, so the previous security info stays in effect.
        if (info != null) {
            securityInfo = info;
        }
    }

    @Override
    public void onCountdownEnd() {
        // Runs when the presenter's countdown ends and switches the call entry to its tappable
        // icon and text colour.
        mobileIcon.setImageResource(R.drawable.sel_otc_order_callphone);
        mobileText.setTextColor(
                ContextCompat.getColor(this, R.color.otc_order_detail_mobile_click_textcolor));
    }

    @Override
    public void showOrderPhone(OrderPhone orderPhone) {
        // A null value is ignored here, unlike in showBoundPhone.
        if (orderPhone != null) {
            this.orderPhone = orderPhone;
        }
    }

    @Override
    public void showBoundPhone(OrderPhone op) {
        // The phone menu is closed first; the dialer opens only when the returned data is
        // non-null.
        callPhoneMenu.dismiss();
        this.orderPhone = op;
        if (orderPhone != null) {
            dialPhone(orderPhone.getSecretNo());
        }
    }

    private void reportEvent(String eventName) {
        OtcTracker.trackOrderDetailClick(this, eventName);
    }

    @Override
    protected boolean isNightModeEnabled() {
        return true;
    }

    @Override
    protected void initViews() {
        final int windowBgColor = getResources().getColor(R.color.otc_order_detail_window_bg_color);
        setStatusBarColor(windowBgColor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        appBarLayout = findViewById(R.id.appbar_layout);
        sellNestedScroll = findViewById(R.id.otc_order_sell_nestedscroll);
        historyTitle = findViewById(R.id.order_history_title_tv);
        orderDetailFooter = findViewById(R.id.order_detail_footer);
        statusText = findViewById(R.id.otc_order_status_tv);
        TextView headerInfoText = findViewById(R.id.otc_order_head_info_tv);
        statusSubText = findViewById(R.id.otc_order_status_sub_tv);
        headerPriceTitle = findViewById(R.id.order_header_price_title);
        headerPriceValue = findViewById(R.id.order_header_price_value);
        buyerUnitPrice = findViewById(R.id.order_buyer_unit_price);
        buyerCount = findViewById(R.id.order_buyer_count);
        buyerName = findViewById(R.id.order_buyer_name);
        merchantLevelIcon = findViewById(R.id.merchant_level);
        buyerTime = findViewById(R.id.order_buyer_time);
        buyerOrderNo = findViewById(R.id.order_buyer_order_No);
        buyerRefNo = findViewById(R.id.order_buyer_Ref_No);
        refNoLabel = findViewById(R.id.ref_No_lable);
        appealCmdLabel = findViewById(R.id.appeal_cmd_label);
        cardContainer = findViewById(R.id.order_card_container);
        leftButton = findViewById(R.id.left_btn);
        releaseFakeBtn = findViewById(R.id.release_coin_fake_btn);
        releaseButton = findViewById(R.id.release_coin_real_btn);
        complainBtn = findViewById(R.id.complain_btn);
        rightFakeText = findViewById(R.id.right_fake_text);
        rightFakeCountDown = findViewById(R.id.right_fake_count_down);
        loadingLayout = findViewById(R.id.loading_layout);
        appearReason = findViewById(R.id.otc_appear_reason);
        bankNumLayout = findViewById(R.id.otc_order_banknum_rl);
        appealCommandText = findViewById(R.id.otc_order_appeal_command_text);
        cancelAppealView = findViewById(R.id.otc_cancel_appeal);
        msgLayout = findViewById(R.id.otc_order_msg_rl);
        riskLayout = findViewById(R.id.risk_layout);

        copyOrderNoIcon = findViewById(R.id.copy_order_NO);
        copyRefNoIcon = findViewById(R.id.copy_order_Ref_NO);
        copyAppealNoIcon = findViewById(R.id.copy_order_appeal_NO);
        callPhoneLayout = findViewById(R.id.otc_order_call_rl);
        mobileIcon = findViewById(R.id.otc_order_detail_mobile_iv);
        mobileText = findViewById(R.id.otc_order_detail_mobile_tv);

        feeText = findViewById(R.id.otc_order_fee_tv);
        feeLayout = findViewById(R.id.otc_order_fee_rl);

        setupToolbar(toolbar, "", true);
        gIOignoreView((CoordinatorLayout) findViewById(R.id.cl_root));
    }

    @Override
    protected void initData() {
        if (loadingLayout != null) {
            loadingLayout.setOnRetryClickListener(v -> ((OtcOrderDetailSellerPresenter) getPresenter()).loadOrderDetail(true));
        }

        if (historyTitleLayoutListener != null) {
            historyTitle.removeOnLayoutChangeListener(historyTitleLayoutListener);
        }
        // Re-lays the title so it is centred on the screen width. For example, with a 1080 px
        // screen and bounds 100..300, tvLeft = 540 - (100 + 100) = 340, giving new bounds
        // 440..640. The nested layout call fires this listener once more, but the bounds are
        // already centred, so it changes nothing and stops.
        historyTitleLayoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int tvLeft = ScreenUtils.getScreenWidth() / 2 - ((right - left) / 2 + left);
            int tvRight = tvLeft + right;
            historyTitle.layout(tvLeft + left, top, tvRight, bottom);
        };
        historyTitle.addOnLayoutChangeListener(historyTitleLayoutListener);

        if (appBarOffsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(appBarOffsetListener);
        }
        // The collapsed title shows only once the bar has scrolled at least half its range. With a
        // total range of 400, an offset of -200 shows it and -199 hides it.
        appBarOffsetListener = (appBarLayout, verticalOffset) -> {
            //相对于toolbar的Y轴偏移
            if (verticalOffset == 0) {
                historyTitle.setVisibility(View.GONE);
            } else {
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() / 2) {
                    historyTitle.setVisibility(View.VISIBLE);
                } else {
                    historyTitle.setVisibility(View.GONE);
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(appBarOffsetListener);
        if (leftButton != null) {
            leftButton.setOnClickListener(v -> {
                if (orderDetailInfo == null) {
                    return;
                }
                OtcOrderBean orderDetail = orderDetailInfo.getOtcOrder();
                // Gives the complaint screen a window of five minutes after the order's last
                // modification, in seconds. For example, modified 60 s ago gives 300000 - 60000 =
                // 240000 ms, passed as 240. After five minutes the value is negative.
                long countDown = 300000 + (orderDetail.getGmtModified() - orderDetail.getNow());

                Intent intent = new Intent(v.getContext(), OtcOrderComplainActivity.class);
                intent.putExtra("orderId", orderDetail.getId());
                intent.putExtra("countDown", (int) (countDown / 1000));
                startActivity(intent);
            });
        }
        if (releaseButton != null) {
            releaseButton.setOnClickListener(v -> {
                // Only the first release needs the confirmation dialog; after that,
                // dialogConfirmed stays true for the life of the activity.
                if (dialogConfirmed) {
                    showReleaseDialog();
                    return;
                }
                DialogUtils.showOTCOrderReleaseDialog(this, (dialog, which) -> {
                    dialogConfirmed = true;
                    dialog.dismiss();
                    showReleaseDialog();
                });
            });
        }
        if (complainBtn != null) {
            // The complain button withdraws a complaint through the presenter rather than opening
            // a new one.
            complainBtn.setOnClickListener(v -> {
                if (orderDetailInfo == null) {
                    return;
                }
                ((OtcOrderDetailSellerPresenter) getPresenter()).cancelComplaint();
            });
        }
        if (msgLayout != null) {
            msgLayout.setOnClickListener(v -> {
                if (orderDetailInfo == null) {
                    return;
                }
                reportEvent("contact");
                Intent intent = new Intent();
                intent.setClass(v.getContext(), OtcChatActivity.class);
                intent.putExtra("otcOrder", orderDetailInfo);
                // The merchant level extra is added only when other info exists, so the chat
                // screen has to handle its absence.
                if (orderDetailInfo.getOtherInfo() != null) {
                    intent.putExtra("merchantLevel", orderDetailInfo.getOtherInfo().getMerchantLevel());
                }
                startActivity(intent);
            });
        }
        // One shared listener copies the order number, reference and appeal code to the clipboard.
        // Text views copy their own text.
        View.OnClickListener copyBtnClickListener = v -> {
            if (v instanceof TextView) {
                String text = ((TextView) v).getText().toString();
                ((android.content.ClipboardManager) v.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, text));
            } else {
                // The copy icons are ImageViews, so they fall through to this id switch and copy
                // the text of their matching field. Only the order and reference icons report a
                // tracking event.
                switch (v.getId()) {
                    case R.id.copy_order_NO:
                        String orderNO = buyerOrderNo.getText().toString();
                        ((android.content.ClipboardManager) v.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, orderNO));
                        reportEvent("copy_order_number");
                        break;
                    case R.id.copy_order_Ref_NO:
                        String refeNO = buyerRefNo.getText().toString();
                        ((android.content.ClipboardManager) v.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, refeNO));
                        reportEvent("copy_reference_id");
                        break;
                    case R.id.copy_order_appeal_NO:
                        String appealNo = appealCommandText.getText().toString();
                        ((android.content.ClipboardManager) v.getContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText(null, appealNo));
                        break;
                }
            }
        };
        if (buyerOrderNo != null) {
            buyerOrderNo.setClickable(true);
            buyerOrderNo.setOnClickListener(copyBtnClickListener);
        }
        if (buyerRefNo != null) {
            buyerRefNo.setClickable(true);
            buyerRefNo.setOnClickListener(copyBtnClickListener);
        }
        if (appealCommandText != null) {
            appealCommandText.setClickable(true);
            appealCommandText.setOnClickListener(copyBtnClickListener);
        }
        if (copyOrderNoIcon != null) {
            copyOrderNoIcon.setClickable(true);
            copyOrderNoIcon.setOnClickListener(copyBtnClickListener);
        }
        if (copyRefNoIcon != null) {
            copyRefNoIcon.setClickable(true);
            copyRefNoIcon.setOnClickListener(copyBtnClickListener);
        }
        if (copyAppealNoIcon != null) {
            copyAppealNoIcon.setClickable(true);
            copyAppealNoIcon.setOnClickListener(copyBtnClickListener);
        }
        if (refNoLabel != null) {
            // Tapping the reference label explains it in a one-button dialog and reports the tap.
            refNoLabel.setOnClickListener(v -> {
                showReferDialog();
                reportEvent("icon_reference_id");
            });
        }
        if (appealCmdLabel != null) {
            appealCmdLabel.setOnClickListener(v -> {
            });
        }
        // Without a known phone in the security info, the user is sent to bind one. Otherwise the
        // presenter's countdown decides whether calling is allowed yet.
        callPhoneLayout.setOnClickListener(v -> {
            if (securityInfo == null || TextUtils.isEmpty(securityInfo.getPhone())) {
                showBindPhoneDialog();
            } else {
                // Calling is allowed when the presenter has no countdown, the countdown has
                // finished, or its text is empty. While it runs, the tap only toasts the countdown
                // text.
                if (((OtcOrderDetailSellerPresenter) getPresenter()).getCountdownSubscription() == null
                        || ((OtcOrderDetailSellerPresenter) getPresenter()).getCountdownSubscription().isUnsubscribed()
                        || TextUtils.isEmpty(((OtcOrderDetailSellerPresenter) getPresenter()).getCountdownText())) {
                    // Even when calling is allowed, a missing secret number ends in a toast
                    // instead of the dialog.
                    if (orderPhone == null || TextUtils.isEmpty(orderPhone.getSecretNo())) {
                        ToastUtils.showCustomLong(getString(R.string.otc_order_detail_unbind_phone_toast));
                    } else {
                        showCallPhoneDialog(orderPhone);
                    }
                } else {
                    ToastUtils.showSystemLong(((OtcOrderDetailSellerPresenter) getPresenter()).getCountdownText());
                }
            }
        });
    }

    private void showReleaseDialog() {
        // The entered password goes through Md5Utils.md5WithNonoSalt, and that result, not the raw
        // input, is passed to submitPayment.
        releaseCoinDialog = new FundPasswordDialog(this);
        releaseCoinDialog.setOnConfirmListener(payPwd -> {
            ((OtcOrderDetailSellerPresenter) getPresenter()).submitPayment(Md5Utils.md5WithNonoSalt(payPwd));
        });
        releaseCoinDialog.show();
    }

    private void dismissReleaseDialog() {
        // The dialog is closed only while showing, so a late callback after the user dismissed it
        // does nothing.
        if (releaseCoinDialog != null && releaseCoinDialog.isShowing()) {
            releaseCoinDialog.dismiss();
        }
    }

    private void updateReleaseDialog(boolean submittingReleaseCoin) {
        if (releaseCoinDialog != null && releaseCoinDialog.isShowing()) {
            // The loading state is forwarded only while the dialog is up; otherwise it is dropped.
            releaseCoinDialog.setLoading(submittingReleaseCoin);
        }
    }

    public void showReferDialog() {
        DialogUtils.showNewOneButtonDialog(OtcOrderDetailSellerActivity.this,
                null, getResources().getString(R.string.otc_order_refer_dialog_content_text),
                getResources().getString(R.string.otc_order_refer_dialog_button_text),
                (dialog, which) -> {
                    dialog.dismiss();
                });
    }

    /**
     * This hook and createPresenterView are protected so a subclass can supply another presenter
     * or view.
     */
    protected OtcOrderDetailSellerPresenter newPresenter() {
        return new OtcOrderDetailSellerPresenter();
    }

    protected OtcOrderDetailSellerPresenter.SellerDetailView createPresenterView() {
        return this;
    }

    @Override
    public void showOrderDetail(OtcOrderDetailInfo orderDetailInfo) {
        this.orderDetailInfo = orderDetailInfo;
        OtcOrderBean orderBean = orderDetailInfo.getOtcOrder();

        int newLayoutRes = 0;

        // Statuses 0 and 1 share one card, 2 and 3 share another, and 4 has its own. An unknown
        // status leaves newLayoutRes at 0.
        switch (orderBean.getStatus()) {
            case 0:
            case 1:
                newLayoutRes = R.layout.layout_otc_order_seller_waiting_paying_or_realease_card;
                break;
            case 3:
            case 2:
                newLayoutRes = R.layout.layout_otc_order_seller_finish_or_cancel_card;
                break;
            case 4:
                newLayoutRes = R.layout.layout_otc_order_seller_respondent_card;
                break;
            default:
                break;
        }

        //判断是否需要切换视图
        if (newLayoutRes != currentLayoutRes) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior)
                    ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();

            if (appBarLayoutBehavior != null) {
                // The app bar and scroll view are reset to the top so the new card is not shown at
                // the old card's scroll position.
                appBarLayoutBehavior.setTopAndBottomOffset(0);
                sellNestedScroll.scrollTo(0, 0);
            }
            currentLayoutRes = newLayoutRes;
            // The old card's views are dropped before inflating, and then initViews and initData
            // rebind fields and listeners to the new views.
            cardContainer.removeAllViews();
            LayoutInflater.from(this).inflate(currentLayoutRes, cardContainer, true);
            initViews();
            initData();
        }
        //订单交易金额
        OtcAmountUtils.setFormattedText(headerPriceValue,
                OtcDynamicModel.getCurrencySymbol(orderBean.getCurrency()),
                orderBean.getAmount().doubleValue());
        //实际的单价
        OtcAmountUtils.setFormattedText(buyerUnitPrice,
                OtcDynamicModel.getCurrencySymbol(orderBean.getCurrency()),
                orderBean.getPrice().doubleValue());

        // Shows quantity and coin name separated by a space, for example "100 USDT"; a null coin
        // name prints as "null".
        buyerCount.setText(String.valueOf(orderBean.getQuantity()) + " " + String.valueOf(orderBean.getCoinName()));
        buyerName.setText(orderBean.getTradeUserName());

        OtherInfoBean otherInfoBean = orderDetailInfo.getOtherInfo();
        int iconRid = 0;
        // Levels 2 and 3 get an icon. Null info, level 1 or any other level leaves iconRid at 0,
        // which hides the icon.
        if (otherInfoBean == null || otherInfoBean.getMerchantLevel() == 1) {
            iconRid = 0;
        } else if (otherInfoBean.getMerchantLevel() == 2) {
            iconRid = R.drawable.otc_market_v_icon;
        } else if (otherInfoBean.getMerchantLevel() == 3) {
            iconRid = R.drawable.otc_market_crown_icon;
        }
        merchantLevelIcon.setImageResource(iconRid);
        ViewUtils.setVisibleOrGone(merchantLevelIcon, iconRid != 0);

        buyerTime.setText(DateUtils.formatDateTime(orderBean.getGmtCreate()));
        buyerOrderNo.setText(orderBean.getOrderNo());
        buyerRefNo.setText(orderBean.getPayCode());

        // The fee row is changed only when fee data with a non-empty coin fee is present.
        bindOrderFee(orderDetailInfo.getOrderFee(), feeLayout, feeText);

        // Status 0 shows the disabled fake release button with the local countdown. Status 1
        // enables the real release button and the call entry. Statuses 2 and 3 hide the footer.
        // Status 4 shows the appeal state.
        switch (orderBean.getStatus()) {
            case 0:
                leftButton.setEnabled(false);
                releaseFakeBtn.setEnabled(false);
                ViewUtils.setVisibleOrGone(releaseFakeBtn, true);
                ViewUtils.setVisibleOrGone(releaseButton, false);
                ViewUtils.setVisibleOrGone(riskLayout, true);
                leftButton.setEnabled(false);
                statusText.setText(R.string.otc_order_detail_seller_waiting_pay_status_text);
                historyTitle.setText(R.string.otc_order_detail_seller_waiting_pay_status_text);
                statusSubText.setText(R.string.otc_order_detail_seller_buyer_unpay1);
                headerPriceTitle.setText(R.string.otc_order_detail_seller_buyer_unpay2);
                rightFakeText.setText(getString(R.string.otc_order_detail_merchant_release,
                        String.valueOf(orderBean.getCoinName())));
                callPhoneLayout.setVisibility(View.GONE);
                // Restarts the local countdown on every status 0 load; startCountDown cancels any
                // previous timer first.
                startCountDown(orderDetailInfo);

                break;
            case 1:
                leftButton.setEnabled(true);
                releaseButton.setEnabled(true);
                //打电话入口可见
                callPhoneLayout.setVisibility(View.VISIBLE);

                ViewUtils.setVisibleOrGone(releaseFakeBtn, false);
                ViewUtils.setVisibleOrGone(releaseButton, true);
                ViewUtils.setVisibleOrGone(riskLayout, true);
                leftButton.setEnabled(true);
                statusText.setText(R.string.otc_order_detail_seller_releasestatus_text);
                historyTitle.setText(R.string.otc_order_detail_seller_releasestatus_text);
                statusSubText.setText(R.string.otc_order_detail_seller_buyer_payed1);
                headerPriceTitle.setText(R.string.otc_order_detail_seller_buyer_payed2);
                releaseButton.setText(getString(R.string.otc_order_detail_merchant_release,
                        String.valueOf(orderBean.getCoinName())));

                // The order phone is fetched once, but the presenter countdown is restarted on
                // every status 1 load.
                if (firstLoad) {
                    ((OtcOrderDetailSellerPresenter) getPresenter()).loadOrderPhone();
                    firstLoad = false;
                }
                ((OtcOrderDetailSellerPresenter) getPresenter()).startCountdown(orderDetailInfo);
                break;
            case 3:
                statusText.setText(R.string.otc_order_detail_seller_complete_status_text);
                historyTitle.setText(R.string.otc_order_detail_seller_complete_status_text);
                statusSubText.setText(R.string.otc_order_detail_seller_buyer_complete1);
                headerPriceTitle.setText(R.string.otc_order_detail_seller_buyer_complete2);
                ViewUtils.setVisibleOrGone(orderDetailFooter, false);
                ViewUtils.setVisibleOrGone(riskLayout, false);
                callPhoneLayout.setVisibility(View.GONE);
                break;
            case 2:
                statusText.setText(R.string.otc_order_detail_seller_cancel_status_text);
                historyTitle.setText(R.string.otc_order_detail_seller_cancel_status_text);
                statusSubText.setText(R.string.otc_order_detail_seller_buyer_cancel1);
                headerPriceTitle.setText(R.string.otc_order_detail_seller_buyer_cancel2);
                ViewUtils.setVisibleOrGone(orderDetailFooter, false);
                ViewUtils.setVisibleOrGone(riskLayout, false);
                callPhoneLayout.setVisibility(View.GONE);
                break;
            case 4:
                statusText.setText(R.string.otc_order_detail_seller_complain_status_text);
                historyTitle.setText(R.string.otc_order_detail_seller_complain_status_text);
                ViewUtils.setVisibleOrGone(orderDetailFooter, false);
                ViewUtils.setVisibleOrGone(riskLayout, true);
                // In status 4 the appeal data is expected to be present; it decides the subtitle
                // and whether the cancelled-appeal view shows.
                OtcAppealBean appealBean = orderDetailInfo.getOtcAppeal();
                boolean isCanceled = appealBean.isCancle();
                if (isCanceled) {
                    statusSubText.setText(R.string.otc_order_detail_seller_buyer_complain1);
                } else {
                    statusSubText.setText(R.string.otc_order_detail_seller_buyer_complain2);
                }

                //直接隐藏银行账户号码布局
                ViewUtils.setVisibleOrGone(bankNumLayout, false);
                appealCommandText.setText(appealBean.getAppealCode());
                ViewUtils.setVisibleOrGone(cancelAppealView, isCanceled);
                //如果已进入申述状态，直接隐藏打电话的按钮
                callPhoneLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // A separate pass sets the title colours: one colour for status 2, a shared colour for 0,
        // 1 and 3, and another for 4.
        switch (orderBean.getStatus()) {
            case 2:
                statusText.setTextColor(getResources().getColor(R.color.otc_order_detail_card_seller_cancel_title_color));
                historyTitle.setTextColor(getResources().getColor(R.color.otc_order_detail_card_seller_cancel_title_color));
                break;
            case 0:
            case 1:
            case 3:
                statusText.setTextColor(getResources().getColor(R.color.otc_order_detail_card_seller_title_color));
                historyTitle.setTextColor(getResources().getColor(R.color.otc_order_detail_card_seller_title_color));
                break;
            case 4:
                statusText.setTextColor(getResources().getColor(R.color.otc_order_detail_card_seller_complain_title_color));
                historyTitle.setTextColor(getResources().getColor(R.color.otc_order_detail_card_seller_complain_title_color));
                break;
            default:
                break;
        }
    }

    /**
     * Shows the fee row only for a positive coin fee. When the fee data is null or the coin fee is
     * empty, the method returns without touching the row, so it keeps its previous or default
     * visibility.
     */
    private void bindOrderFee(OtcOrderFee orderFee, RelativeLayout layout, TextView feeText) {
        if (orderFee == null) {
            return;
        }

        String coinFee = orderFee.getCoinFee();
        if (TextUtils.isEmpty(coinFee)) {
            return;
        }
        // The coin fee must be a decimal string for BigDecimal. For example, "0.5" shows "0.5 "
        // plus the fee name, while "0" or "0.00" hides the row.
        if (new BigDecimal(coinFee).compareTo(BigDecimal.ZERO) > 0) {
            layout.setVisibility(View.VISIBLE);
            feeText.setText(coinFee + " " + orderFee.getCoinFeeName());
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUnreadCount(int unreadCount) {
        // The badge is created once and attached to the chat entry, then only its number changes
        // on later calls.
        if (badgeView == null) {
            badgeView = new QBadgeView(this);
            badgeView.bindTarget(msgLayout);
            badgeView.setBadgeGravity(Gravity.END | Gravity.TOP);
            badgeView.setBadgeTextSize(8.0F, true);
            badgeView.setGravityOffset(5.0F, 0.0F, true);
            badgeView.setShowShadow(true);
        }
        badgeView.setBadgeNumber(unreadCount);
        // A count of zero or below hides the badge.
        ViewUtils.setVisibleOrGone(badgeView, unreadCount > 0);
    }

    @Override
    public void showSubmitting() {
        updateReleaseDialog(true);
    }

    @Override
    public void onPaymentSubmitted(boolean finished) {
        // Only a finished submission closes the password dialog; otherwise it stays open so the
        // user can retry.
        if (finished) {
            dismissReleaseDialog();
        }
    }

    @Override
    public void hideSubmitting() {
        updateReleaseDialog(false);
    }

    @Override
    public void showError() {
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
    protected void onDestroy() {
        // Only the local status 0 timer is cancelled here; the presenter's countdown is not
        // touched by this activity.
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }
        super.onDestroy();
    }

    private void startCountDown(OtcOrderDetailInfo orderDetailInfo) {
        // Computes the remaining pay time and ticks it down each second. When time is already up,
        // it reloads the order instead.
        OtcOrderBean orderBean = orderDetailInfo.getOtcOrder();

        long gmtResetCancel = orderBean.getGmtResetCancel();
        long countDown;
        // Elapsed time is counted from the reset time when it is positive, otherwise from
        // creation. For example, with payTerm 15 and creation 100 s ago, totalSeconds = 900 - 100
        // = 800.
        if (gmtResetCancel > 0) {
            countDown = (orderBean.getNow() - gmtResetCancel) / 1000;
        } else {
            countDown = (orderBean.getNow() - orderBean.getGmtCreate()) / 1000;
        }
        int totalSeconds = (int) (orderBean.getPayTerm() * 60 - countDown);
        if (countDownSubscription != null) {
            countDownSubscription.unsubscribe();
            countDownSubscription = null;
        }
        // With at most one second left, no timer starts and the order is reloaded so the server
        // status takes over.
        if (totalSeconds <= 1) {
            ((OtcOrderDetailSellerPresenter) getPresenter()).loadOrderDetail(true);
        } else {
            // Emits 0..totalSeconds, mapped to totalSeconds..0, so take(totalSeconds + 1) makes
            // the last value exactly 0. Ticks are delivered on the main thread because they update
            // views.
            countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(totalSeconds + 1)
                    .map(aLong -> totalSeconds - aLong)
                    .doOnSubscribe(() -> {
                        leftButton.setEnabled(false);
                        releaseFakeBtn.setEnabled(false);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySubscriber() {
                        @Override
                        public void onNext(Object t) {
                            onCountdownTick((Long) t);
                        }

                        public void onCountdownTick(Long aLong) {
                            // At zero the timer stops and the order is reloaded; the text below is
                            // still updated to the final zero.
                            if (aLong == 0L) {
                                countDownSubscription.unsubscribe();
                                ((OtcOrderDetailSellerPresenter) getPresenter()).loadOrderDetail(true);
                            }

                            // If the current card has no countdown view, the timer stops instead
                            // of updating text.
                            if (rightFakeCountDown == null) {
                                countDownSubscription.unsubscribe();
                            } else {
                                // Minutes and seconds are not zero-padded. For example, 125 gives
                                // "2" and "5".
                                String minutes = String.valueOf(aLong / 60L);
                                String seconds = String.valueOf(aLong % 60L);
                                rightFakeCountDown.setText(getString(
                                        R.string.otc_order_detail_residue_pay_time, minutes, seconds));
                            }
                        }
                    });
        }
    }

    private void showCallPhoneDialog(OrderPhone orderPhone) {
        // The dialog shows both numbers, but confirming dials only the secret number.
        String phoneNum = orderPhone.getPhone();
        String secretPhone = orderPhone.getSecretNo();
        DialogUtils.showTelephoneDialog(this, secretPhone, phoneNum, (dialog, which) -> {
            dialog.dismiss();
        }, (dialog, which) -> {
            dialog.dismiss();
            dialPhone(secretPhone);
        });
    }

    private void dialPhone(String secretPhone) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent("android.intent.action.DIAL",
                Uri.parse("tel:" + secretPhone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showBindPhoneDialog() {
        // The cancel button only closes the dialog; the bind button also opens the phone-binding
        // screen.
        DialogUtils.showNewTwoButtonDialog(this, "",
                getString(R.string.otc_order_dailog_bindphone_content),
                getString(R.string.otc_order_dailog_bindphone_cancle),
                getString(R.string.otc_order_dailog_bindphone_bind),
                (dialog, which) -> {
                    dialog.dismiss();
                }
                , (dialog, which) -> {
                    dialog.dismiss();
                    startBindPhone();
                });
    }

    private void startBindPhone() {
        // The extras tell the security screen which link flow to open and which action triggered
        // it.
        Intent intent = new Intent(this, SecurityLinkActivity.class);
        intent.putExtra("LINK_TYPE_KEY", 1);
        intent.putExtra("otc_bind_phone_action", "seller_otc_bind_phone");
        startActivity(intent);
    }

    public void showCallPhoneMenu() {
        // commitAllowingStateLoss lets the menu be added even after state is saved, at the cost of
        // the transaction possibly being lost on restore.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(callPhoneMenu, "CallPhoneBottomMenuFragment");
        ft.commitAllowingStateLoss();
    }

    /**
     * Forwards the code from the phone menu to the presenter, whose bound-phone result comes back
     * through showBoundPhone.
     */
    public void submitPhoneCode(String code) {
        ((OtcOrderDetailSellerPresenter) getPresenter()).submitPhoneCode(code);
    }
}
