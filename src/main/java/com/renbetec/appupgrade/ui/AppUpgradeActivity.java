/*
 * Shows an app update's title and text and starts its download through UpgradePresenter. For a
 * forced update the cancel button is hidden. Confirming swaps the buttons for a progress bar fed
 * by onProgress. Back cancels the download and asks to exit instead of closing. An optional update
 * starts the download, shows a toast and closes at once. The presenter is created in
 * createPresenter and kept in presenter2 for the click handlers.
 */
package com.renbetec.appupgrade.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.appupgrade.presenter.UpgradePresenter;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.entity.UpdateResponse;
import com.renbetec.login.exit.ExitConfirmHelper;

public class AppUpgradeActivity extends BaseActivity implements UpgradePresenter.UpgradeView {
    private TextView titleView;
    private TextView introView;
    private TextView confirmView;
    private TextView cancelView;
    private TextView noteView;
    private ProgressBar progressBar;
    private View horizontalLine;
    private View verticalLine;
    private UpdateResponse updateResponse;
    /**
     * True when the update's force_upgrade field equals 1; any other value makes the update
     * optional.
     */
    private boolean forceUpgrade;
    private UpgradePresenter presenter2;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appupgrade;
    }

    @Override
    protected boolean isKitKatOrAbove() {
        return false;
    }
    /* 下载回调 */
    @Override
    public void onError(int errorCode, String message) {
        // Brings back the confirm button so the user can retry after a failed download.
        setDownloading(false);
    }

    @Override
    public void onProgress(int progress) {
        // Expects a value in 0..100, matching setMax(100) in initViews.
        progressBar.setProgress(progress);
    }

    @Override
    protected void initViews() {
        // The intent must carry an UpdateResponse under the "MSG" key; without it updateResponse
        // is null and the next line throws.
        updateResponse = (UpdateResponse) getIntent().getSerializableExtra("MSG");
        forceUpgrade = updateResponse.getForce_upgrade() == 1;
        titleView = (TextView) findViewById(R.id.tv_title);
        introView = (TextView) findViewById(R.id.tv_introduce);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        cancelView = (TextView) findViewById(R.id.tv_cancel);
        horizontalLine = findViewById(R.id.v_horizontal_line);
        verticalLine = findViewById(R.id.v_vertical_line);
        noteView = (TextView) findViewById(R.id.tv_download_note);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        // A forced update cannot be dismissed, so the cancel button and its divider are removed.
        if (forceUpgrade) {
            cancelView.setVisibility(View.GONE);
            verticalLine.setVisibility(View.GONE);
        }
        bindContent();
    }

    private void bindContent() {
        titleView.setText(updateResponse.getTitle());
        introView.setText(updateResponse.getContent());
    }

    @Override
    protected void initData() {
        // Uses cancelView and confirmView set in initViews, so initViews must have run first.
        cancelView.setOnClickListener(v -> finish());
        confirmView.setOnClickListener(v -> {
            // A forced update keeps the screen open and shows progress; an optional one starts the
            // download and closes the screen straight away.
            if (forceUpgrade){
                setDownloading(true);
                presenter2.startUpdate(updateResponse);
            }else{
                presenter2.startUpdate(updateResponse);
                ToastUtils.showSystemShort(R.string.upgrade_later);
                finish();
            }
        });
    }

    private void setDownloading(boolean isDownloading) {
        if (isDownloading) {
            confirmView.setVisibility(View.GONE);
            horizontalLine.setVisibility(View.GONE);
            noteView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            confirmView.setVisibility(View.VISIBLE);
            horizontalLine.setVisibility(View.VISIBLE);
            noteView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        // Resets the bar in both directions, so a retry starts from zero.
        progressBar.setProgress(0);
    }

    @Override
    public void onBackPressed() {
        // Back cannot just close a forced-update screen: the download is cancelled first and the
        // exit is left to ExitConfirmHelper.
        if (forceUpgrade) {
            presenter2.cancelUpdate();
            ExitConfirmHelper.confirmExit(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter2 = null;
    }

    @Override
    protected ActivityPresenter createPresenter() {
        return createUpgradePresenter();
    }

    /**
     * Stores the new presenter in presenter2 as well as returning it, so the click handlers call
     * startUpdate on the same instance createPresenter returns.
     */
    protected UpgradePresenter createUpgradePresenter() {
        presenter2 = new UpgradePresenter();
        return presenter2;
    }

    @Override
    protected MvpView createView() {
        return getUpgradeView();
    }

    protected UpgradePresenter.UpgradeView getUpgradeView() {
        return this;
    }
}
