/*
 * Shows one points transfer order (its status, uid, account, unit price, USDT amount and points)
 * with a bottom button whose dialog uses the cancel tips text. start() launches the screen with an
 * order id in the intent extras. PointsDetailsPresenter calls showPoints, which fills the fields
 * through null-guarded setters, and showSuccess closes the screen. The bottom button opens a
 * two-button dialog, and only the confirm choice calls the presenter's loadDetail.
 */
package com.renbetec.points.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.points.entity.Points;
import com.renbetec.points.presenter.PointsDetailsPresenter;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.view.DialogUtils;

public class MyTransferActivity extends BaseActivity implements View.OnClickListener, PointsDetailsPresenter.PointsDetailsView {

    private TextView statusText;
    private TextView uidText;
    private TextView accountText;
    private TextView singlePriceText;
    private TextView usdtText;
    private TextView ptsText;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getTransferView();
    }

    public static void start(Context ctx, long id) {
        // A null context makes start return without launching anything. Otherwise the id travels
        // as a long extra under the key "extra".
        if (null == ctx) return;
        Intent intent = new Intent(ctx, MyTransferActivity.class);
        intent.putExtra("extra", id);
        ctx.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_transfer;
    }

    @Override
    protected void initViews() {
        statusText = (TextView) viewFinder.findView(R.id.id_my_transfer_status);
        uidText = (TextView) viewFinder.findView(R.id.id_my_transfer_uid);
        accountText = (TextView) viewFinder.findView(R.id.id_my_transfer_account);
        singlePriceText = (TextView) viewFinder.findView(R.id.id_my_transfer_single_price);
        usdtText = (TextView) viewFinder.findView(R.id.id_my_transfer_usdt);
        ptsText = (TextView) viewFinder.findView(R.id.id_my_transfer_pts);
        setupToolbar();
    }

    @Override
    protected void initData() {
        viewFinder.findView(R.id.id_my_transfer_bottom_btn).setOnClickListener(this);
    }

    private void setupToolbar() {
        // This overload looks up the toolbar by id itself, then hands it to the inherited
        // setupToolbar together with the transfer title.
        Toolbar toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        setupToolbar(toolbar, getString(R.string.my_transfer_title), true);
    }

    protected PointsDetailsPresenter newPresenter() {
        return new PointsDetailsPresenter();
    }

    protected PointsDetailsPresenter.PointsDetailsView getTransferView() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_my_transfer_bottom_btn:
                // 弹窗提示
                DialogUtils.showNewTwoButtonDialog(this, "", getString(R.string.my_transfer_cancel_tips), getString(R.string.string_cancel), getString(R.string.string_confirm), (dialog, which) -> dialog.dismiss(), (dialog, which) -> {
                    dialog.dismiss();
                    // 调用接口
                    ((PointsDetailsPresenter) getPresenter()).loadDetail();
                });
                break;
            default:
                break;
        }
    }

    /**
     * The setters do nothing while their view is still unbound, which is before initViews runs.
     */
    public void setStatus(CharSequence name) {
        if (null != statusText) {
            statusText.setText(name);
        }
    }

    public void setUid(CharSequence name) {
        if (null != uidText) {
            uidText.setText(name);
        }
    }

    public void setAccount(CharSequence name) {
        if (null != accountText) {
            accountText.setText(name);
        }
    }

    public void setSinglePrice(CharSequence name) {
        if (null != singlePriceText) {
            // The three amount setters each append a space and a unit string. For example,
            // setUsdt("12.3") shows "12.3 " followed by the string_usdt text, and this setter uses
            // the string_usdt_pts unit instead.
            singlePriceText.setText(name + " " + getString(R.string.string_usdt_pts));
        }
    }

    public void setUsdt(CharSequence name) {
        if (null != usdtText) {
            usdtText.setText(name + " " + getString(R.string.string_usdt));
        }
    }

    public void setPoints(CharSequence name) {
        if (null != ptsText) {
            ptsText.setText(name + " " + getString(R.string.invite_return_point_pts));
        }
    }

    @Override
    public void showPoints(Points points) {
        setUid(points.getUid());
        // Amount, points and price are truncated with the precision from getEightPrecision(null)
        // before the setters add their units.
        setUsdt(NumberUtils.truncate(points.getTotalAmount(), PrecisionUtils.getEightPrecision(null)));
        setPoints(NumberUtils.truncate(points.getTotalPoints(), PrecisionUtils.getEightPrecision(null)));
        setAccount(points.getAccount());
        setSinglePrice(NumberUtils.truncate(points.getPrice(), PrecisionUtils.getEightPrecision(null)));
        // The status defaults to the waiting text, and only "canceled", "denied" and "finished"
        // replace it. Any other state value therefore shows as waiting, and "denied" shows the
        // reject text.
        String state = getString(R.string.points_transfer_order_status_waiting);
        switch (points.getState()) {
            case "canceled":
                state = getString(R.string.points_transfer_order_status_canceled);
                break;
            case "denied":
                state = getString(R.string.points_transfer_order_status_reject);
                break;
            case "finished":
                state = getString(R.string.points_transfer_order_status_finished);
                break;
        }
        setStatus(state);
    }

    @Override
    public void showError() {

    }

    @Override
    public void showSuccess() {
        // A successful presenter result closes this screen.
        finish();
    }
}
