/*
 * Turns one locked order into two label/value lists, basic and extra details, which the detail
 * screen shows through two list adapters. On attach it registers with the default EventBus and
 * builds both lists. Each build clears its list, refills the rows in a fixed order and notifies
 * its adapter. The adapter is created and handed to the view only on the first build. A
 * token-error event opens the login screen, and onDestroy unregisters from the bus.
 */
package com.renbetec.lock.presenter;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.core.BaseCoreActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.lock.bean.CloudLockOrder;
import com.renbetec.lock.bean.CloudOrderDetailBaseInfoBean;
import com.renbetec.lock.bean.CloudOrderDetailExtraInfoBean;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.network.interceptor.TokenErrorEvent;
import com.renbetec.utils.DateUtils;
import com.renbetec.utils.PrecisionUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudLockOrderDetailPresenter extends ActivityPresenter<CloudLockOrderDetailPresenter.CloudLockOrderDetailView> {
    /**
     * Set once in the constructor and read by both build methods, so it must be non-null before
     * attach runs.
     */
    private CloudLockOrder                         order;
    /**
     * The adapter wraps this list, so it is cleared and refilled in place rather than replaced; a
     * new list would leave the adapter showing stale rows.
     */
    private List<CloudOrderDetailBaseInfoBean>     baseInfoList;
    private EasyAdapter<CloudOrderDetailBaseInfoBean> baseInfoAdapter;
    private List<CloudOrderDetailExtraInfoBean>       extraInfoList;
    private EasyAdapter<CloudOrderDetailExtraInfoBean> extraInfoAdapter;


    /**
     * Both lists exist before attach, so the adapters built later wrap these same instances.
     */
    public CloudLockOrderDetailPresenter(CloudLockOrder order) {
        this.baseInfoList = new ArrayList<>();
        this.extraInfoList = new ArrayList<>();
        this.order = order;
    }

    @Override
    public void attach(BaseCoreActivity activity, CloudLockOrderDetailView view) {
        super.attach(activity, view);
        // Paired with the unregister in onDestroy; without that call the default bus would keep a
        // reference to this presenter.
        EventBus.getDefault().register(this);
        buildBaseInfoItems();
        buildExtraInfoItems();
    }

    /**
     * Fills three rows in order: locking time, locked amount and creation time. Calling it again
     * refreshes the rows and reuses the existing adapter.
     */
    public void buildBaseInfoItems() {
        baseInfoList.clear();
        //锁仓时间
        if ("auto-unlock".equals(order.getUnlockType())) {//auto unlock
            baseInfoList.add(new CloudOrderDetailBaseInfoBean(getStringRes(R.string.cloud_lock_order_locking_time), getFormattedString(R.string.cloud_lock_order_locking_days, order.getLockDays())));
        } else {//manual
            baseInfoList.add(new CloudOrderDetailBaseInfoBean(getStringRes(R.string.cloud_lock_order_locking_time), getStringRes(R.string.cloud_lock_order_locking_manual_unlock)));
        }

        //锁仓数量
        String amount = NumberUtils.stripTrailingZeros(NumberUtils.formatSignificant(order.getAmount(), 12, PrecisionUtils.getSymbolPrecision(order.getCurrency())));
        // Locale.US keeps the upper-cased currency code free of locale rules such as the Turkish
        // dotted and dotless i.
        String lockingAmount = amount + " " + order.getCurrency().toUpperCase(Locale.US);
        baseInfoList.add(new CloudOrderDetailBaseInfoBean(getStringRes(R.string.cloud_lock_order_locking_amount), lockingAmount));

        //创建时间
        String createTime = DateUtils.isThisYear(order.getCreatedAt()) ? DateUtils.format(order.getCreatedAt(), "HH:mm MM/dd") : DateUtils.format(order.getCreatedAt(), "HH:mm MM/dd/yyyy ");
        baseInfoList.add(new CloudOrderDetailBaseInfoBean(getStringRes(R.string.cloud_lock_order_locking_createtime), createTime));

        // Created on the first build only, so the view gets its adapter once; later builds just
        // notify it.
        if (baseInfoAdapter == null) {
            baseInfoAdapter = new EasyAdapter<>(baseInfoList);
            getView().setBaseInfoAdapter(baseInfoAdapter);
        }
        baseInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Fills six rows in order: activity type, revenue start, revenue end, auto-unlock or unlock
     * time, return currency and rate.
     */
    public void buildExtraInfoItems() {
        extraInfoList.clear();

        // Any tag other than "lock-revenue", null included, shows the second activity-type text.
        String activityType = "lock-revenue".equals(order.getActivityTag()) ? getStringRes(R.string.cloud_lock_cabin_activity_type_lock) : getStringRes(R.string.cloud_lock_cabin_activity_type_pos);
        extraInfoList.add(new CloudOrderDetailExtraInfoBean(getStringRes(R.string.cloud_lock_cabin_activity_type), activityType));

        //收益开始时间
        extraInfoList.add(new CloudOrderDetailExtraInfoBean(getStringRes(R.string.cloud_lock_cabin_detail_revenue_start_time), formatTime(order.getRevenueStartTime())));

        //收益结束时间
        extraInfoList.add(new CloudOrderDetailExtraInfoBean(getStringRes(R.string.cloud_lock_cabin_detail_revenue_end_time), formatTime(order.getRevenueEndTime())));

        //自动解锁时间 or 解锁时间
        if ("locking".equals(order.getState())) {
            extraInfoList.add(new CloudOrderDetailExtraInfoBean(getStringRes(R.string.cloud_lock_cabin_detail_auto_lock_time), formatTime(order.getExpirationTime())));
        } else {
            extraInfoList.add(new CloudOrderDetailExtraInfoBean(getStringRes(R.string.cloud_lock_cabin_detail_unlock_time), formatTime(order.getUnlockTime())));
        }

        //收益币种
        extraInfoList.add(new CloudOrderDetailExtraInfoBean(getStringRes(R.string.cloud_lock_cabin_detail_return_currency), order.getReturnCurrency().toUpperCase(Locale.US)));
        BigDecimal max = new BigDecimal(order.getMaxRate());
        BigDecimal min = new BigDecimal(order.getMinRate());
        //收益率
        if (max.compareTo(min) == 0) {//min=max
            extraInfoList.add(new CloudOrderDetailExtraInfoBean(getStringRes(R.string.cloud_lock_cabin_item_rate_text), NumberUtils.formatPercent(min.doubleValue(), 2)));
        } else {//min~max
            // Unequal rates print as the two percentages joined by "~", the minimum first.
            extraInfoList.add(new CloudOrderDetailExtraInfoBean(getStringRes(R.string.cloud_lock_cabin_item_rate_text), NumberUtils.formatPercent(min.doubleValue(), 2) + "~" + NumberUtils.formatPercent(max.doubleValue(), 2)));
        }

        if (extraInfoAdapter == null) {
            extraInfoAdapter = new EasyAdapter<>(extraInfoList);
            getView().setExtraInfoAdapter(extraInfoAdapter);
        }
        extraInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Shared by the time rows of the extra list and follows the same year rule as the creation
     * time.
     */
    private String formatTime(long timeStamp) {
        return DateUtils.isThisYear(timeStamp) ? DateUtils.format(timeStamp, "HH:mm MM/dd") : DateUtils.format(timeStamp, "HH:mm MM/dd/yyyy ");
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so opening the login screen from here
     * is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTokenError(TokenErrorEvent event) {
        LoginNavigator.getInstance().openLogin(getActivity(), new JumpTarget(null, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Contract the screen implements. Each setter is called at most once per presenter, on the
     * first build of its list.
     */
    public interface CloudLockOrderDetailView extends HuobiView {
        void setBaseInfoAdapter(EasyAdapter<CloudOrderDetailBaseInfoBean> adapter);

        void setExtraInfoAdapter(EasyAdapter<CloudOrderDetailExtraInfoBean> adapter);
    }
}
