/*
 * Lets the user draw and confirm an unlock gesture on a NinePointLineView. Each finished drawing
 * goes to GesturePresenter.sendGesture, and the callbacks then show an error, reset for a second
 * drawing, or report that the two drawings differ.
 */
package com.renbetec.login.ui;

import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.login.presenter.GesturePresenter;
import com.renbetec.view.ICompleteListener;
import com.renbetec.view.NinePointLineView;

/**
 * 设置手势
 */
public class NinePointSetActivity extends BaseActivity implements View.OnClickListener, GesturePresenter.GestureView, ICompleteListener {
    private NinePointLineView lineView;
    private Toolbar toolbar;
    private TextView tipsText;

    @Override
    protected void initViews() {
        lineView = (NinePointLineView) findViewById(R.id.ninepoint_setview);
        tipsText = (TextView) findViewById(R.id.gesture_top_tips);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // init receives this activity as the view's ICompleteListener.
        lineView.init(this);
        lineView.setDrawSmart(false);
        setupToolbar(toolbar, "", true);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ninepoint_set;
    }

    protected GesturePresenter newPresenter() {
        return new GesturePresenter();
    }

    protected GesturePresenter.GestureView getPresenterView() {
        return this;
    }

    /**
     * Marks the drawing as an error at once and leaves it visible until resetDrawDelayed clears
     * it.
     */
    @Override
    public void onDrawNotSame() {
        lineView.setPassinfo("", true);
        lineView.setError(true);
        resetDrawDelayed();
        ToastUtils.showCustomShort(getString(R.string.draw_gesture_not_same));
    }

    /**
     * After 1000 ms, the pass info is emptied and the drawing is finished. Each call creates a new
     * Handler on the calling thread's Looper, so the call must come from a thread that has one,
     * such as the main thread.
     */
    private void resetDrawDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            lineView.setPassinfo("", false);
            lineView.finishDraw();
        }, 1000L);
    }

    @Override
    public void drawComplete(String drawInfo) {
        ((GesturePresenter) getPresenter()).sendGesture(drawInfo);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    public void drawLittle() {
        lineView.setPassinfo("", true);
        lineView.setError(true);
        resetDrawDelayed();
        ToastUtils.showCustomShort(getString(R.string.draw_gesture_need_six_dot));
    }

    @Override
    public void onDrawAgain() {
        // Clears the first drawing at once, without the error delay, and changes the tip to ask
        // for the gesture again.
        lineView.setPassinfo("", false);
        lineView.finishDraw();
        tipsText.setText(getString(R.string.draw_gesture_again));
    }

}
