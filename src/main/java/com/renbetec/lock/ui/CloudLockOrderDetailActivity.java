/*
 * Shows a single lock order received as a Serializable intent extra: its activity name, a
 * three-column grid of base details and a vertical list of extra details.
 * CloudLockOrderDetailPresenter supplies the adapters for both through setBaseInfoAdapter and
 * setExtraInfoAdapter. An order that is still locking and not on auto-unlock gets a withdraw
 * button, which opens a confirmation dialog showing the amount. Confirming sends an unlock request
 * through CloudLockRepository. The result callback then marks the order manual-unlocked, rebuilds
 * both sections, posts a PlaceholderBean so the order list reloads, and shows a toast.
 */
package com.renbetec.lock.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.lock.bean.CloudLockOrder;
import com.renbetec.lock.bean.DialogMessageItem;
import com.renbetec.lock.bean.PlaceholderBean;
import com.renbetec.lock.data.CloudLockDialog;
import com.renbetec.lock.data.CloudLockRepository;
import com.renbetec.lock.presenter.CloudLockOrderDetailPresenter;
import com.renbetec.lock.tracking.LockRewardTracker;
import com.renbetec.network.request.ProgressSubscriber;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.RxTransformers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class CloudLockOrderDetailActivity extends BaseActivity implements CloudLockOrderDetailPresenter.CloudLockOrderDetailView {
    private TextView activityNameView;
    private TextView withdrawButton;
    private RecyclerView baseInfoList, extraInfoList;
    private CloudLockOrder lockOrder;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getView();
    }

    public static void start(Context context, CloudLockOrder lockOrder) {
        Intent intent = new Intent(context, CloudLockOrderDetailActivity.class);
        // Read back in initViews with getSerializableExtra under the same key.
        intent.putExtra("lockOrder", lockOrder);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_order_detail;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar, "", true);

        // The order must be in the intent, because it is dereferenced below without a null check.
        lockOrder = (CloudLockOrder) getIntent().getSerializableExtra("lockOrder");

        baseInfoList = findViewById(R.id.lockOrderBaseInfo);
        extraInfoList = findViewById(R.id.lockOrderExtraInfo);

        LinearLayoutManager extraLayoutManager = new LinearLayoutManager(this);
        extraInfoList.setLayoutManager(extraLayoutManager);
        // Nested scrolling is turned off for both lists, so they take no part in a parent's nested
        // scrolling.
        extraInfoList.setNestedScrollingEnabled(false);

        GridLayoutManager baseLayoutManager = new GridLayoutManager(this, 3);
        baseInfoList.setLayoutManager(baseLayoutManager);
        baseInfoList.setNestedScrollingEnabled(false);

        activityNameView = findViewById(R.id.activityName);
        withdrawButton = findViewById(R.id.withdrawBtn);

        activityNameView.setText(lockOrder.getActivityName());
        // only orders still locking and not auto-unlocked can be withdrawn manually
        if ("auto-unlock".equals(lockOrder.getUnlockType()) || !"locking".equals(lockOrder.getState())) {
            withdrawButton.setVisibility(View.GONE);
        } else {
            withdrawButton.setVisibility(View.VISIBLE);
            withdrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LockRewardTracker.trackOrderDetailClick(CloudLockOrderDetailActivity.this, "detail");
                    // NumberUtils formats the amount with 12 and the currency's precision from
                    // PrecisionUtils; trailing zeros are then stripped and the currency code is
                    // appended in upper case. Locale.US keeps the upper-casing independent of the
                    // device language.
                    String amountStr = NumberUtils.formatSignificant(
                            lockOrder.getAmount(), 12, PrecisionUtils.getSymbolPrecision(lockOrder.getCurrency())
                    );
                    amountStr = NumberUtils.stripTrailingZeros(amountStr) + " " + lockOrder.getCurrency().toUpperCase(Locale.US);
                    List<DialogMessageItem> items = new ArrayList<>();
                    items.add(new DialogMessageItem(getString(R.string.cloud_lock_order_locking_withdraw_amoun), amountStr));
                    // The first listener handles cancel and only tracks it. The second starts the
                    // withdrawal and then tracks the confirmation, so that event is sent whether
                    // or not the request later succeeds.
                    CloudLockDialog.showLockDialog(
                            CloudLockOrderDetailActivity.this,
                            getString(R.string.cloud_lock_order_locking_withdraw, lockOrder.getCurrency().toUpperCase(Locale.US)),
                            getString(R.string.cloud_lock_order_locking_withdraw_tips),
                            items,
                            (dialog, which) -> {
                                LockRewardTracker.trackOrderClick(CloudLockOrderDetailActivity.this, "withdraw_cancel");
                            },
                            (dialog, which) -> {
                                withdraw();
                                LockRewardTracker.trackOrderClick(CloudLockOrderDetailActivity.this, "withdraw_confirm");
                            });
                }
            });
        }
    }

    private void withdraw() {
        // The order is identified by both its id and its activity id; the result lambda updates
        // views and changes the order object in place.
        CloudLockRepository.getInstance()
                .unlockOrder(lockOrder.getId(), lockOrder.getActivityId())
                .compose(RxTransformers.applyIoToMainWithLifecycle(getView()))
                .subscribe(ProgressSubscriber.create(getView(), result -> {
                    withdrawButton.setVisibility(View.GONE);
                    // The presenter was built with this same order object, and the state is
                    // changed before both rebuild calls so they can reflect it.
                    lockOrder.setState("manual-unlocked");
                    ((CloudLockOrderDetailPresenter) getPresenter()).buildBaseInfoItems();
                    ((CloudLockOrderDetailPresenter) getPresenter()).buildExtraInfoItems();
                    // CloudLockOrderActivity subscribes to PlaceholderBean and reloads its current
                    // tab, so the list behind this screen is refreshed.
                    EventBus.getDefault().post(new PlaceholderBean());
                    ToastUtils.showText(getString(R.string.cloud_lock_order_locking_unlock_success));
                }));
    }

    @Override
    protected void initData() {

    }


    protected CloudLockOrderDetailPresenter newPresenter() {
        // Receives lockOrder as it stands at the moment createPresenter calls this method.
        return new CloudLockOrderDetailPresenter(lockOrder);
    }

    protected CloudLockOrderDetailPresenter.CloudLockOrderDetailView getView() {
        return this;
    }

    @Override
    public void setBaseInfoAdapter(EasyAdapter adapter) {
        baseInfoList.setAdapter(adapter);
    }

    @Override
    public void setExtraInfoAdapter(EasyAdapter adapter) {
        extraInfoList.setAdapter(adapter);
    }
}
