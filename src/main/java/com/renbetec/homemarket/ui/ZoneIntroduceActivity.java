/*
 * Introduction screen for a trading zone: the presenter reports a zone key through showZoneType,
 * and the activity fills the collapsing title and the risk, assets and trading-pairs texts with
 * the strings for that zone. The toolbar stays transparent while the app bar is expanded or partly
 * collapsed and takes the app bar color only when the bar is fully collapsed. Night mode is
 * enabled for this screen. Views are looked up in initViews before initData attaches the offset
 * listener that uses them.
 */
package com.renbetec.homemarket.ui;

import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.homemarket.presenter.ZoneReminderPresenter;
import com.renbetec.view.collapsingtoolbarlayout.CollapsingToolbarLayout;

public class ZoneIntroduceActivity extends BaseActivity implements ZoneReminderPresenter.ZoneReminderView {
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private TextView riskReminderTextView;
    private TextView assetsDetailsTextView;
    private TextView tradingPairsTextView;
    private AppBarLayout appBarLayout;
    private TextView secondaryTitleTextView;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getViewCallback();
    }

    @Override
    protected boolean isNightModeEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_introduce;
    }

    @Override
    protected void initViews() {
        // Status bar takes the market info background color so it matches the screen's header
        // area.
        setStatusBarColor(getResources().getColor(R.color.market_info_background));
        collapsingToolbar = (CollapsingToolbarLayout) viewFinder.findView(R.id.collapsing_toolbar);
        toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);

        riskReminderTextView = (TextView) viewFinder.findView(R.id.zone_introduce_risk_reminder_details_tv);
        assetsDetailsTextView = (TextView) viewFinder.findView(R.id.assets_details_tv);
        tradingPairsTextView = (TextView) viewFinder.findView(R.id.trading_pairs_details_tv);
        secondaryTitleTextView = (TextView) viewFinder.findView(R.id.introduce_secondery_title_tv);

        // The toolbar gets an empty title; the visible title comes from the collapsing toolbar in
        // showZoneType.
        setupToolbar(toolbar, "", true);


        // Looked up here because initData attaches the offset listener to it right after.
        appBarLayout = (AppBarLayout) viewFinder.findView(R.id.appbar_layout);

    }

    @Override
    protected void initData() {
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            // Fully collapsed means the absolute offset equals the total scroll range; e.g. with a
            // range of 300, an offset of -300 gives the app bar color, while -299 or 0 keeps it
            // transparent.
            if (appBarLayout.getTotalScrollRange() == Math.abs(verticalOffset)) {
                toolbar.setBackgroundColor(ContextCompat.getColor(ZoneIntroduceActivity.this, R.color.appbar_colorPrimary));
            } else {
                toolbar.setBackgroundColor(ContextCompat.getColor(ZoneIntroduceActivity.this, R.color.transparent));
            }
        });
    }

    @Override
    public void showZoneType(String zoneType) {
        // zoneType must be non-null, since a switch on a String calls hashCode. Each known key
        // sets all five texts, and the secondary title is the same for every zone; an unknown key
        // hits default and leaves the views unchanged.
        switch (zoneType) {
            case "main":
                collapsingToolbar.setTitle(getString(R.string.zone_introduce_main_zone_title));
                secondaryTitleTextView.setText(R.string.zone_introduce_zone_secondery_title);
                riskReminderTextView.setText(R.string.trade_risk_dialog_main_risk_reminder_details);
                assetsDetailsTextView.setText(R.string.trade_risk_dialog_main_assets_details);
                tradingPairsTextView.setText(R.string.trade_risk_dialog_main_trading_pairs_details);
                break;
            case "innovation":
                collapsingToolbar.setTitle(getString(R.string.zone_introduce_new_zone_title));
                secondaryTitleTextView.setText(R.string.zone_introduce_zone_secondery_title);
                riskReminderTextView.setText(R.string.trade_risk_dialog_new_risk_reminder_details);
                assetsDetailsTextView.setText(R.string.trade_risk_dialog_new_assets_details);
                tradingPairsTextView.setText(R.string.trade_risk_dialog_new_trading_pairs_details);
                break;
            case "bifurcation":
                collapsingToolbar.setTitle(getString(R.string.zone_introduce_fork_zone_title));
                secondaryTitleTextView.setText(R.string.zone_introduce_zone_secondery_title);
                riskReminderTextView.setText(R.string.trade_risk_dialog_fork_risk_reminder_details);
                assetsDetailsTextView.setText(R.string.trade_risk_dialog_fork_assets_details);
                tradingPairsTextView.setText(R.string.trade_risk_dialog_fork_trading_pairs_details);
                break;
            case "profession":
                collapsingToolbar.setTitle(getString(R.string.zone_introduce_professional_zone_title));
                secondaryTitleTextView.setText(R.string.zone_introduce_zone_secondery_title);
                riskReminderTextView.setText(R.string.trade_risk_dialog_professional_risk_reminder_details);
                assetsDetailsTextView.setText(R.string.trade_risk_dialog_professional_assets_details);
                tradingPairsTextView.setText(R.string.trade_risk_dialog_professional_trading_pairs_details);
                break;
            default:
                break;
        }
    }

    protected ZoneReminderPresenter newPresenter() {
        return new ZoneReminderPresenter();
    }

    protected ZoneReminderPresenter.ZoneReminderView getViewCallback() {
        return this;
    }
}
