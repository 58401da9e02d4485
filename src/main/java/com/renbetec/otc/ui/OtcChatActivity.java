/*
 * Chat screen for one order between the user and the other party, acting as the view that
 * OtcChatPresenter drives through the OtcChatView interface. The presenter loads messages into the
 * RecyclerView and pushes order info, status, online state and loading state back here. The
 * activity handles the local UI: sending typed text, toggling the photo panel, pull-to-refresh,
 * closing the screen, and a per-second payment countdown built from the order's timestamps. Two
 * pieces of state are shared across handlers. The loading overlay's visibility decides whether
 * closing needs confirmation, and the refresh layout's bottom margin switches between two
 * dimensions depending on whether the photo panel is open.
 */
package com.renbetec.otc.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.otc.bean.OtcOrderBean;
import com.renbetec.otc.bean.OtcOrderDetailInfo;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.helper.OtcAmountUtils;
import com.renbetec.otc.persenter.OtcChatPresenter;
import com.renbetec.otc.tracking.OtcTracker;
import com.renbetec.otc.widget.AvatarImageView;
import com.renbetec.otc.widget.IndicatorPotView;
import com.renbetec.page.SmartRefreshHeader;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.view.LoadingLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * createView returns this activity, so every presenter call back into the UI arrives on the
 * OtcChatView methods below.
 */
public class OtcChatActivity extends BaseActivity<OtcChatPresenter, OtcChatPresenter.OtcChatView> implements OtcChatPresenter.OtcChatView {

    private LoadingLayout loadingLayout;
    private AvatarImageView dealerAvatar;
    private TextView dealerNameTv;
    private IndicatorPotView dealerIndicator;
    private ImageView dealerSignIv;
    private TextView closeTv;
    private TextView takePhotoTv;
    private TextView photographTv;
    private LinearLayout photoLayout;
    private LinearLayout dealerLayout;
    private View topView;
    private TextView countdownTv;
    private TextView amountTv;
    private TextView orderStatusTv;
    private RecyclerView contentRv;
    private SmartRefreshLayout refreshLayout;
    private SmartRefreshHeader refreshHeader;
    private EditText inputEt;
    private TextView inputImageTv;
    /**
     * Holds the running payment countdown. startCountdown replaces it, and it is cancelled on
     * statuses 2 and 3, when it reaches zero, and in onDestroy.
     */
    private Subscription countdownSubscription;
    /**
     * Uid of the other party, taken from showOrderInfo and passed to MerchantDetailActivity. It
     * stays 0 until order info has arrived.
     */
    private long merchantId;
    private InputMethodManager inputMethodManager;
    private RelativeLayout rootLayout;
    /**
     * While this overlay is shown, back, the top area and the close button ask for confirmation
     * instead of finishing at once.
     */
    private RelativeLayout loadingOverlay;

    /**
     * Rewritten on every dispatched touch and only read right after it is set.
     */
    private boolean touchInContent = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_chat;
    }

    protected boolean needsDefaultWindowStyle() {
        return false;
    }

    @Override
    protected void initViews() {
        // A value of -1 is MATCH_PARENT, so the window fills the screen and is anchored to the
        // top.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = -1;
        lp.width = -1;
        lp.gravity = Gravity.TOP;
        getWindow().setAttributes(lp);

        dealerAvatar = (AvatarImageView) viewFinder.findView(R.id.otc_chat_dealer_logo);
        dealerNameTv = (TextView) viewFinder.findView(R.id.otc_chat_dealer_name);
        dealerSignIv = (ImageView) viewFinder.findView(R.id.otc_chat_dealer_sign);
        closeTv = (TextView) viewFinder.findView(R.id.otc_chat_close);
        countdownTv = (TextView) viewFinder.findView(R.id.otc_chat_countdown);
        amountTv = (TextView) viewFinder.findView(R.id.otc_chat_amount);
        contentRv = (RecyclerView) viewFinder.findView(R.id.otc_chat_content_rv);
        refreshLayout = (SmartRefreshLayout) viewFinder.findView(R.id.otc_chat_refresh_layout);
        inputEt = (EditText) viewFinder.findView(R.id.otc_chat_input);
        orderStatusTv = (TextView) viewFinder.findView(R.id.otc_chat_order_status);
        inputImageTv = (TextView) viewFinder.findView(R.id.otc_chat_input_image);
        dealerIndicator = (IndicatorPotView) viewFinder.findView(R.id.otc_chat_dealer_indicator);
        dealerLayout = (LinearLayout) viewFinder.findView(R.id.otc_chat_dealer_layout);
        photoLayout = (LinearLayout) viewFinder.findView(R.id.otc_chat_photo_layout);
        topView = viewFinder.findView(R.id.otc_chat_top_view);
        takePhotoTv = (TextView) viewFinder.findView(R.id.otc_chat_takephoto);
        photographTv = (TextView) viewFinder.findView(R.id.otc_chat_photograph);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.otc_chat_loading_layout);
        loadingOverlay = (RelativeLayout) viewFinder.findView(R.id.tc_chat_layout_loading);
        photoLayout.setVisibility(View.GONE);
        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        contentRv.setLayoutManager(llm);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rootLayout = (RelativeLayout) viewFinder.findView(R.id.otc_chat_rl_root);
        gIOignoreView(rootLayout);

    }

    /**
     * Back is always consumed here: it opens the confirm dialog while loading, otherwise it
     * finishes. Returning true stops the default back handling. Any other key goes to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (loadingOverlay.isShown()) {
                showCloseConfirm(getResources().getString(R.string.otc_chat_close_tip));
            } else {
                finish();
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void initData() {
        // Tapping the area above the chat closes the screen under the same rule as back and the
        // close button.
        topView.setClickable(true);
        topView.setOnClickListener(view -> {
            if (loadingOverlay.isShown()) {
                showCloseConfirm(getResources().getString(R.string.otc_chat_close_tip));
            } else {
                finish();
            }
        });
        closeTv.setClickable(true);
        closeTv.setOnClickListener(view -> {
            OtcTracker.trackClick(this, "contact_close");
            if (loadingOverlay.isShown()) {
                showCloseConfirm(getResources().getString(R.string.otc_chat_close_tip));
            } else {
                finish();
            }
        });
        inputImageTv.setClickable(true);
        inputImageTv.setOnClickListener(view -> {
            // Toggles the photo panel. Opening it hides the keyboard and clears input focus, so a
            // later tap on the input fires onFocusChange(true), which closes the panel again. The
            // list's bottom margin grows while the panel is open, so the panel does not cover
            // messages.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) refreshLayout.getLayoutParams();
            Drawable image = null;
            if (photoLayout.getVisibility() == View.GONE) {
                image = ContextCompat.getDrawable(this, R.drawable.otc_keyboard);
                photoLayout.setVisibility(View.VISIBLE);
                inputMethodManager.hideSoftInputFromWindow(inputEt.getWindowToken(), 0);
                inputEt.clearFocus();
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, getResources().getDimensionPixelOffset(R.dimen.otc_chat_rv_marginbottom));

            } else {
                image = ContextCompat.getDrawable(this, R.drawable.otc_chating);
                photoLayout.setVisibility(View.GONE);
                lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, getResources().getDimensionPixelOffset(R.dimen.otc_chat_rv_normal_marginbottom));

            }

            // setCompoundDrawables draws using the drawable's own bounds, so without setBounds the
            // icon would have zero size and not appear.
            image.setBounds(0, 0, image.getMinimumWidth(),
                    image.getMinimumHeight()); //设置图片参数
            inputImageTv.setCompoundDrawables(null, null, image, null);
            // Setting the params again is what makes the changed margin take effect in a new
            // layout pass.
            refreshLayout.setLayoutParams(lp);
        });


        takePhotoTv.setClickable(true);
        takePhotoTv.setOnClickListener(view -> {
            getPresenter().takePhoto();
        });

        photographTv.setClickable(true);
        photographTv.setOnClickListener(view -> {
            getPresenter().photograph();
        });

        contentRv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a shrinking list bottom triggers this, for example 1800 to 1100 when the
                // keyboard opens. After 100 ms the list scrolls to the newest message; growing
                // back does nothing.
                if (bottom < oldBottom) {
                    contentRv.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            getPresenter().scrollToBottom();
                        }
                    }, 100);
                }
            }

        });

        initInput();
        initRefresh();

        dealerLayout.setClickable(true);
        dealerLayout.setOnClickListener(view -> {
            OtcTracker.trackClick(this, "contact_merchant");
            Intent intent = new Intent(this, MerchantDetailActivity.class);
            intent.putExtra("merchant_id", merchantId);
            startActivity(intent);
        });

        // Retry reloads with false, unlike pull-to-refresh, which passes true.
        loadingLayout.setOnRetryClickListener(view -> getPresenter().loadMessages(false));


    }

    private void initRefresh() {
        // Load-more is disabled, so only onRefresh ever fires, and onLoadMore is intentionally
        // empty.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getPresenter().loadMessages(true);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

            }

        });
        refreshHeader = new SmartRefreshHeader(this);
        // The header's last-update label is set once, from the time the screen opens.
        String lastText = DateUtils.formatLastUpdate(DateUtils.getCurrentDate());
        refreshHeader.setLastUpdateText(lastText);

        refreshLayout.setRefreshHeader(refreshHeader);
    }

    private void initInput() {
        inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus restores the chat icon, closes the photo panel and its larger
                // margin, and scrolls to the bottom so the latest message stays visible above the
                // keyboard.
                if (hasFocus) {
                    Drawable image = ContextCompat.getDrawable(OtcChatActivity.this, R.drawable.otc_chating);
                    photoLayout.setVisibility(View.GONE);
                    image.setBounds(0, 0, image.getMinimumWidth(),
                            image.getMinimumHeight()); //设置图片参数
                    inputImageTv.setCompoundDrawables(null, null, image, null);
                    photoLayout.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) refreshLayout.getLayoutParams();
                    lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, getResources().getDimensionPixelOffset(R.dimen.otc_chat_rv_normal_marginbottom));
                    refreshLayout.setLayoutParams(lp);


                    getPresenter().scrollToBottom();
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // This only warns when offline. The send logic below still runs.
                    if (!NetworkStatus.isNetworkConnected(OtcChatActivity.this)) {
                        ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.server_error);
                    }
                    boolean handled = false;

                    // Send the typed text on the keyboard's send action or on enter
                    if (event == null &&
                            (actionId == EditorInfo.IME_ACTION_SEND)) {
                        if (!TextUtils.isEmpty(inputEt.getText())) {
                            getPresenter().sendMessage(inputEt.getText().toString());
                            inputEt.setText("");
                        }
                        handled = true;
                    } else if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (!TextUtils.isEmpty(inputEt.getText())) {
                                getPresenter().sendMessage(inputEt.getText().toString());
                                inputEt.setText("");
                            }
                        }
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    /**
     * Confirm dismisses the dialog and finishes the activity; cancel only dismisses, leaving the
     * chat open.
     */
    private void showCloseConfirm(String msg) {
        new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(R.string.otc_chat_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setNegativeButton(R.string.otc_chat_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
                .create().show();
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // The visibility is changed only when the requested state differs from what isShown
        // reports.
        if (visible && !loadingOverlay.isShown()) {
            loadingOverlay.setVisibility(View.VISIBLE);
        } else if (!visible && loadingOverlay.isShown()) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void stopRefresh() {
        // finishRefresh is called only during an active refresh, so calling stopRefresh after a
        // normal load has no effect.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.finishRefresh();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Raw coordinates are screen-based, matching the on-screen rectangle from getViewRect. The
        // event is still passed on to super, so the list keeps receiving the touch.
        float x = ev.getRawX();
        float y = ev.getRawY();
        // Touching the message list hides the soft keyboard
        touchInContent = getViewRect(contentRv).contains(x, y);
        if (touchInContent) {
            this.inputMethodManager.hideSoftInputFromWindow(this.inputEt.getWindowToken(), 0);
            this.inputEt.clearFocus();
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns the view's area in screen coordinates. For example, a view at (0, 300) sized
     * 1080x1200 gives RectF(0, 300, 1080, 1500).
     */
    public static RectF getViewRect(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return new RectF(position[0], position[1], position[0] + view.getWidth(), position[1] + view.getHeight());
    }

    @Override
    protected OtcChatPresenter createPresenter() {
        return new OtcChatPresenter();
    }

    @Override
    protected OtcChatPresenter.OtcChatView createView() {
        return this;
    }

    @Override
    public void showOrderInfo(String uName, OtcOrderDetailInfo orderInfo, int dealerLevel) {
        // Shows the amount with its currency symbol and uses the first character of a non-empty
        // name as the avatar text. It then stores the other party's uid and applies status, which
        // also starts the countdown.
        OtcOrderBean orderBean = orderInfo.getOtcOrder();
        OtcAmountUtils.setFormattedText(amountTv, OtcDynamicModel.getCurrencySymbol(orderBean.getCurrency()), orderBean.getAmount().doubleValue());
        dealerNameTv.setText(uName);
        if (!TextUtils.isEmpty(uName)) {
            dealerAvatar.setText(uName.substring(0, 1));
        }
        updateDealerBadge(dealerLevel);

        merchantId = orderInfo.getOtherInfo().getUid();
        updateOrderStatus(orderBean);
    }

    @Override
    public void updateOrderStatus(OtcOrderBean bean) {
        // The countdown is restarted on every status update. Statuses 2 and 3 then cancel it and
        // hide the timer, and values outside 0 to 4 leave the status text unchanged.
        startCountdown(bean);
        switch (bean.getStatus()) {
            case 0:
                orderStatusTv.setText(getResources().getString(R.string.otc_order_status_unpay));
                break;
            case 1:
                // Status 1 shows different text for the buyer and the seller.
                if (!bean.isSeller()) {
                    orderStatusTv.setText(getResources().getString(R.string.otc_order_status_buy_paid));
                } else {
                    orderStatusTv.setText(getResources().getString(R.string.otc_order_status_sell_paid));
                }

                break;
            case 2:
                orderStatusTv.setText(getResources().getString(R.string.otc_order_status_cancel));
                if (countdownSubscription != null) countdownSubscription.unsubscribe();
                countdownTv.setVisibility(View.INVISIBLE);
                break;
            case 3:
                orderStatusTv.setText(getResources().getString(R.string.otc_order_status_finished));
                if (countdownSubscription != null) countdownSubscription.unsubscribe();
                countdownTv.setVisibility(View.INVISIBLE);
                break;
            case 4:
                orderStatusTv.setText(getResources().getString(R.string.otc_order_status_appeal));
                break;
        }
    }

    private void updateDealerBadge(int dealerLevel) {
        // Level 2 shows the v icon and level 3 the crown. Any other level clears the image with
        // resource 0.
        switch (dealerLevel) {
            case 2:
                dealerSignIv.setImageResource(R.drawable.otc_market_v_icon);
                break;
            case 3:
                dealerSignIv.setImageResource(R.drawable.otc_market_crown_icon);
                break;
            default:
                dealerSignIv.setImageResource(0);
                break;
        }
    }

    private void startCountdown(OtcOrderBean orderBean) {
        // Remaining seconds equal payTerm in minutes times 60, minus the seconds elapsed since
        // creation. For example, payTerm 15 and now minus gmtCreate of 300000 ms gives 900 - 300 =
        // 600.
        long beginCpl = (orderBean.getNow() - orderBean.getGmtCreate()) / 1000;
        int mtes = (int) (orderBean.getPayTerm() * 60 - beginCpl);
        // Cancelling first ensures only one countdown ever updates the label.
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }
        if (mtes <= 0) {
            countdownTv.setVisibility(View.INVISIBLE);
        } else {
            // interval emits 0, 1, 2 and so on, with the first value immediately. take(mtes + 1)
            // with map(mtes - i) turns 600 into 600 down to 0 over 600 seconds. Updates are
            // observed on the main thread because they touch views.
            countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(mtes + 1)
                    .map(i -> mtes - i)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySubscriber() {
                        @Override
                        public void onNext(Object o) {
                            onCountdownTick((Long) o);
                        }

                        public void onCountdownTick(Long seconds) {
                            // At zero the timer stops, the presenter is told, and the label is
                            // hidden. The label text is still set below, to 0 minutes and 0
                            // seconds.
                            if (seconds.longValue() == 0L) {
                                countdownSubscription.unsubscribe();
                                getPresenter().onCountdownFinished();
                                countdownTv.setVisibility(View.INVISIBLE);
                            }

                            // Minutes and seconds are not zero-padded, so 605 becomes "10" and "5"
                            // before formatting.
                            String min = String.valueOf(seconds.longValue() / 60);
                            String sec = String.valueOf(seconds.longValue() % 60);
                            String countDown = String.format(getResources().getString(R.string.otc_chat_countdown), min, sec);
                            countdownTv.setText(countDown);
                        }
                    });
        }
    }

    @Override
    public void setOnlineStatus(boolean isOnline) {
        // The indicator's center dot uses the online or offline color resource.
        dealerIndicator.setCenterColor(isOnline ? getResources().getColor(R.color.otc_avatar_on_line_color) : getResources().getColor(R.color.otc_avatar_off_line_color));
    }

    /**
     * Closes the photo panel from the presenter side and restores the normal bottom margin of the
     * list.
     */
    @Override
    public void hidePhotoPanel() {
        photoLayout.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) refreshLayout.getLayoutParams();
        lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, getResources().getDimensionPixelOffset(R.dimen.otc_chat_rv_normal_marginbottom));
        refreshLayout.setLayoutParams(lp);
    }

    @Override
    protected void onDestroy() {

        // Cancelling here keeps tick callbacks from updating views after the activity is
        // destroyed.
        super.onDestroy();
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
            countdownSubscription = null;
        }
    }

    /**
     * These accessors let the presenter drive the refresh state, the message list and the loading
     * or retry layout directly.
     */
    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getContentRecycler() {
        return contentRv;
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

}
