/*
 * Complaint form for an order: the user picks a complaint type from a bottom menu, types a reason,
 * and submits through ComplainPresenter. The presenter supplies the type list via showAppeals and
 * the waiting time via startCountdown. A placeholder button stays visible until that countdown
 * reaches zero, and only then is the real submit button shown. Submission requires both a chosen
 * type and a non-empty reason.
 */
package com.renbetec.otc.ui;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.network.request.EmptySubscriber;
import com.renbetec.otc.bean.MarketAppeal;
import com.renbetec.otc.persenter.ComplainPresenter;
import com.renbetec.view.bottompopfragmentmenu.BottomMenuFragment;
import com.renbetec.view.bottompopfragmentmenu.MenuItem;
import com.renbetec.view.bottompopfragmentmenu.MenuItemOnClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class OtcOrderComplainActivity extends BaseActivity<ComplainPresenter, ComplainPresenter.ComplainView> implements ComplainPresenter.ComplainView {

    View selectTypeLayout;
    EditText reasonEt;
    TextView countdownTv;
    TextView selectTypeTv;
    /**
     * Shown in place of submitBtn until the countdown ends.
     */
    private View fakeSubmitBtn;
    private View submitBtn;
    private Subscription countdownSubscription;
    //投诉原因序号
    private String appealId;
    private BottomMenuFragment menuFragment = new BottomMenuFragment();
    /**
     * Built in the same order as appeals, so a menu position indexes directly into appeals.
     */
    private List<MenuItem> menuItems = new ArrayList<>();
    private List<MarketAppeal.Appeal> appeals;
    /**
     * Resets every item to COMMON and then highlights the chosen one, so exactly one item appears
     * selected. It stores the chosen appeal's id as a string and shows its name.
     */
    private MenuItemOnClickListener menuItemClickListener = (view, item, position) -> {
        for (MenuItem item1 : menuItems) {
            item1.setStyle(MenuItem.MenuItemStyle.COMMON);
        }
        item.setStyle(MenuItem.MenuItemStyle.STRESS);
        appealId = String.valueOf(appeals.get(position).getId());
        selectTypeTv.setText(appeals.get(position).getName());
        menuFragment.dismiss();
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_order_complain;
    }

    @Override
    protected void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        selectTypeLayout = viewFinder.findView(R.id.select_complain_type);
        reasonEt = (EditText) viewFinder.findView(R.id.order_complain_edit_reason);
        countdownTv = (TextView) viewFinder.findView(R.id.otc_count_down);
        fakeSubmitBtn = viewFinder.findView(R.id.complain_fake_btn);
        submitBtn = viewFinder.findView(R.id.complain_real_btn);
        selectTypeTv = (TextView) viewFinder.findView(R.id.select_type);
        setupToolbar(toolbar, "", true);
        gIOignoreView((LinearLayout) viewFinder.findView(R.id.cl_root));
    }

    @Override
    protected void initData() {
        submitBtn.setOnClickListener(view -> {
            String reason = reasonEt.getText().toString();
            // Type is checked before reason, so with both missing only the type message appears.
            if (TextUtils.isEmpty(appealId)) {
                ToastUtils.showCustomLong(R.string.otc_order_detail_merchant_complain_reason_select);
            } else if (TextUtils.isEmpty(reason)) {
                ToastUtils.showCustomLong(R.string.otc_order_detail_merchant_complain_reason_not_empty);
            } else {
                getPresenter().submitComplain(appealId, reason);
            }
        });
        selectTypeLayout.setOnClickListener(view -> {
            menuFragment.show(getFragmentManager(), "BottomMenuFragment");
        });
    }

    @Override
    protected ComplainPresenter createPresenter() {
        return new ComplainPresenter();
    }

    @Override
    protected ComplainPresenter.ComplainView createView() {
        return this;
    }

    /**
     * The countdown is cancelled before super.onDestroy so ticks stop touching views.
     */
    @Override
    protected void onDestroy() {
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void startCountdown(int totalSeconds) {
        // With no time left, the real submit button is shown at once.
        if (totalSeconds <= 0) {
            ViewUtils.setVisibleOrGone(fakeSubmitBtn, false);
            ViewUtils.setVisibleOrGone(submitBtn, true);
        } else {
            // Counts down from totalSeconds to 0 once per second, starting immediately. For
            // example, 90 emits 90, 89 and so on down to 0, which is 91 values over 90 seconds.
            countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take(totalSeconds + 1)
                    .map(i -> totalSeconds - i)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySubscriber() {
                        @Override
                        public void onNext(Object o) {
                            onCountdownTick((Long) o);
                        }

                        public void onCountdownTick(Long seconds) {
                            // At zero the timer stops and the real button replaces the
                            // placeholder; the label is still set to 0 and 0.
                            if (seconds.longValue() == 0L) {
                                countdownSubscription.unsubscribe();
                                ViewUtils.setVisibleOrGone(fakeSubmitBtn, false);
                                ViewUtils.setVisibleOrGone(submitBtn, true);
                            }
                            // Values are not zero-padded, so 65 gives "1" and "5".
                            String min = String.valueOf(seconds.longValue() / 60);
                            String sec = String.valueOf(seconds.longValue() % 60);
                            String countDown = getString(R.string.otc_order_detail_residue_pay_time, min, sec);
                            countdownTv.setText(countDown);
                        }
                    });
        }
    }

    @Override
    public void showAppeals(MarketAppeal appeals) {
        // Each appeal gets a COMMON menu item, appended in list order.
        this.appeals = appeals.getAppeal();
        for (MarketAppeal.Appeal appeal : this.appeals) {
            MenuItem item1 = new MenuItem("",
                    appeal.getName(),
                    MenuItem.MenuItemStyle.COMMON,
                    menuItemClickListener);
            menuItems.add(item1);
        }
        menuFragment.setMenuItems(menuItems);
    }

}
