/*
 * Shows one points order, filled in by PointsHistoryDetailsPresenter through showHistoryDetails.
 * The activity only supplies itself as the view and provides the layout; initData and initViews
 * stay empty.
 */
package com.renbetec.points.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.points.entity.Points;
import com.renbetec.points.entity.PointsAction;
import com.renbetec.points.presenter.PointsHistoryDetailsPresenter;
import com.renbetec.utils.DateUtils;

/**
 * The order behind one points action: account, points (signed by the action's direction),
 * amount, price, state and date.
 */
public class PointsHistoryDetailsActivity extends BaseActivity implements PointsHistoryDetailsPresenter.PointsHistoryDetailsView {

    /**
     * The action travels as the extra "points_pack". The putExtra call compiles only because
     * PointsAction is Parcelable or Serializable.
     */
    public static void start(Context context, PointsAction action) {
        context.startActivity(new Intent(context, PointsHistoryDetailsActivity.class).putExtra("points_pack", action));
    }

    @Override
    protected ActivityPresenter createPresenter() {
        return new PointsHistoryDetailsPresenter();
    }

    @Override
    protected MvpView createView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_activity_points_detail;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void showHistoryDetails(Points points, PointsAction action) {
        setText(R.id.points_detail_account, points.getAccount());
        // Only a direction of exactly "out" gets a minus sign; any other value, including null,
        // gets a plus. For example, "out" with total "25" shows "-25".
        setText(R.id.points_detail_points, ("out".equals(action.getDirection()) ? "-" : "+") + points.getTotalPoints());
        setText(R.id.points_detail_amount, points.getTotalAmount());
        setText(R.id.points_detail_price, points.getPrice());
        setText(R.id.points_detail_state, points.getState());
        // The raw createdAt long is passed to DateUtils.formatDate.
        setText(R.id.points_detail_date, DateUtils.formatDate(points.getCreatedAt()));
    }

    /**
     * The cast assumes every id passed here names a TextView in this layout.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }
}
