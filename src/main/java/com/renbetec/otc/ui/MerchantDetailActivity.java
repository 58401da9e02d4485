/*
 * Displays one merchant's profile in a collapsing app bar, filling it from a MerchantInfo and
 * toggling the buy and sell ad lists between content and an empty placeholder. The activity is the
 * view for MerchantDetailPresenter. It offers showMerchantInfo, the two list-visibility setters
 * and getters for both RecyclerViews and the LoadingLayout. initViews binds every widget and sets
 * up the toolbar. initData then attaches the title-centering, app-bar-offset and retry listeners.
 * Numeric fields are turned into labelled text, and integer level codes pick the icons, the label
 * and the avatar gradient.
 */
package com.renbetec.otc.ui;

import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.otc.bean.MerchantInfo;
import com.renbetec.otc.persenter.MerchantDetailPresenter;
import com.renbetec.otc.widget.AvatarImageView;
import com.renbetec.view.LoadingLayout;

public class MerchantDetailActivity extends BaseActivity implements MerchantDetailPresenter.MerchantDetailView {

    private LoadingLayout loadingLayout;
    private AvatarImageView avatarView;
    private TextView nameText;
    private TextView registDateText;
    private TextView tradeCountText;
    private TextView appealCountText;
    private TextView monthCountText;
    private TextView winAppealCountText;
    private TextView finishRateText;
    private TextView averageReleaseText;
    private TextView merchantTypeText;
    private ImageView logoView;
    private ImageView emailAuthIcon;
    private ImageView mobileAuthIcon;
    private ImageView realNameAuthIcon;
    private ImageView heightAuthIcon;
    private RecyclerView sellRecyclerView;
    private RecyclerView buyRecyclerView;
    private LinearLayout infoLayout;
    private LinearLayout sellLayout;
    private LinearLayout buyLayout;
    private AppBarLayout appBarLayout;
    private TextView titleNameText;
    private Toolbar toolbar;
    private View buyEmptyView;
    private View sellEmptyView;

    @Override
    protected ActivityPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    @Override
    protected void initViews() {

        loadingLayout = (LoadingLayout) viewFinder.findView(R.id.loading_layout);
        avatarView = viewFinder.findView(R.id.otc_merchant_firstname_tv);
        nameText = viewFinder.findView(R.id.otc_merchant_name_tv);
        logoView = viewFinder.findView(R.id.otc_merchant_logo_iv);
        registDateText = viewFinder.findView(R.id.otc_merchant_regist_date);
        tradeCountText = viewFinder.findView(R.id.otc_merchant_assembly_count);
        appealCountText = viewFinder.findView(R.id.otc_merchant_appeal);
        monthCountText = viewFinder.findView(R.id.otc_merchant_month_count);
        winAppealCountText = viewFinder.findView(R.id.otc_merchant_win_appeal);
        finishRateText = viewFinder.findView(R.id.otc_merchant_finishing_rate);
        averageReleaseText = viewFinder.findView(R.id.otc_merchant_average_discharged);
        emailAuthIcon = viewFinder.findView(R.id.otc_merchant_emailauth_iv);
        mobileAuthIcon = viewFinder.findView(R.id.otc_merchant_mobile_iv);
        realNameAuthIcon = viewFinder.findView(R.id.otc_merchant_realname_auth_iv);
        heightAuthIcon = viewFinder.findView(R.id.otc_merchant_heightauth_iv);
        sellRecyclerView = viewFinder.findView(R.id.otc_merchant_online_sell_tv);
        buyRecyclerView = viewFinder.findView(R.id.otc_merchant_online_buy_tv);
        infoLayout = viewFinder.findView(R.id.otc_merchant_info_ll);
        merchantTypeText = viewFinder.findView(R.id.otc_merchant_type);
        appBarLayout = viewFinder.findView(R.id.otc_appbar_layout);
        titleNameText = viewFinder.findView(R.id.otc_titlename_tv);
        toolbar = viewFinder.findView(R.id.otc_merchant_toolbar);
        sellLayout = viewFinder.findView(R.id.otc_merchant_online_sell_ll);
        buyLayout = viewFinder.findView(R.id.otc_merchant_online_buy_ll);
        buyEmptyView = viewFinder.findView(R.id.otc_merchant_online_buy_empty);
        sellEmptyView = viewFinder.findView(R.id.otc_merchant_online_sell_empty);

        // The toolbar gets an empty title here. The merchant name is shown in titleNameText, which
        // appears only once the app bar is scrolled away from its expanded position.
        setupToolbar(toolbar, "", true);
    }

    @Override
    protected void initData() {

        // 将标题在屏幕中水平居中
        titleNameText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left,
                                       int top, int right,
                                       int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {

                // The title keeps its width and is moved by the gap between the screen centre and
                // its own centre. For example, on a 1080-pixel screen a title laid out from 100 to
                // 300 has its centre at 200. The distance is 540 − 200 = 340, so it is placed from
                // 440 to 640.
                int dm = ScreenUtils.getScreenWidth();
                int centerX = dm / 2;
                int title_width = right - left;
                int currentCenter = left + title_width / 2;
                int distance = centerX - currentCenter;
                titleNameText.layout(left + distance, top, right + distance, bottom);
            }
        });

        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            // An offset of 0 means the app bar is fully expanded with the large name in view, so
            // the toolbar title is hidden. Any other offset shows it.
            if (verticalOffset == 0) {
                titleNameText.setVisibility(View.GONE);
            } else {
                titleNameText.setVisibility(View.VISIBLE);
            }
        });

        // Retry on the loading layout asks the presenter to fetch the data again through refresh.
        loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MerchantDetailPresenter) getPresenter()).refresh();
            }
        });

    }

    protected MerchantDetailPresenter newPresenter() {
        return new MerchantDetailPresenter();
    }

    protected MerchantDetailPresenter.MerchantDetailView getPresenterView() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_details;
    }

    @Override
    public void showMerchantInfo(MerchantInfo merchantInfo) {

        // A null MerchantInfo leaves every field as it was.
        if (null != merchantInfo) {
            String name = merchantInfo.getUserName();
            // Takes the first character of the user name for the avatar, uppercased, so the name
            // must hold at least one character. For example, "alice" gives "A".
            String nameLast = name.substring(0, 1);
            nameText.setText(name);
            titleNameText.setText(name);
            avatarView.setText(nameLast.toUpperCase());

            // Level 3 uses the second pair of gradient colours for the avatar. Every other level,
            // including unknown values, uses the first pair.
            int merchantType = merchantInfo.getMerchantLevel();
            avatarView.setBgColor(Color.TRANSPARENT);
            avatarView.setStartColor(merchantType != 3 ?
                    getResources().getColor(R.color.otc_avatar_bg_start_color1) : getResources().getColor(R.color.otc_avatar_bg_start_color2));

            avatarView.setEndColor(merchantType != 3 ?
                    getResources().getColor(R.color.otc_avatar_bg_end_color1) : getResources().getColor(R.color.otc_avatar_bg_end_color2));

            setMerchantTypeView(merchantType);
            infoLayout.setVisibility(View.VISIBLE);

            // Keeps only the text before the first space of the creation time, so a "date time"
            // value shows just its first part. A value without a space is shown whole.
            String[] registDate = merchantInfo.getGmtCreate().split(" ");
            registDateText.setText(registDate[0]);
            // Each count has the shared count-suffix string appended. The completion rate gets a
            // percent sign as returned, with no rounding.
            tradeCountText.setText(String.valueOf(merchantInfo.getTradeCount()) + getString(R.string.otc_merchant_info_count));
            monthCountText.setText(String.valueOf(merchantInfo.getTradeMonthCount()) + getString(R.string.otc_merchant_info_count));
            finishRateText.setText(String.valueOf(merchantInfo.getOrderCompleteRate()) + "%");
            appealCountText.setText(String.valueOf(merchantInfo.getAppealTimes()) + getString(R.string.otc_merchant_info_count));
            winAppealCountText.setText(String.valueOf(merchantInfo.getAppealWinTimes()) + getString(R.string.otc_merchant_info_count));

            if (merchantInfo.isMailBind()) {
                emailAuthIcon.setImageResource(R.drawable.otc_market_pass_icon);
            } else {
                emailAuthIcon.setImageResource(R.drawable.otc_market_unpass_icon);
            }

            if (merchantInfo.isPhoneBind()) {
                mobileAuthIcon.setImageResource(R.drawable.otc_market_pass_icon);
            } else {
                mobileAuthIcon.setImageResource(R.drawable.otc_market_unpass_icon);
            }

            setAuthIcons(merchantInfo.getRealBind());
            // The average is total release time divided by trade count, and zero trades give 0
            // rather than a division by zero. For example, release time 25 over 4 trades gives
            // 6.25. NumberUtils.roundUp rounds that to two decimals before the minutes suffix is
            // added.
            double average = merchantInfo.getTradeCount() == 0 ? 0 : (double) merchantInfo.getReleaseTime() / merchantInfo.getTradeCount();
            averageReleaseText.setText(NumberUtils.roundUp("" + average, 2) + getString(R.string.otc_merchant_average_minutes));
        }
    }

    @Override
    public RecyclerView getSellRecycler() {
        return sellRecyclerView;
    }

    @Override
    public RecyclerView getBuyRecycler() {
        return buyRecyclerView;
    }

    @Override
    public void setBuyListVisible(boolean isShow) {
        if (isShow) {
            buyRecyclerView.setVisibility(View.VISIBLE);
            buyEmptyView.setVisibility(View.GONE);
        } else {
            buyRecyclerView.setVisibility(View.GONE);
            buyEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSellListVisible(boolean isShow) {
        if (isShow) {
            sellRecyclerView.setVisibility(View.VISIBLE);
            sellEmptyView.setVisibility(View.GONE);
        } else {
            sellRecyclerView.setVisibility(View.GONE);
            sellEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public LoadingLayout getLoadingLayout() {
        return loadingLayout;
    }

    /**
     * For the real-name binding level, 0 marks both the real-name and the higher verification
     * icons as unpassed, and 1 passes only real-name. 2 passes both. Any other value leaves the
     * icons unchanged.
     */
    private void setAuthIcons(int level) {
        switch (level) {
            case 0:
                realNameAuthIcon.setImageResource(R.drawable.otc_market_unpass_icon);
                heightAuthIcon.setImageResource(R.drawable.otc_market_unpass_icon);
                break;
            case 1:
                realNameAuthIcon.setImageResource(R.drawable.otc_market_pass_icon);
                heightAuthIcon.setImageResource(R.drawable.otc_market_unpass_icon);
                break;
            case 2:
                realNameAuthIcon.setImageResource(R.drawable.otc_market_pass_icon);
                heightAuthIcon.setImageResource(R.drawable.otc_market_pass_icon);
                break;
        }
    }

    /**
     * Level 1 hides the logo and shows the normal label. Level 2 shows the otc_market_v_icon
     * drawable with the verified label, and level 3 shows the crown with the super label. Any
     * other value changes nothing.
     */
    private void setMerchantTypeView(int merchantType) {
        switch (merchantType) {
            case 1:
                logoView.setVisibility(View.GONE);
                merchantTypeText.setText(getString(R.string.otc_merchant_normal));
                break;
            case 2:
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.otc_market_v_icon);
                merchantTypeText.setText(getString(R.string.otc_merchant_auth));
                break;
            case 3:
                logoView.setVisibility(View.VISIBLE);
                logoView.setImageResource(R.drawable.otc_market_crown_icon);
                merchantTypeText.setText(getString(R.string.otc_merchant_super));
                break;
        }
    }
}
