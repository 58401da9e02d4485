/*
 * Shows the Prime available-quota detail: quota, qualification badge, level, holding days and
 * average holding, plus two lists and a logo. The presenter fills the screen through the view
 * callbacks, and several of them read the presenter's position and quote currency texts while
 * formatting. totalPosition links two callbacks: showUserLimit stores each quota it receives, and
 * showAveragePosition replays that quota after recolouring the quota text. initViews binds the
 * views that initData then uses to set the list layout managers.
 */
package com.renbetec.trade.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.trade.presenter.PrimeAvailableDetailPresenter;
import com.renbetec.trade.prime.bean.PositionDataBean;
import com.renbetec.trade.prime.bean.PrimeBaseSetInfoBean;
import com.renbetec.trade.prime.bean.PrimePositionBean;
import com.renbetec.view.LoadingLayout;
import com.renbetec.baselib.adapter.recyclerview.EasyRecyclerView;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Prime 可用额度详情
 */

public class PrimeAvailableDetailActivity extends BaseActivity<PrimeAvailableDetailPresenter, PrimeAvailableDetailPresenter.PrimeAvailableDetailView> implements PrimeAvailableDetailPresenter.PrimeAvailableDetailView {

    private TextView availableTextView; //可用额度
    private TextView qualifyStateTextView; //达标状态
    private TextView levelTextView; //档次
    private TextView possessionDaysTextView; //持仓天数
    private TextView possessionTextView; //日均持仓
    private EasyRecyclerView levelListView;
    private EasyRecyclerView possessionListView;
    /**
     * Last value given to showUserLimit, including null; before the first call it is null and
     * replays as "--".
     */
    private BigDecimal totalPosition;
    /**
     * Both backing lists are kept and refilled in place, so each list view receives the same list
     * instance on every update.
     */
    private List<ViewHandlerNamed> possessionData = new ArrayList<>();
    private List<ViewHandlerNamed> levelData = new ArrayList<>();
    private ImageView imageView;
    private LoadingLayout loadingLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prime_available_detail;
    }

    @Override
    protected void initViews() {
        availableTextView = (TextView) viewFinder.findView(R.id.trade_prime_available);
        qualifyStateTextView = (TextView) viewFinder.findView(R.id.trade_prime_available_detail_qualify_state);
        levelTextView = (TextView) viewFinder.findView(R.id.trade_prime_level);
        possessionDaysTextView = (TextView) viewFinder.findView(R.id.trade_prime_possession_days);
        possessionTextView = (TextView) viewFinder.findView(R.id.trade_prime_possession);
        levelListView = (EasyRecyclerView) viewFinder.findView(R.id.trade_prime_level_list);
        possessionListView = (EasyRecyclerView) viewFinder.findView(R.id.trade_prime_possession_list);
        imageView = (ImageView) viewFinder.findView(R.id.prime_image);
        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.prime_loading);

        setupToolbar((Toolbar) viewFinder.findView(R.id.toolbar), "", true);

    }

    @Override
    protected void initData() {
        // Vertical scrolling is switched off in both managers, so neither list scrolls by itself.
        LinearLayoutManager levelLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        LinearLayoutManager possesstionLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        levelListView.setLayoutManager(levelLinearLayoutManager);
        possessionListView.setLayoutManager(possesstionLinearLayoutManager);

    }

    @Override
    protected PrimeAvailableDetailPresenter createPresenter() {
        return new PrimeAvailableDetailPresenter();
    }

    @Override
    protected PrimeAvailableDetailPresenter.PrimeAvailableDetailView createView() {
        return this;
    }

    //持仓
    @Override
    public void showAveragePosition(PrimePositionBean bean) {

        // With no position currency text, every position field gets the placeholder, the badge is
        // hidden and the method skips the colours and the quota replay. The quota text then keeps
        // whatever showUserLimit last wrote.
        if (TextUtils.isEmpty(getPresenter().getPositionCurrencyText())) {
            possessionTextView.setText("- -");
            qualifyStateTextView.setVisibility(View.GONE);
            possessionDaysTextView.setText(String.format(getResources().getString(R.string.prime_detail_position_days),"- -","- -"));
            levelTextView.setText("- -");
        } else {

            // Inside this branch the currency text is already known to be non-empty, so only a
            // null bean skips the block, and the days and average fields then keep their previous
            // text.
            if (bean != null && !TextUtils.isEmpty(getPresenter().getPositionCurrencyText())) {
                //没有持仓时候，持续仓位不展示数量
                if (bean.getDays()==0) {
                    // With zero days, the days string has a blank currency slot and a placeholder
                    // count, and the average is the placeholder with a blank currency. Otherwise,
                    // for 12 days, the days string gets the currency text and "12", and the
                    // average gets getAveragePosition() as text beside the currency.
                    possessionDaysTextView.setText(String.format(getResources().getString(R.string.prime_detail_position_days), "", "- -"));
                    possessionTextView.setText(String.format(getResources().getString(R.string.prime_detail_currency_position),"- -", ""));
                }else {
                    possessionDaysTextView.setText(String.format(getResources().getString(R.string.prime_detail_position_days), getPresenter().getPositionCurrencyText(),bean.getDays()+""));
                    possessionTextView.setText(
                            String.format(getResources().getString(R.string.prime_detail_currency_position),bean.getAveragePosition()+"",getPresenter().getPositionCurrencyText()
                            ));
                }

            }

            // A null bean counts as not qualified; both branches set the badge text, colour and
            // background, but neither changes its visibility.
            if (bean != null && bean.isQualify()) {
                availableTextView.setTextColor(getResources().getColor(R.color.hb_cloud_primary_color));
                qualifyStateTextView.setText(R.string.prime_detail_position_qualification_msg);
                qualifyStateTextView.setTextColor(getResources().getColor(R.color.prime));
                qualifyStateTextView.setBackground(getResources().getDrawable(R.drawable.prime_qualification_bg));
            } else {
                availableTextView.setTextColor(getResources().getColor(R.color.baseColorThreeLevelText));
                qualifyStateTextView.setTextColor(getResources().getColor(R.color.global_huobi_color));
                qualifyStateTextView.setText(R.string.prime_detail_position_no_qualification_msg);
                qualifyStateTextView.setBackground(getResources().getDrawable(R.drawable.prime_no_qualification_bg));
            }

            // A missing bean or a level of -1 shows the placeholder; any other level, such as 3,
            // goes through the level format string as "3".
            if (bean == null || bean.getLevel()==-1) {
                levelTextView.setText("- -");
            } else {
                levelTextView.setText(String.format(getResources().getString(R.string.prime_detail_position_level), "" + bean.getLevel()));
            }

            // createView returns this activity, so this re-runs showUserLimit with the cached
            // quota and rewrites the quota text after its colour is set; with no earlier quota it
            // writes "--".
            createView().showUserLimit(totalPosition);
        }
    }

    //额度
    @Override
    public void showUserLimit(BigDecimal data) {
        // Cached before any check, so a null quota is remembered as well and later replays as
        // "--".
        totalPosition = data;
        // The guard tests the position currency text, but the amount is labelled with the quote
        // currency text; toPlainString renders a value such as 1E+3 as "1000" instead of in
        // scientific notation.
        if (data != null && !TextUtils.isEmpty(getPresenter().getPositionCurrencyText())) {
            availableTextView.setText(String.format(getResources().getString(R.string.prime_detail_currency_position),data.toPlainString()+"",getPresenter().getQuoteCurrencyText()
            ));
        }else {
            availableTextView.setText("--");
        }
    }

    //持仓列表
    @Override
    public void showPositionData(List<PositionDataBean> data) {
        // addAll compiles only because PositionDataBean is a ViewHandlerNamed; clearing first
        // makes repeated calls replace the rows instead of appending them.
        possessionData.clear();
        possessionData.addAll(data);
        possessionListView.setData(possessionData);
    }

    //等级信息
    @Override
    public void showQuotaConf(List<PrimeBaseSetInfoBean> data) {
        // Same replace-in-place as the position list, here with PrimeBaseSetInfoBean rows.
        levelData.clear();
        levelData.addAll(data);
        levelListView.setData(levelData);
    }

    //图片
    @Override
    public void showMajorLogo(String data) {
        // Picasso loads the image asynchronously and sets it on the view when it is ready.
        Picasso.with(this).load(data).into(imageView);
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        // Hands out this screen's loading layout through the view interface.
        return loadingLayout;
    }

}
