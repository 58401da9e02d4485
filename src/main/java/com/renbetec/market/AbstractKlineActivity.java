/*
 * Drives a k-line screen: it reads the pair and trade type from the intent, sets up the chart,
 * period and indicator controls, and shows what KlinePresenter pushes back through the KlineView
 * callbacks. bindRender must run before setupTradeControls and bindTargetGroups, because selecting
 * a period or an indicator writes straight to the render. period and dataLoaded link the controls
 * to the data. A period change clears dataLoaded, onResume sends the period to the presenter and
 * shows the loading view, and showKlines sets dataLoaded again. quoteUsdtPrice comes from
 * showLastKline and is used by every later price conversion in showLastPrice.
 */
package com.renbetec.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.renbetec.R;
import com.renbetec.app.BaseActivity;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.kline.bean.KlineInfo;
import com.renbetec.kline.render.CandleStickRender;
import com.renbetec.market.bean.IndexDetail;
import com.renbetec.market.bean.IndexIngredient;
import com.renbetec.market.detail.KlinePresenter;
import com.renbetec.market.host.IndexIngredientsHost;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.websocket.bean.Period;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

/**
 * The k-line screens' common part (portrait and landscape): the pair from the intent, the chart
 * and its period and indicator options, the header with the last price, its change and the 24h
 * figures, the loading animation, and the index ingredients an index screen loads.
 */
public abstract class AbstractKlineActivity extends BaseActivity<KlinePresenter, KlinePresenter.KlineView>
        implements KlinePresenter.KlineView, IndexIngredientsHost {

    /** Period values of the option views clickView1..clickView10; clickView1 is the time line. */
    private static final String[] PERIODS = {"1min", "1min", "5min", "15min", "30min", "60min", "4hour", "1day", "1week", "1mon"};
    /**
     * Index 3 into PERIODS is "15min", and the same index picks the chart's KLineType.
     */
    private static final int DEFAULT_OPTION = 3;

    protected String symbol;
    protected String tradeType;
    protected String symbolTitle;
    protected int cnyGreenIconRes = R.drawable.icon_cny_green;
    protected int cnyRedIconRes = R.drawable.icon_cny_red;
    /**
     * Set false at the end of the first onResume.
     */
    protected boolean firstResume = true;
    /**
     * False after each period change; showKlines sets it true. It decides the loading view on
     * resume and whether an empty k-line list is ignored.
     */
    protected boolean dataLoaded;
    /**
     * 1 to 10 are the period options in PERIODS order, 11 opens more periods and 12 opens the
     * indicator panel.
     */
    protected View clickView1, clickView2, clickView3, clickView4, clickView5, clickView6,
            clickView7, clickView8, clickView9, clickView10, clickView11, clickView12;
    /** Checked radio ids of the main and lower indicator groups (-1: none). */
    protected int mainTargetSelected = R.id.main_target_ma;
    protected int underTargetSelected = R.id.under_target_macd;

    /**
     * Set only by bindRender; selectPeriod and both apply methods use it without a null check.
     */
    private CandleStickRender render;
    private LottieAnimationView loadingView;
    /**
     * Built by setupTradeControls, whose order matches PERIODS so an array index is both a view
     * and a period.
     */
    private View[] periodViews;
    private Period period;
    /** Close of the quote currency against usdt (1 when the quote is usdt). */
    private double quoteUsdtPrice = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the fields are set while it runs.
        symbol = getIntent().getStringExtra("symbol");
        tradeType = getIntent().getStringExtra("market_trade_type");
        // A missing or empty type falls back to PRO. Later TradeType.valueOf calls need the exact
        // constant name, while isIndexMode ignores case.
        if (tradeType == null || tradeType.isEmpty()) {
            tradeType = TradeType.PRO.toString();
        }
        symbolTitle = getIntent().getStringExtra("symbolName");
        // Falls back to the market_title extra when symbolName is absent.
        if (symbolTitle == null) {
            symbolTitle = getIntent().getStringExtra("market_title");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected KlinePresenter createPresenter() {
        return new KlinePresenter();
    }

    @Override
    protected KlinePresenter.KlineView createView() {
        return this;
    }

    protected boolean useTranslucentStatus() {
        return false;
    }

    protected boolean isStatusBarVisible() {
        return true;
    }

    @Override
    protected void initViews() {
        // A hidden status bar takes precedence, so the translucent colour applies only while the
        // bar shows.
        if (!isStatusBarVisible()) {
            hideStatusBarView();
        } else if (useTranslucentStatus()) {
            setStatusBarColor(getResources().getColor(R.color.market_info_background));
        }
        // an index has no day k-line: its high, low and volume would stay empty
        ViewUtils.setVisibleOrGone(viewFinder.findView(R.id.kline_day_figures_ll), !isIndexMode());
    }

    @Override
    protected void initData() {
    }

    protected void setRootBackground(int color) {
        getWindow().getDecorView().setBackgroundColor(color);
    }

    /** The chart; it scrolls, zooms and highlights by itself in both orientations. */
    protected void bindRender(CandleStickRender render, boolean landscape) {
        this.render = render;
        // TradeType.valueOf throws for a type that is not an exact constant name.
        render.setPriceScale(SymbolHelper.getPricePrecision(symbol, TradeType.valueOf(tradeType)));
    }

    protected void bindLoadingView(LottieAnimationView loadingView) {
        this.loadingView = loadingView;
    }

    protected boolean isIndexMode() {
        return TradeType.INDEX.toString().equalsIgnoreCase(tradeType);
    }

    /** Finds the period, more and indicator options and selects the default period. */
    protected void setupTradeControls() {
        clickView1 = viewFinder.findView(R.id.time_sharing_radio_layout);
        clickView2 = viewFinder.findView(R.id.one_min_radio_layout);
        clickView3 = viewFinder.findView(R.id.five_min_radio_layout);
        clickView4 = viewFinder.findView(R.id.fifteen_min_radio_layout);
        clickView5 = viewFinder.findView(R.id.thirty_min_radio_layout);
        clickView6 = viewFinder.findView(R.id.sixty_min_radio_layout);
        clickView7 = viewFinder.findView(R.id.four_hour_radio_layout);
        clickView8 = viewFinder.findView(R.id.one_day_radio_layout);
        clickView9 = viewFinder.findView(R.id.one_week_radio_layout);
        clickView10 = viewFinder.findView(R.id.one_month_radio_layout);
        clickView11 = viewFinder.findView(R.id.market_info_more_layout);
        clickView12 = viewFinder.findView(R.id.target_checkbox_layout);
        periodViews = new View[]{clickView1, clickView2, clickView3, clickView4, clickView5,
                clickView6, clickView7, clickView8, clickView9, clickView10};
        // Needs render already bound, since selectPeriod sets its k-line type.
        selectPeriod(DEFAULT_OPTION);
    }

    /**
     * Checks the saved indicators and follows the groups: a checked radio shows its indicator, a
     * close button hides its group's indicator.
     */
    protected void bindTargetGroups(RadioGroup mainGroup, RadioGroup underGroup, int mainSelected,
                                    TextView mainClose, TextView underClose, int underSelected) {
        // Checked before the listeners are set, so these calls fire nothing and the two apply
        // calls push the indicators to the chart.
        mainGroup.check(mainSelected);
        underGroup.check(underSelected);
        applyMainTarget(mainSelected);
        applyUnderTarget(underSelected);
        mainGroup.setOnCheckedChangeListener((group, checkedId) -> applyMainTarget(checkedId));
        underGroup.setOnCheckedChangeListener((group, checkedId) -> applyUnderTarget(checkedId));
        // clearCheck reports -1: the main group then falls back to MA, and the lower group to
        // NONE.
        mainClose.setOnClickListener(v -> mainGroup.clearCheck());
        underClose.setOnClickListener(v -> underGroup.clearCheck());
    }

    private void applyMainTarget(int checkedId) {
        mainTargetSelected = checkedId;
        // Any id other than boll, -1 included, gives MA.
        render.setMainIndicator(checkedId == R.id.main_target_boll ? CandleStickRender.MasterChartIndex.BOLL
                : CandleStickRender.MasterChartIndex.MA);
    }

    private void applyUnderTarget(int checkedId) {
        underTargetSelected = checkedId;
        // Ids with no match, such as -1 after clearCheck, give NONE.
        render.setSlaveChartIndex(checkedId == R.id.under_target_macd ? CandleStickRender.SlaveChartIndex.MACD
                : checkedId == R.id.under_target_kdj ? CandleStickRender.SlaveChartIndex.KDJ
                : checkedId == R.id.under_target_rsi ? CandleStickRender.SlaveChartIndex.RSI
                : checkedId == R.id.under_target_wr ? CandleStickRender.SlaveChartIndex.WR : CandleStickRender.SlaveChartIndex.NONE);
    }

    /** A period option loads that period; "more" and the indicator option show or hide their panel. */
    protected void onOptionClicked(View v) {
        // Views are compared by identity with the ones found in setupTradeControls.
        if (v == clickView11) {
            toggle(viewFinder.findView(R.id.kline_more_periods_layout));
        } else if (v == clickView12) {
            toggle(viewFinder.findView(R.id.kline_target_layout));
        } else {
            for (int i = 0; i < periodViews.length; i++) {
                if (periodViews[i] == v) {
                    selectPeriod(i);
                    // The presenter gets the new period right after selectPeriod sets the field.
                    getPresenter().setPeriod(period);
                }
            }
        }
    }

    private void toggle(View panel) {
        panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void selectPeriod(int option) {
        for (int i = 0; i < periodViews.length; i++) {
            periodViews[i].setSelected(i == option);
        }
        // Options 0 and 1 both ask for "1min"; only the KLineType index tells the time line from
        // the 1-minute candles. KLineType needs at least ten values in this same order.
        period = Period.parsePeriod(PERIODS[option]);
        render.setKLineType(CandleStickRender.KLineType.values()[option]);
        // Clearing this makes the next showKlines apply even an empty list.
        dataLoaded = false;
    }

    @Override
    protected void onResume() {
        // Sent again on every resume, before the presenter's own onResume runs in super.onResume.
        getPresenter().setPeriod(period);
        if (!dataLoaded) {
            setLoading(true);
        }
        super.onResume();
        firstResume = false;
    }

    /**
     * Reuses a fragment already registered under the tag; a new instance is not added here.
     */
    protected Fragment createFragment(String className, Bundle args, String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null ? fragment : Fragment.instantiate(this, className, args);
    }

    @Override
    public void reloadIngredients() {
        // Reloads by running the presenter's pause and resume in turn.
        getPresenter().onPause();
        getPresenter().onResume();
    }

    protected void onIndexIngredientsLoaded(List<IndexIngredient> indexIngredients) {
    }

    protected void onIndexIngredientsFailed() {
    }

    @Override
    public void showIndexDetail(IndexDetail detail) {
        // A null detail or null list reports failure; an empty list still counts as loaded.
        if (detail == null || detail.getIngredients() == null) {
            onIndexIngredientsFailed();
        } else {
            onIndexIngredientsLoaded(detail.getIngredients());
        }
    }

    /**
     * The presenter hands its cached k-lines on an io thread: the chart takes them on the main one.
     * An empty cache that comes after the server's bars of this period leaves those bars.
     */
    @Override
    public void showKlines(List<? extends KlineInfo> klines) {
        runOnUiThread(() -> {
            // For example, if 300 server bars arrived first and the cache then hands an empty
            // list, the chart keeps the 300. A non-empty list still replaces them.
            if (klines.isEmpty() && dataLoaded) {
                return;
            }
            render.setData(klines);
            dataLoaded = true;
            setLoading(false);
            if (!klines.isEmpty()) {
                // The last bar of the list sets the header price.
                showLastPrice(klines.get(klines.size() - 1));
            }
        });
    }

    @Override
    public void appendKlines(List<? extends KlineInfo> klines) {
        // Unlike showKlines, this runs on the caller's thread.
        render.appendData(klines);
        // Reads the render's list after the append, so the price follows the newest bar held.
        if (!render.klineList.isEmpty()) {
            showLastPrice(render.klineList.get(render.klineList.size() - 1));
        }
    }

    @Override
    public void updateLastKline(KlineInfo kline) {
        showDayFigures(kline);
    }

    /** The quote currency's usdt k-line: its close converts this pair's price. */
    @Override
    public void showLastKline(KlineInfo kline) {
        // Only later calls to showLastPrice use this rate; the price already on screen is not
        // redrawn.
        quoteUsdtPrice = kline.getClose();
    }

    @Override
    public void updateKline(String symbol, String period, KlineInfo kline) {
        // Pushes for any other pair, and null bars, are dropped.
        if (!this.symbol.equals(symbol) || kline == null) {
            return;
        }
        showLastPrice(kline);
        // Only a day-period bar updates the change, high, low and volume.
        if (Period.day.value.equals(period)) {
            showDayFigures(kline);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading view is optional; without bindLoadingView nothing shows.
        if (loadingView != null) {
            loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    /** The last price from the market detail. */
    @Override
    public void showPrice(String price) {
        setText(R.id.kline_price_tv, price);
    }

    /** Last price in the rise or fall colour, and its value in the pricing currency. */
    private void showLastPrice(KlineInfo kline) {
        int precision = SymbolHelper.getPricePrecision(symbol, TradeType.valueOf(tradeType));
        // Truncated to the pair's precision: close 1.23456 at precision 2 shows "1.23".
        setText(R.id.kline_price_tv, BigDecimal.valueOf(kline.getClose()).setScale(precision, BigDecimal.ROUND_DOWN).toPlainString());
        String rate = CurrencyPricing.formatPriceInCurrency();
        // Close 2.5, quote rate 1 and a pricing rate of "7" give 17.5; a null or empty rate counts
        // as 1.
        BigDecimal local = BigDecimal.valueOf(kline.getClose()).multiply(BigDecimal.valueOf(quoteUsdtPrice))
                .multiply(rate == null || rate.isEmpty() ? BigDecimal.ONE : new BigDecimal(rate));
        TextView cnyView = viewFinder.findView(R.id.kline_cny_price_tv);
        if (cnyView != null) {
            cnyView.setText("≈" + CurrencyPricing.formatDecimal(local) + " " + CurrencyPricing.getCurrentCurrencyCode().toUpperCase(Locale.US));
            // A close equal to the open still counts as a rise and gets the green icon.
            cnyView.setCompoundDrawablesWithIntrinsicBounds(kline.getClose() >= kline.getOpen() ? cnyGreenIconRes : cnyRedIconRes, 0, 0, 0);
        }
    }

    /** The day k-line's change, high, low and volume. */
    private void showDayFigures(KlineInfo kline) {
        TextView riseView = viewFinder.findView(R.id.kline_rise_tv);
        // A zero open is skipped to avoid dividing by zero. Open 100 and close 105 give (5 × 100)
        // / 100 = 5, shown as "+5.00%".
        if (riseView != null && kline.getOpen() != 0) {
            double rise = (kline.getClose() - kline.getOpen()) * 100 / kline.getOpen();
            riseView.setText(String.format(java.util.Locale.US, "%+.2f%%", rise));
            riseView.setTextColor(getResources().getColor(rise >= 0 ? R.color.market_info_rise_color : R.color.market_info_fall_color));
        }
        setText(R.id.kline_high_tv, BigDecimal.valueOf(kline.getHigh()).toPlainString());
        setText(R.id.kline_low_tv, BigDecimal.valueOf(kline.getLow()).toPlainString());
        // The amount is truncated to two decimals, while high and low keep every digit.
        setText(R.id.kline_amount_tv, BigDecimal.valueOf(kline.getAmount()).setScale(2, BigDecimal.ROUND_DOWN).toPlainString());
    }

    /**
     * Looks the view up on each call and skips ids the current layout lacks.
     */
    private void setText(int id, String text) {
        TextView view = viewFinder.findView(id);
        if (view != null) {
            view.setText(text);
        }
    }
}
