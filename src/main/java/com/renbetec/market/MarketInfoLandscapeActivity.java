/*
 * Shows the full-screen landscape chart for a symbol, reusing the base kline activity's render,
 * loading view and period controls with the render bound in landscape mode. initViews binds the
 * chart, finds the title and close views, wires the target groups and passes three header views to
 * gIOignoreView. onCreate makes the window full-screen, swaps in landscape icons and sets the
 * title from symbolTitle. It reads symbolTextView only after super.onCreate returns, so bindViews
 * must already have run by then. The close area and the period views are the only click targets
 * handled here.
 */
package com.renbetec.market;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renbetec.R;
import com.renbetec.kline.render.CandleStickRender;
import com.renbetec.kline.view.RenderView;

public class MarketInfoLandscapeActivity extends AbstractKlineActivity implements View.OnClickListener {
    private RelativeLayout closeLayout;
    private TextView symbolTextView;

    @Override
    protected boolean isStatusBarVisible() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market_info_landscape;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // The true argument, unlike the false used by the portrait screen, binds the render in
        // landscape mode.
        bindRender((CandleStickRender) ((RenderView) findViewById(R.id.candlestickchart_land)).getRender(), true);
        bindLoadingView((LottieAnimationView) findViewById(R.id.loading_img));

        bindViews();
        setupTradeControls();
        // 设置主板和外板切换
        RadioGroup mainTargetGroup = (RadioGroup) findViewById(R.id.trade_main_target_group);
        RadioGroup underTargetGroup = (RadioGroup) findViewById(R.id.trade_under_target_group);
        TextView mainTargetCloseButton = (TextView) findViewById(R.id.trade_main_target_close);
        TextView underTargetCloseButton = (TextView) findViewById(R.id.trade_under_target_close);
        bindTargetGroups(mainTargetGroup, underTargetGroup,
                mainTargetSelected, mainTargetCloseButton, underTargetCloseButton,
                underTargetSelected);

        hideIgnoredViews();
    }

    private void hideIgnoredViews() {
        LinearLayout symbolLinearLayout = (LinearLayout) viewFinder.findView(R.id.market_symbol_ll);
        LinearLayout market_volue_data_ll = (LinearLayout) viewFinder.findView(R.id.market_volue_data_ll);
        RelativeLayout market_kline_rl = (RelativeLayout) viewFinder.findView(R.id.market_kline_rl);

        gIOignoreView(symbolLinearLayout);
        gIOignoreView(market_volue_data_ll);
        gIOignoreView(market_kline_rl);
    }

    private void bindViews() {
        symbolTextView = (TextView) viewFinder.findView(R.id.market_info_symbol);
        closeLayout = (RelativeLayout) viewFinder.findView(R.id.market_land_info_close);
    }

    @Override
    protected void initData() {
        super.initData();
        // Listeners start at clickView2, so clickView1 gets no handler on this screen.
        clickView2.setOnClickListener(this);
        clickView3.setOnClickListener(this);
        clickView4.setOnClickListener(this);
        clickView5.setOnClickListener(this);
        clickView6.setOnClickListener(this);
        clickView7.setOnClickListener(this);
        clickView8.setOnClickListener(this);
        clickView9.setOnClickListener(this);
        clickView10.setOnClickListener(this);
        clickView11.setOnClickListener(this);
        clickView12.setOnClickListener(this);

        closeLayout.setClickable(true);
        closeLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Landscape variants of the icons the base class uses; the portrait screen sets the
        // regular ones in initViews.
        cnyGreenIconRes = R.drawable.icon_cny_green_land;
        cnyRedIconRes = R.drawable.icon_cny_red_land;

        symbolTextView.setText(symbolTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.one_month_radio_layout:
            case R.id.one_week_radio_layout:
            case R.id.one_day_radio_layout:
            case R.id.four_hour_radio_layout:
            case R.id.sixty_min_radio_layout:
            case R.id.thirty_min_radio_layout:
            case R.id.fifteen_min_radio_layout:
            case R.id.five_min_radio_layout:
            case R.id.one_min_radio_layout:
            case R.id.time_sharing_radio_layout:
            case R.id.market_info_more_layout:
            case R.id.target_checkbox_layout:
                onOptionClicked(v);
                break;
            // The close area just finishes, returning to the portrait screen that launched this
            // one.
            case R.id.market_land_info_close:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Resets the base flags before super.onResume, as the portrait screen does, so every
        // resume is treated as a fresh load.
        firstResume = false;
        dataLoaded = false;
        super.onResume();
    }
}
