/*
 * Binds one currency campaign item into a possibly recycled list row and keeps its countdown live.
 * bindView compares the bean's current time with its begin and end times to pick one of three
 * states: not started, running or ended. Each state sets the progress bar's drawable and fill and
 * chooses which controls show. The first two states also start a one-second Rx timer that rewrites
 * a countdown label and posts a RefreshEvent on EventBus when it runs out. The subscriptions array
 * and progressBars map are shared by every row this instance binds and are keyed by view hash
 * codes, while each holder keeps its own running timer so that a later bind can cancel it.
 */
package com.renbetec.recharge.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.adapter.ViewHandler;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.router.RouterNavigator;
import com.renbetec.baselib.router.UrlBuilder;
import com.renbetec.baselib.util.LocaleManager;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.currencyconfig.bean.ChainInfo;
import com.renbetec.currencyconfig.pricing.CurrencyConfigHelper;
import com.renbetec.finance.ui.CurrencyFinanceRecordActivity;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.request.CallbackSubscriber;
import com.renbetec.recharge.analytics.RechargeAnalytics;
import com.renbetec.recharge.bean.CloudRechargeBean;
import com.renbetec.recharge.event.RefreshEvent;
import com.renbetec.recharge.ui.CloudCurrencyInfoActivity;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.StringUtils;
import com.renbetec.view.DialogUtils;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * getLayoutId supplies the row layout and bindView fills it; the two maps below are the only state
 * this instance keeps across rows.
 */
public class CloudRechargeAdapter implements ViewHandler<EasyViewHolder, CloudRechargeBean> {
    /**
     * Timer subscriptions keyed by the hash code of each row's count TextView; a non-null entry
     * here is the condition bindView checks before cancelling the holder's current timer.
     */
    private SparseArray<Subscription> subscriptions = new SparseArray<>();
    /**
     * Progress bars keyed by their own hash code, kept in insertion order; a lookup with
     * progress.hashCode() returns the bar just found in the row.
     */
    private Map<Integer, ProgressBar> progressBars = new LinkedHashMap<>();

    public CloudRechargeAdapter() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cloud_recharge_item;
    }

    @Override
    public void bindView(EasyViewHolder holder, final int position, final CloudRechargeBean cloudRechargeBean, ViewGroup parent) {
        View itemView = holder.itemView;
        ViewCache viewHolder = holder.getHelper();
        final Context context = holder.itemView.getContext();
        ImageView iconImg = (ImageView) viewHolder.findView(R.id.cloud_recharge_item_icon);
        TextView destValueText = (TextView) viewHolder.findView(R.id.cloud_recharge_item_dest_value);
        TextView nameText = (TextView) viewHolder.findView(R.id.cloud_recharge_item_name);
        TextView abbrText = (TextView) viewHolder.findView(R.id.cloud_recharge_item_fullname);
        TextView progressText = (TextView) viewHolder.findView(R.id.cloud_recharge_item_progress_text);
        ProgressBar progress = (ProgressBar) viewHolder.findView(R.id.cloud_recharge_item_progress);
        TextView countText = (TextView) viewHolder.findView(R.id.cloud_recharge_item_count);
        LinearLayout countLayout = (LinearLayout) viewHolder.findView(R.id.cloud_recharge_count_layout);
        TextView countTextBottom = (TextView) viewHolder.findView(R.id.cloud_recharge_item_count_bottom);
        TextView rechargeSuccessText = (TextView) viewHolder.findView(R.id.cloud_recharge_success);
        ImageView statusImg = (ImageView) viewHolder.findView(R.id.cloud_recharge_status_img);
        TextView moneyBtn = (TextView) viewHolder.findView(R.id.cloud_recharge_btn_left);
        TextView historyBtn = (TextView) viewHolder.findView(R.id.cloud_recharge_btn_right);
        // Stores the bar only on its first bind; rebinding the same recycled view finds the entry
        // already present under the same key.
        if (progressBars.get(progress.hashCode()) == null) {
            progressBars.put(progress.hashCode(), progress);
        }
        // Deposit button: logs the join click and, for a logged-in user, fetches the currency's
        // chains with the stored locale header through the IO-to-main transformer.
        moneyBtn.setOnClickListener(v -> {
            RechargeAnalytics.trackDepositClick(context,"join");


            if (AccountHelper.getInstance().isLogin()) {
                String storedHeader = LocaleManager.getInstance().getStoredHeader();
                CurrencyConfigHelper.fetchChains(cloudRechargeBean.getCurrencyCode(), false, storedHeader)
                        .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                        .subscribe(CallbackSubscriber.create((List<ChainInfo> chains) -> {
                            // Deposit counts as allowed as soon as one chain has it enabled; an
                            // empty chain list leaves this false and shows the dialog.
                            boolean canDeposit = false;
                            for (ChainInfo chainInfo : chains) {
                                if (chainInfo.isDepositEnable()) {
                                    canDeposit = true;
                                    break;
                                }
                            }
                            if (canDeposit) {
                                // Opens the deposit detail route with the currency code passed as
                                // the coin_type pair.
                                RouterNavigator.navigate(context, UrlBuilder.buildUrl("/finance/deposit/detail", new Pair("coin_type", cloudRechargeBean.getCurrencyCode())));
                            } else {
                                // The message puts the upper-cased code into the forbidden-deposit
                                // string (abc becomes ABC), and the dialog's only click handler
                                // just dismisses it.
                                DialogUtils.showBalanceAccessTipDialog(context,
                                        String.format(context.getResources().getString(R.string.balance_forbiden_recharge_content_txt), cloudRechargeBean.getCurrencyCode().toUpperCase(Locale.US)),
                                        "",
                                        null,
                                        null,
                                        context.getResources().getString(R.string.balance_forbiden_instruction_dialog_ok),
                                        true,
                                        null,
                                        (dialog, which) -> {
                                            dialog.dismiss();
                                        });
                            }

                        }));

            } else {
                // Logged-out users are sent to login; the cast needs the row's context to be an
                // Activity.
                LoginNavigator.getInstance().routeLogin((Activity) context, new JumpTarget(null, null));
            }
        });
        // History button: logs the record click, then opens the finance record screen for this
        // coin, or login when logged out.
        historyBtn.setOnClickListener(v -> {
            RechargeAnalytics.trackDepositClick(context,"deposit_record");

            if (AccountHelper.getInstance().isLogin()) {
                Intent intent = new Intent();
                intent.putExtra("coin_type", cloudRechargeBean.getCurrencyCode());
                intent.setClass(context, CurrencyFinanceRecordActivity.class);
                context.startActivity(intent);
            } else {
                LoginNavigator.getInstance().routeLogin((Activity) context, new JumpTarget(null, null));
            }
        });
        // Name and full name are set only when non-empty; an empty value leaves whatever text the
        // view already holds.
        if (!TextUtils.isEmpty(cloudRechargeBean.getCurrencyCode())) {
            nameText.setText(cloudRechargeBean.getCurrencyCode().toUpperCase(Locale.US));
        }
        if (!TextUtils.isEmpty(cloudRechargeBean.getFullName())) {
            abbrText.setText(cloudRechargeBean.getFullName());
        }
        // With no icon URL the default currency drawable is shown; otherwise Picasso loads the
        // image into the view.
        if (!TextUtils.isEmpty(cloudRechargeBean.getIconUrl())) {
            Picasso.with(context).load(cloudRechargeBean.getIconUrl()).into(iconImg);
        } else {
            iconImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_currency_default));
        }
        // Both counts are turned into strings by concatenation and put into their format
        // resources.
        progressText.setText(context.getResources().getString(R.string.cloud_recharge_progress,
                cloudRechargeBean.getCurrentUserCount() + ""));
        destValueText.setText(context.getResources().getString(R.string.cloud_recharge_dest_progress,
                cloudRechargeBean.getTargetUserCount() + ""));
        // Percentage of target reached, rounded to two places with rounding mode 4 (half up)
        // before scaling. For example, 37 of 120 gives 0.308, which becomes 0.31, then 31.00, so
        // the bar shows 31. A target count of zero gives zero without dividing.
        BigDecimal ph = cloudRechargeBean.getTargetUserCount() == 0 ? BigDecimal.ZERO : new BigDecimal(cloudRechargeBean.getCurrentUserCount()).divide(new BigDecimal(cloudRechargeBean.getTargetUserCount()), 2, 4)
                .multiply(new BigDecimal("100"));
        // The success label shows whenever the current count reaches the target, including a
        // target of zero; the ended branch hides it again.
        if (cloudRechargeBean.getCurrentUserCount() >= cloudRechargeBean.getTargetUserCount()) {
            rechargeSuccessText.setVisibility(View.VISIBLE);
        } else {
            rechargeSuccessText.setVisibility(View.GONE);
        }
        // The layout's own values are kept on first bind and restored on every bind, so offline
        // styling does not carry over to a recycled view.
        Object[] defaults = (Object[]) moneyBtn.getTag(R.id.cloud_recharge_btn_left);
        // The array's order is fixed: button text, button colors, name colors, count size in
        // pixels, status drawable, enabled flag, status visibility. The casts below depend on that
        // order.
        if (defaults == null) {
            defaults = new Object[]{moneyBtn.getText(), moneyBtn.getTextColors(), nameText.getTextColors(),
                    countText.getTextSize(), statusImg.getDrawable(), moneyBtn.isEnabled(), statusImg.getVisibility()};
            moneyBtn.setTag(R.id.cloud_recharge_btn_left, defaults);
        }
        moneyBtn.setText((CharSequence) defaults[0]);
        moneyBtn.setTextColor((ColorStateList) defaults[1]);
        nameText.setTextColor((ColorStateList) defaults[2]);
        // getTextSize returns pixels, so the size goes back with COMPLEX_UNIT_PX; the default sp
        // unit would scale it a second time.
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (Float) defaults[3]);
        statusImg.setImageDrawable((Drawable) defaults[4]);
        moneyBtn.setEnabled((Boolean) defaults[5]);
        statusImg.setVisibility((Integer) defaults[6]);
        // A state is chosen only when the current time is non-negative and both begin and end are
        // positive. Otherwise no branch runs, and progress, timers and the row click are left as
        // the previous bind set them.
        if (cloudRechargeBean.getCurrentTime() >= 0 && cloudRechargeBean.getBeginAt() > 0 && cloudRechargeBean.getEndAt() > 0) {
            // Not started: partial bar with the normal drawable, countdown layout shown, end count
            // and button row hidden.
            if (cloudRechargeBean.getCurrentTime() < cloudRechargeBean.getBeginAt()) {//未开始
                progressBars.get(progress.hashCode()).setProgressDrawable(context.getResources().getDrawable(R.drawable.cloud_lock_cabin_item_progress_bg));
                progressBars.get(progress.hashCode()).setProgress(ph.intValue());
                countLayout.setVisibility(View.VISIBLE);
                countText.setVisibility(View.GONE);
                viewHolder.findView(R.id.cloud_recharge_img_divider).setVisibility(View.GONE);
                viewHolder.findView(R.id.cloud_recharge_btn_layout).setVisibility(View.GONE);
                // Times are in milliseconds and the division truncates; a begin time 10,500 ms
                // ahead gives 10 seconds.
                long seconds = (cloudRechargeBean.getBeginAt() - cloudRechargeBean.getCurrentTime()) / 1000;
                // The holder's timer is cancelled only when one was stored under this count view's
                // key, so a previous countdown stops writing into the reused row.
                if (subscriptions.get(countText.hashCode()) != null) {
                    if (holder.subscription != null) {
                        holder.subscription.unsubscribe();
                        holder.subscription = null;
                    }
                }
                // With less than one whole second left, no timer starts and the bottom countdown
                // text stays as it was.
                if (seconds > 0) {
                    // interval emits 0, 1, 2, … one second apart, and take stops after the given
                    // number of seconds, so the last value is seconds - 1 and completion follows
                    // roughly that many seconds later.
                    holder.subscription = Observable.interval(1, TimeUnit.SECONDS)
                            .take((int) seconds)
                            .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                            .map(time -> {
                                String format = context.getString(R.string.cloud_count_down_day_desc);
                                // The first tick (time 0) arrives after one second but still shows
                                // the full count. For 93784 seconds left: 1 day, 26 % 24 = 2
                                // hours, 184 / 60 = 3 minutes, 184 % 60 = 4 seconds.
                                long leftSeconds = seconds - time;
                                long day = leftSeconds / 86400;
                                long hour = (leftSeconds / 3600) % 24;
                                long min = ((leftSeconds % 3600) / 60);
                                long s = (leftSeconds % 3600) % 60;
                                return String.format(format,
                                        StringUtils.wrapStartCountdownUnit(StringUtils.toTimeText(day)),
                                        StringUtils.wrapStartCountdownUnit(StringUtils.toTimeText(hour)),
                                        StringUtils.wrapStartCountdownUnit(StringUtils.toTimeText(min)),
                                        StringUtils.wrapStartCountdownUnit(StringUtils.toTimeText(s)));
                            })
                            .subscribe(new Subscriber<String>() {
                                // When the start countdown ends, a RefreshEvent is posted so that
                                // listeners can reload the list.
                                @Override
                                public void onCompleted() {
                                    //刷新数据
                                    EventBus.getDefault().post(new RefreshEvent());
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(String s) {
                                    setCountdownText(s);

                                }

                                // Adds the start label in front of the time and shows it as styled
                                // text in the bottom line; empty strings are skipped.
                                public void setCountdownText(String text) {
                                    if (!TextUtils.isEmpty(text)) {
                                        text = context.getString(R.string.cloud_lock_cabin_activity_start) + " " + text;
                                        countTextBottom.setText(StringUtils.toStyledText(text));
                                    }
                                }
                            });
                    // Stores the new timer under the count view's key so that the next bind of
                    // this row knows it should cancel the holder's subscription.
                    subscriptions.put(countText.hashCode(), holder.subscription);
                }
                //未开始
            } else if (cloudRechargeBean.getCurrentTime() >= cloudRechargeBean.getBeginAt() && cloudRechargeBean.getCurrentTime() < cloudRechargeBean.getEndAt()) {//已开始
                // Once the target count is reached, the bar gets the reached drawable and is full.
                if (cloudRechargeBean.getCurrentUserCount() >= cloudRechargeBean.getTargetUserCount()) {//进度条结束
                    progressBars.get(progress.hashCode()).setProgressDrawable(context.getResources().getDrawable(R.drawable.cloud_lock_cabin_item_progress_bg_1));
                    // Uses the bar's maximum instead of ph, because ph goes above 100 once the
                    // current count passes the target (for example 150 of 100 gives 150).
                    progressBars.get(progress.hashCode()).setProgress(progress.getMax());
                } else {
                    progressBars.get(progress.hashCode()).setProgressDrawable(context.getResources().getDrawable(R.drawable.cloud_lock_cabin_item_progress_bg));
                    progressBars.get(progress.hashCode()).setProgress(ph.intValue());
                }
                countLayout.setVisibility(View.GONE);
                countText.setVisibility(View.VISIBLE);
                viewHolder.findView(R.id.cloud_recharge_img_divider).setVisibility(View.VISIBLE);
                viewHolder.findView(R.id.cloud_recharge_btn_layout).setVisibility(View.VISIBLE);
                // Seconds until the end, truncated the same way as the start countdown.
                long seconds = (cloudRechargeBean.getEndAt() - cloudRechargeBean.getCurrentTime()) / 1000;
                if (subscriptions.get(countText.hashCode()) != null) {
                    if (holder.subscription != null) {
                        holder.subscription.unsubscribe();
                        holder.subscription = null;
                    }
                }
                if (seconds > 0) {
                    // Same one-second timer as the start countdown, but it uses the end-unit
                    // wrapper and writes to the main count text.
                    holder.subscription = Observable.interval(1, TimeUnit.SECONDS)
                            .take((int) seconds)
                            .compose(RxTransformers.applyIoToMainWithLifecycle(null))
                            .map(time -> {
                                String format = context.getString(R.string.cloud_count_down_day_desc);
                                long leftSeconds = seconds - time;
                                long day = leftSeconds / 86400;
                                long hour = (leftSeconds / 3600) % 24;
                                long min = ((leftSeconds % 3600) / 60);
                                long s = (leftSeconds % 3600) % 60;
                                return String.format(format,
                                        StringUtils.wrapEndCountdownUnit(StringUtils.toTimeText(day)),
                                        StringUtils.wrapEndCountdownUnit(StringUtils.toTimeText(hour)),
                                        StringUtils.wrapEndCountdownUnit(StringUtils.toTimeText(min)),
                                        StringUtils.wrapEndCountdownUnit(StringUtils.toTimeText(s)));
                            })
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {
                                    // The ended text is shown before the refresh is posted, so the
                                    // row reads as ended until the reload rebinds it.
                                    countText.setText(context.getString(R.string.cloud_lock_cabin_activity_ended));
                                    //刷新数据
                                    EventBus.getDefault().post(new RefreshEvent());
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(String s) {
                                    setCountdownText(s);
                                }

                                // Adds the end label in front of the time and shows it in the
                                // count view; empty strings are skipped.
                                public void setCountdownText(String text) {
                                    if (!TextUtils.isEmpty(text)) {
                                        text = context.getString(R.string.cloud_lock_cabin_activity_end) + " " + text;
                                        countText.setText(StringUtils.toStyledText(text));
                                    }
                                }
                            });
                    // Replaces the stored entry for this count view with the running-phase timer.
                    subscriptions.put(countText.hashCode(), holder.subscription);
                }
            } else {//已下架
                // Ended: any timer on this holder is cancelled without checking the map, since no
                // countdown applies to this state.
                if (holder.subscription != null) {
                    holder.subscription.unsubscribe();
                    holder.subscription = null;
                }
                statusImg.setVisibility(View.VISIBLE);
                // The one-argument setTextSize uses sp units; the stored pixel size restores the
                // original on the next bind.
                countText.setTextSize(11);
                // Ended with the target reached: full bar with the completed drawable and the
                // first offline tip.
                if (cloudRechargeBean.getCurrentUserCount() >= cloudRechargeBean.getTargetUserCount()) {
                    countText.setText(context.getResources().getString(R.string.cloud_recharge_offline_tips_1));
                    //已完成
                    progressBars.get(progress.hashCode()).setProgressDrawable(context.getResources().getDrawable(R.drawable.cloud_lock_cabin_item_progress_bg_3));
                    progressBars.get(progress.hashCode()).setProgress(progress.getMax());
                } else {
                    //未完成
                    progressBars.get(progress.hashCode()).setProgressDrawable(context.getResources().getDrawable(R.drawable.cloud_lock_cabin_item_progress_bg_2));
                    progressBars.get(progress.hashCode()).setProgress(ph.intValue());
                    countText.setText(context.getResources().getString(R.string.cloud_recharge_offline_tips_2));
                    // Only the unfinished case replaces the status drawable; the finished case
                    // keeps the layout's drawable, restored above.
                    statusImg.setImageDrawable(context.getResources().getDrawable(R.drawable.cloud_recharge_item_nodone));
                }
                // These button, color and visibility changes are undone by the restore block at
                // the start of the next bind.
                moneyBtn.setEnabled(false);
                moneyBtn.setText(context.getResources().getString(R.string.cloud_recharge_offline));
                moneyBtn.setTextColor(context.getResources().getColor(R.color.color_white));
                rechargeSuccessText.setVisibility(View.GONE);
                countLayout.setVisibility(View.GONE);
                nameText.setTextColor(context.getResources().getColor(R.color.baseColorSecondaryText));
            }
            // Clicking the row opens the currency info screen with the code as the currency extra;
            // this listener is set only when the time values are valid.
            itemView.setOnClickListener(v -> {
                RechargeAnalytics.trackIntroClick(context, cloudRechargeBean.getCurrencyCode());
                Intent intent = new Intent(context, CloudCurrencyInfoActivity.class);
                intent.putExtra("currency", cloudRechargeBean.getCurrencyCode());
                context.startActivity(intent);
            });
        }
    }

}
