/*
 * Shows either a currency's profile (name, publish time, volumes, crowdfunding price, three HTML
 * link fields and a summary) or, for ETF assets, the setup day, share total, latest price and a
 * two-column ingredient grid, acting as the view of an EtfPresenter. The presenter pushes data in
 * through the show methods and switches between the two blocks with setLoading. Views are looked
 * up once in initViews, so the show methods assume that has run. The presenter and view come from
 * protected hooks, so a subclass can supply its own.
 */
package com.renbetec.market.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.widget.SpaceItemDecoration;
import com.renbetec.app.BaseFragment;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.mvp.FragmentPresenter;
import com.renbetec.baselib.mvp.MvpView;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.market.bean.CurrencyIntro;
import com.renbetec.market.bean.EtfInfo;
import com.renbetec.market.bean.EtfIngredient;
import com.renbetec.market.detail.EtfPresenter;
import com.renbetec.utils.DateUtils;
import com.renbetec.view.RealEasyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MarketInfoCurrencyDetailFragment extends BaseFragment
        implements EtfPresenter.EtfView {
    /**
     * Two alternative content blocks; setLoading keeps exactly one of them visible.
     */
    private View coinLayout;
    private View etfLayout;
    private TextView currencyNameView;
    private TextView releaseTimeView;
    private TextView releaseVolumeView;
    private TextView circulationVolumeView;
    private TextView initPriceView;
    private TextView whitepaperView;
    private TextView officialWebsiteView;
    private TextView blockChainView;
    private TextView introView;
    private TextView etfReleaseTimeView;
    private TextView etfTotalShareView;
    private TextView etfLatestNetView;
    private RealEasyRecyclerView positionRecyclerView;

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_info_currency_detail, container, false);
    }

    @Override
    protected void initViews() {
        super.initViews();

        currencyNameView = (TextView) viewFinder.findView(R.id.market_info_currerncy_name);
        releaseTimeView = (TextView) viewFinder.findView(R.id.market_info_release_time);
        releaseVolumeView = (TextView) viewFinder.findView(R.id.market_info_release_volum);
        circulationVolumeView = (TextView) viewFinder.findView(R.id.market_info_circulation_volum);
        initPriceView = (TextView) viewFinder.findView(R.id.market_info_init_price);
        whitepaperView = (TextView) viewFinder.findView(R.id.market_info_whitepaper);
        officialWebsiteView = (TextView) viewFinder.findView(R.id.market_info_official_website);
        blockChainView = (TextView) viewFinder.findView(R.id.market_info_block_chain);
        introView = (TextView) viewFinder.findView(R.id.market_info_currerncy_intro);

        etfReleaseTimeView = (TextView) viewFinder.findView(R.id.market_info_etf_release_time);
        etfTotalShareView = (TextView) viewFinder.findView(R.id.market_info_etf_total_share);
        etfLatestNetView = (TextView) viewFinder.findView(R.id.market_info_etf_latest_net);

        positionRecyclerView = (RealEasyRecyclerView) viewFinder.findView(R.id.position_recycler_view);
        // Two-column grid for the ETF ingredient cells, with nested scrolling off so the grid does
        // not scroll on its own inside the page.
        positionRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        positionRecyclerView.setNestedScrollingEnabled(false);
        // The 50 dp spacing is converted to pixels first, so the gap scales with screen density.
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(getContext(), 0, ScreenUtils.dpToPx(50.0F));
        positionRecyclerView.addItemDecoration(spaceItemDecoration);

        etfLayout = viewFinder.findView(R.id.etf_layout);
        coinLayout = viewFinder.findView(R.id.coin_layout);
    }

    @Override
    protected FragmentPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected MvpView createView() {
        return getPresenterView();
    }

    /**
     * createPresenter and createView go through these protected hooks, so a subclass can return a
     * different presenter or view.
     */
    protected EtfPresenter newPresenter() {
        return new EtfPresenter();
    }

    protected EtfPresenter.EtfView getPresenterView() {
        return this;
    }

    @Override
    public void showCurrencyIntro(CurrencyIntro currencyIntro) {
        // Sets the name heading through the fallback logic first. The rest of this method
        // dereferences currencyIntro, so a null intro must go to showCurrencyIntroFailed instead.
        showCurrencyIntroFailed(currencyIntro);
        releaseTimeView.setText(currencyIntro.getPublishTime());
        releaseVolumeView.setText(currencyIntro.getPublishVolume());//发行总量
        circulationVolumeView.setText(currencyIntro.getCirculateVolume());//流通总量
        initPriceView.setText(currencyIntro.getCrowdfundingPrice());//众筹价
        // The link fields arrive as HTML. Html.fromHtml turns their anchors into URLSpans, which
        // stripUrlUnderline then restyles.
        whitepaperView.setText(Html.fromHtml(currencyIntro.getWhitePaper()));//白皮书
        officialWebsiteView.setText(Html.fromHtml(currencyIntro.getOfficialWebsite()));//官网
        blockChainView.setText(Html.fromHtml(currencyIntro.getBlockQuery()));//区块查询
        stripUrlUnderline(whitepaperView);
        stripUrlUnderline(officialWebsiteView);
        stripUrlUnderline(blockChainView);
        introView.setText(currencyIntro.getSummary());
    }

    @Override
    public void showCurrencyIntroFailed(CurrencyIntro currencyIntro) {
        // The fallback is the presenter's base currency, upper-cased with Locale.US so that "btc"
        // becomes "BTC" on any device locale, inserted into currency_intro_source. The cast holds
        // because newPresenter's return type is EtfPresenter.
        String currencyName = String.format(getResources().getString(
                R.string.currency_intro_source),
                ((EtfPresenter) getPresenter()).getBaseCurrency().toUpperCase(Locale.US));
        // A null intro and an empty full name both show the fallback text.
        if (currencyIntro == null || TextUtils.isEmpty(currencyIntro.getFullName())) {
            currencyNameView.setText(currencyName);
        } else {
            currencyNameView.setText(currencyIntro.getFullName());
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // true shows the ETF block and hides the coin block; false does the reverse.
        ViewUtils.setVisibleOrGone(coinLayout, !loading);
        ViewUtils.setVisibleOrGone(etfLayout, loading);

    }

    @Override
    public void showEtfIngredients(List<EtfIngredient> etfIngredients) {
        // The items are copied into a List<ViewHandlerNamed> because Java generics won't pass a
        // List<EtfIngredient> where that type is expected. A null list throws in addAll.
        List<ViewHandlerNamed> viewHandlers = new ArrayList<>();
        viewHandlers.addAll(etfIngredients);
        positionRecyclerView.setData(viewHandlers);
    }

    @Override
    public void showEtfInfo(EtfInfo etfInfo) {
        // The setup day is divided by 1000 before formatting; for example, 1500000000000 becomes
        // 1500000000.
        etfReleaseTimeView.setText(DateUtils.formatDate(etfInfo.getSetupDay() / 1000L));
        // The real-time share amount is shown fixed to 4 decimal places.
        etfTotalShareView.setText(NumberUtils.formatFixed(etfInfo.getRealTimeEtfAmount(), 4, false));

    }

    @Override
    public void showEtfError() {
        // On error, both ETF fields show the crossbar placeholder, while the latest-price field
        // keeps whatever it last showed.
        etfReleaseTimeView.setText(R.string.global_crossbar);
        etfTotalShareView.setText(R.string.global_crossbar);
    }

    @Override
    public void showPrice(String priceString) {
        etfLatestNetView.setText(priceString);
    }

    /**
     * 设置超文本超链接不显示下划线
     */
    private void stripUrlUnderline(TextView textView) {
        // Copies the current text into a SpannableString so its spans can be swapped, then sets
        // the result back at the end.
        Spannable s = new SpannableString(textView.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            // Each URLSpan is removed and re-added over the same start and end as a
            // URLSpanNoUnderline with the same URL, so the link still opens but draws without an
            // underline.
            s.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            s.setSpan(span, start, end, 0);
        }
        // Afterwards the whole text, links included, is tinted one fixed colour, which overrides
        // the link colour.
        s.setSpan(new ForegroundColorSpan(Color.parseColor("#cfd3e9")), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(s);
    }

    /**
     * 不显示下划线
     */
    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
