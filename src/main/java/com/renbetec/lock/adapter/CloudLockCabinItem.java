/*
 * Binds one locking-campaign row in a RecyclerView: it first cancels the row's old timer and
 * restores the default look, then picks a phase from the bean's system, start and end times.
 * Before the start it runs a per-second countdown to the start; inside the window it counts down
 * to the end; after the end the row is greyed, its progress views hidden and its height fixed.
 * Live countdowns are kept in a map keyed by the count view's hash code, so binding the same view
 * again cancels its earlier timer. When a countdown completes, a CabinTypeEvent with the item's
 * type is posted on the default EventBus. Tag, type, rate range, minimum amount, subscription
 * progress, icon and name are filled in afterwards, and a click opens the detail screen.
 */
package com.renbetec.lock.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.ViewHandler;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.lock.tracking.LockRewardTracker;
import com.renbetec.lock.bean.CloudLockCabinBean;
import com.renbetec.lock.events.CabinTypeEvent;
import com.renbetec.lock.ui.CloudLockCabinDetailActivity;
import com.renbetec.utils.RxTransformers;
import com.renbetec.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class CloudLockCabinItem implements ViewHandler<EasyViewHolder, CloudLockCabinBean> {


    /**
     * key 是View的hashCode
     */
    private SparseArray<Subscription> countdowns = new SparseArray<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_cloud_lock_cabin_item;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void bindView(final EasyViewHolder holder, int position, final CloudLockCabinBean item, ViewGroup parent) {
        final View itemView = holder.itemView;
        final ViewCache viewCache = holder.getHelper();
        final Context context = holder.itemView.getContext();
        TextView name = viewCache.findView(R.id.cloud_lock_cabin_item_name);
        ImageView icon = viewCache.findView(R.id.cloud_lock_cabin_item_icon);
        TextView rate = viewCache.findView(R.id.cloud_lock_cabin_item_rate);
        TextView type = viewCache.findView(R.id.cloud_lock_cabin_item_type);
        TextView min = viewCache.findView(R.id.cloud_lock_cabin_item_min);
        TextView progressText = viewCache.findView(R.id.cloud_lock_cabin_item_progress_text);
        TextView progress = viewCache.findView(R.id.cloud_lock_cabin_item_progress_value);
        ProgressBar progressBar = viewCache.findView(R.id.cloud_lock_cabin_item_progress);


        TextView activityType = viewCache.findView(R.id.cloud_lock_cabin_activity_type);
        ImageView cloudCabinIcon = viewCache.findView(R.id.cloud_lock_icon);
        ImageView rightCornerIcon = viewCache.findView(R.id.cloud_lock_right_corner_icon);
        final TextView countText = viewCache.findView(R.id.cloud_lock_cabin_item_count);
        LinearLayout countLayout = viewCache.findView(R.id.cloud_lock_cabin_count_layout);


        // This must run before the new phase is chosen, or the previous item's onNext would keep
        // overwriting countText alongside the new timer.
        Subscription running = countdowns.get(countText.hashCode());
        if (running != null) {
            running.unsubscribe();
            countdowns.remove(countText.hashCode());
        }

        // A recycled row may have shown an ended item: back to the layout's look first.
        countText.setTextColor(context.getResources().getColor(R.color.global_main_text_color));
        progressText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        rate.setTextColor(context.getResources().getColor(R.color.global_main_text_color));
        name.setTextColor(context.getResources().getColor(R.color.global_main_text_color));
        type.setTextColor(context.getResources().getColor(R.color.global_main_text_color));
        min.setTextColor(context.getResources().getColor(R.color.global_main_text_color));
        // The ended branch pins the row to 230dp; WRAP_CONTENT undoes that when the row is reused
        // for an item that has not ended.
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        // The times are treated as milliseconds, since the gaps below are divided by 1000 to get
        // seconds for a one-second timer. With a negative system time or a non-positive start or
        // end time, no phase applies: the count area keeps its reset look and no timer starts.
        if (item.getSystemTime() < 0 || item.getSubscribeStartTime() <= 0 || item.getSubscribeEndTime() <= 0) {
        } else if (item.getSystemTime() < item.getSubscribeStartTime()) {
            countLayout.setBackground(context.getResources().getDrawable(R.drawable.cloud_lock_cabin_item_count_organge_bg));

            // The gap is in milliseconds and integer division truncates it to whole seconds: a
            // start 90,500 ms after the system time gives leftCount 90, so the timer ticks 90
            // times; a gap under one second gives 0 and no timer starts.
            long curSeconds = item.getSubscribeStartTime() - item.getSystemTime();
            long leftCount = curSeconds / 1000;

            if (countdowns.get(countText.hashCode()) != null) {
                holder.subscription.unsubscribe();
                holder.subscription = null;
            }
            if (leftCount > 0) {
                // interval emits 0, 1, 2, ... one second apart, and take stops it after leftCount
                // values, which then triggers onCompleted. The subscription is kept on the holder
                // and in countdowns so that a later bind can cancel it.
                holder.subscription = Observable.interval(1, TimeUnit.SECONDS)
                        .take((int) leftCount)
                        .compose(RxTransformers.<Long>applyIoToMainWithLifecycle(null))
                        .map(aLong -> {
                            String timeFormat = context.getString(R.string.cloud_count_down_day_desc);
                            // aLong is the tick index, so the first value shown is leftCount and
                            // the last is 1. Example: countLong 90061 gives D=1 (25 hours / 24),
                            // H=1 (25 % 24), M=1 (61 s / 60) and S=1.
                            long countLong = leftCount - aLong;
                            long D = countLong / 3600 / 24;
                            long H = countLong / 3600 % 24;
                            long M = countLong % 3600 / 60;
                            long S = countLong % 3600 % 60;
                            // The format string takes four arguments in day, hour, minute, second
                            // order; each part goes through toTimeText and then the start-style
                            // unit wrapper.
                            timeFormat = String.format(timeFormat,
                                    StringUtils.wrapStartCountdownUnit(StringUtils.toTimeText(D)),
                                    StringUtils.wrapStartCountdownUnit(StringUtils.toTimeText(H)),
                                    StringUtils.wrapStartCountdownUnit(StringUtils.toTimeText(M)),
                                    StringUtils.wrapStartCountdownUnit(StringUtils.toTimeText(S)));
                            return timeFormat;
                        })
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                                // By the last tick the start time has passed; the event carries
                                // this item's type, and the row itself is not redrawn here.
                                CabinTypeEvent cabinTypeEvent = new CabinTypeEvent(item.getType());
                                EventBus.getDefault().post(cabinTypeEvent);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(String s) {
                                showStartCountdown(s);
                            }

                            public void showStartCountdown(String s) {
                                // Empty text is skipped, leaving the previous countdown on screen.
                                if (!TextUtils.isEmpty(s)) {
                                    String count = context.getString(R.string.cloud_lock_cabin_activity_start) + " " + s;
                                    countText.setText(StringUtils.toStyledText(count));
                                }
                            }
                        });
                // Keyed by the count view's hash code, matching the lookup at the top of bindView.
                countdowns.put(countText.hashCode(), holder.subscription);
            }
        } else if (item.getSystemTime() >= item.getSubscribeStartTime() && item.getSystemTime() < item.getSubscribeEndTime()) {
            // Inside [start, end): the default background and a countdown to the end time, built
            // like the start countdown but with the end-style unit wrapper and label.
            countLayout.setBackground(context.getResources().getDrawable(R.drawable.cloud_lock_cabin_item_count_bg));

            long curSeconds = item.getSubscribeEndTime() - item.getSystemTime();
            long leftCount = curSeconds / 1000;

            if (countdowns.get(countText.hashCode()) != null) {
                holder.subscription.unsubscribe();
                holder.subscription = null;
            }
            if (leftCount > 0) {
                holder.subscription = Observable.interval(1, TimeUnit.SECONDS)
                        .take((int) leftCount)
                        .compose(RxTransformers.<Long>applyIoToMainWithLifecycle(null))
                        .map(aLong -> {
                            String timeFormat = context.getString(R.string.cloud_count_down_day_desc);
                            long countLong = leftCount - aLong;
                            long D = countLong / 3600 / 24;
                            long H = countLong / 3600 % 24;
                            long M = countLong % 3600 / 60;
                            long S = countLong % 3600 % 60;
                            timeFormat = String.format(timeFormat,
                                    StringUtils.wrapEndCountdownUnit(StringUtils.toTimeText(D)),
                                    StringUtils.wrapEndCountdownUnit(StringUtils.toTimeText(H)),
                                    StringUtils.wrapEndCountdownUnit(StringUtils.toTimeText(M)),
                                    StringUtils.wrapEndCountdownUnit(StringUtils.toTimeText(S)));
                            return timeFormat;
                        })
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                                // Only the text changes here; the grey colors, hidden progress
                                // views and fixed height of the ended branch are not applied by
                                // this callback.
                                countText.setText(context.getString(R.string.cloud_lock_cabin_activity_ended));
                                CabinTypeEvent cabinTypeEvent = new CabinTypeEvent(item.getType());
                                EventBus.getDefault().post(cabinTypeEvent);
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(String s) {
                                showEndCountdown(s);
                            }

                            public void showEndCountdown(String s) {
                                if (!TextUtils.isEmpty(s)) {
                                    String count = context.getString(R.string.cloud_lock_cabin_activity_end) + " " + s;
                                    countText.setText(StringUtils.toStyledText(count));
                                }
                            }
                        });
                countdowns.put(countText.hashCode(), holder.subscription);
            }
        } else {
            // At or after the end time: the ended label in white on the end background, progress
            // views hidden and the texts greyed.
            countLayout.setBackground(context.getResources().getDrawable(R.drawable.cloud_lock_cabin_item_count_end_bg));
            countText.setText(context.getString(R.string.cloud_lock_cabin_activity_ended));
            countText.setTextColor(context.getResources().getColor(R.color.white));
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            rate.setTextColor(context.getResources().getColor(R.color.text_color_grey2));
            name.setTextColor(context.getResources().getColor(R.color.text_color_grey2));
            type.setTextColor(context.getResources().getColor(R.color.text_color_grey2));
            min.setTextColor(context.getResources().getColor(R.color.text_color_grey2));
            // The cast assumes the row's parent is a RecyclerView; the params are set back so that
            // the 230dp height, converted to pixels, takes effect.
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) itemView.getLayoutParams());
            layoutParams.height = ScreenUtils.dpToPx(230.0F);
            itemView.setLayoutParams(layoutParams);
        }

        // Only the two known tags restyle the label, icon and corner badge; any other tag leaves
        // whatever the reused row showed before.
        if (!TextUtils.isEmpty(item.getTag())) {
            if (item.getTag().equals("pos-mining")) {
                activityType.setText(context.getResources().getString(R.string.cloud_lock_cabin_activity_type_pos));
                activityType.setBackgroundColor(context.getResources().getColor(R.color.baseColorMajorTheme100));
                cloudCabinIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cloud_icon_blue));
                rightCornerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cloud_lock_blue_right_corner_bg));
            } else if (item.getTag().equals("lock-revenue")) {
                activityType.setText(context.getResources().getString(R.string.cloud_lock_cabin_activity_type_lock));
                activityType.setBackgroundColor(context.getResources().getColor(R.color.baseColorOrange));
                cloudCabinIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cloud_icon_orange));
                rightCornerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.cloud_lock_orange_right_corner_bg));
            }
        }

        // Manual-auto rows show a fixed label, auto-unlock rows show the lock days through a
        // format string, and any other type keeps the previous text.
        if (!TextUtils.isEmpty(item.getType())) {
            if (item.getType().equals("manual-auto-unlock")) {
                String typeManual = context.getResources().getString(R.string.cloud_lock_cabin_item_type_manual_auto);
                type.setText(typeManual);
            } else if ("auto-unlock".equals(item.getType())) {
                String items = context.getResources().getString(R.string.cloud_lock_cabin_item_day, item.getLockDays() + "");
                type.setText(items);
            }
        }

        if (!TextUtils.isEmpty(item.getMinRate()) && !TextUtils.isEmpty(item.getMaxRate())) {
            if (item.getMinRate().equals(item.getMaxRate())) {
                // Rates are fractions shown as percents with two decimals, e.g. "0.05" → 5.00%.
                // setScale(2) rounds down, so a rate whose percent needs more than two
                // decimals (e.g. "0.12345") is cut to two.
                String minRate = new BigDecimal(item.getMinRate()).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                rate.setText(minRate);
            } else {
                // Different bounds are shown as a range, e.g. "0.05" and "0.1" give 5.00%~10.00%.
                // Each rate must parse as a BigDecimal, or the constructor throws
                // NumberFormatException.
                String minRate = new BigDecimal(item.getMinRate()).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                String maxRate = new BigDecimal(item.getMaxRate()).multiply(new BigDecimal("100")).setScale(2, BigDecimal.ROUND_DOWN).toPlainString() + "%";
                rate.setText(minRate + "~" + maxRate);
            }
        }

        // Amount, upper-cased currency and suffix are joined with no spaces, e.g. "100" and "btc"
        // give "100BTC" followed by the suffix string; getCurrency must be non-null.
        if (!TextUtils.isEmpty(item.getMinPerUser())) {
            min.setText(item.getMinPerUser() + item.getCurrency().toUpperCase(Locale.US) +
                    context.getResources().getString(R.string.cloud_lock_cabin_item_type_manual_min));
        }

        if (!TextUtils.isEmpty(item.getLeftover()) && !TextUtils.isEmpty(item.getTotalLimit())) {

            // This value is the total limit minus the bean's leftover, i.e. the part already
            // taken: a total of 1000 with a bean leftover of 250 gives 750.
            BigDecimal leftover = new BigDecimal(item.getTotalLimit()).subtract(new BigDecimal(item.getLeftover()));

            // compareTo ignores scale, so "0" and "0.00" both count as zero and show the full
            // label instead of numbers.
            if (new BigDecimal(item.getLeftover()).compareTo(BigDecimal.ZERO) == 0) {

                progress.setText(context.getResources().getString(R.string.cloud_lock_order_item_full));
            } else {
                String totalLimit = NumberUtils.formatFixed(item.getTotalLimit(), true);
                // When nothing has been taken yet, a plain "0/" is shown; otherwise the taken
                // amount is coloured orange through Html.fromHtml, giving roughly 750/1000
                // followed by the currency.
                if (leftover.compareTo(BigDecimal.ZERO) == 0) {
                    progress.setText("0/" + totalLimit + item.getCurrency().toUpperCase(Locale.US));
                } else {
                    String temp = "<font color=\"#FE760D\">" + NumberUtils.formatFixed(leftover.toPlainString(), true) + "</font>";
                    progress.setText(Html.fromHtml(temp + "/" + totalLimit + item.getCurrency().toUpperCase(Locale.US)));
                }
            }
            // Rounding mode 4 is ROUND_HALF_UP at two decimals; multiplying by 100 gives a whole
            // percent: 750/1000 gives 0.75, i.e. 75, and 1/3 gives 0.33, i.e. 33. A total limit of
            // zero makes divide throw ArithmeticException.
            BigDecimal divide = leftover.divide(new BigDecimal(item.getTotalLimit()), 2, 4)
                    .multiply(new BigDecimal("100"));
            // A 0% result resets the bar's progress to zero.
            if (divide.intValue() != 0) {
                progressBar.setProgress(divide.intValue());
            } else {
                progressBar.setProgress(0);
            }
            // The bar's scale is 0 to 100, matching the percent computed above.
            progressBar.setMax(100);
        }

        // Picasso loads the icon asynchronously; with no icon URL, the ImageView keeps whatever it
        // showed before.
        if (!TextUtils.isEmpty(item.getIcon())) {
            Picasso.with(context)
                    .load(item.getIcon())
                    .into(icon);
        }

        if (!TextUtils.isEmpty(item.getName())) {
            name.setText(item.getName());
        }

        // The listener captures this bind's item, so each bind replaces it; the click is tracked
        // with the item name before the detail screen starts with activityId as its one extra.
        itemView.setOnClickListener(v -> {
            LockRewardTracker.trackDetailClick(context, item.getName());
            Intent intent = new Intent(v.getContext(), CloudLockCabinDetailActivity.class);
            intent.putExtra("activityId", item.getActivityId());
            v.getContext().startActivity(intent);
        });
    }
}
