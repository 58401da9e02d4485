/*
 * Shows a transfer sent to the user, driven by PointsDetailsPresenter. The presenter calls
 * showPoints with the order, showSuccess to close the screen and showError to show a generic
 * load-error toast.
 */
package com.renbetec.points.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.points.entity.Points;
import com.renbetec.points.presenter.PointsDetailsPresenter;

/**
 * A transfer sent to the user, waiting: who sends how many points at which price; "accept"
 * takes it (the USDT amount is paid).
 */
public class TransferToMeActivity extends BaseActivity implements PointsDetailsPresenter.PointsDetailsView {

    /**
     * The order id is stored as a long extra under the key "extra".
     */
    public static void start(Context context, long id) {
        context.startActivity(new Intent(context, TransferToMeActivity.class).putExtra("extra", id));
    }

    @Override
    protected ActivityPresenter createPresenter() {
        return new PointsDetailsPresenter();
    }

    @Override
    protected MvpView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_transfer_to_me;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        // The button's click calls the presenter's loadDetail. The cast requires getPresenter to
        // return the PointsDetailsPresenter created in createPresenter.
        findViewById(R.id.transfer_to_me_accept).setOnClickListener(v -> ((PointsDetailsPresenter) getPresenter()).loadDetail());
    }

    /**
     * Each field shows the text from Points exactly as received, with no formatting.
     */
    @Override
    public void showPoints(Points points) {
        ((TextView) findViewById(R.id.transfer_to_me_account)).setText(points.getAccount());
        ((TextView) findViewById(R.id.transfer_to_me_points)).setText(points.getTotalPoints());
        ((TextView) findViewById(R.id.transfer_to_me_amount)).setText(points.getTotalAmount());
        ((TextView) findViewById(R.id.transfer_to_me_price)).setText(points.getPrice());
    }

    @Override
    public void showSuccess() {
        // Success simply closes this screen.
        finish();
    }

    @Override
    public void showError() {
        ToastUtils.showCustomShort(this, R.string.common_load_data_error);
    }
}
