/*
 * Margin-trading variant of the trade panel. It picks one of two layouts by the user's handicap
 * style and binds the asset header, margin balance, liquidation and risk-rate views on top of the
 * base fragment's. The presenter fills them through the MarginRiskRateView callbacks:
 * showRiskRateDetail writes the quote and base balances, the side-dependent available fund and the
 * liquidation price, and updateInputLabels names the currencies. resetAvailableFund and
 * setAvailableFundEnabled put placeholders back. refreshPrimeInfo reads the handicap style a
 * second time, so the layout and the risk-rate margins match only while that setting stays the
 * same.
 */
package com.renbetec.trade.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.currencyconfig.bean.SymbolBean;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.margin.entity.MarginBalanceQueryData;
import com.renbetec.margin.ui.MarginRiskRateUI;
import com.renbetec.statistics.EventLogger;
import com.renbetec.trade.asset.AccountBalanceRepository;
import com.renbetec.trade.presenter.TradeMarginPresenter;
import com.renbetec.utils.CurrencyUtils;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.utils.UserConfig;
import com.renbetec.view.DialogUtils;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

public class TradeMarginFragment extends TradeBaseFragment<TradeMarginPresenter, MarginRiskRateView> implements MarginRiskRateView {

    private LinearLayout assetHeadLayout;
    private TextView availableFundValueTv;
    private TextView availableFundTypeTv;
    private LinearLayout liquidatingLayout;
    private TextView liquidationInstructionTv;

    private View balanceView;
    private TextView quoteBalanceTv;
    private TextView quoteBalanceLabelTv;
    private TextView baseBalanceTv;
    private TextView baseBalanceLabelTv;
    private TextView flPriceTv;

    /**
     * Returned by getMarginRiskRateUI, which gives code working through the view interface access
     * to the risk-rate widget; it is null until refreshPrimeInfo runs.
     */
    private MarginRiskRateUI riskRateUi;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Both layouts must provide every id looked up in initAssetViews and refreshPrimeInfo.
        if (UserConfig.getInstance().isHandicapStyleOne()) {
            return inflater.inflate(R.layout.fragment_vertical_trade_margin, container, false);
        }
        return inflater.inflate(R.layout.fragment_trade_margin, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited businessType is set only after super.onCreate has returned, so any read of
        // it inside the base onCreate still sees its earlier value.
        businessType = 2;
    }

    @Override
    protected void initViews() {
        // initAssetViews binds the asset header views, and refreshPrimeInfo binds the balance,
        // liquidation and risk-rate views. Neither one loads data.
        super.initViews();
        initAssetViews();
        refreshPrimeInfo();
    }

    private void initAssetViews() {
        assetHeadLayout = (LinearLayout) viewFinder.findView(R.id.asset_head_rl);
        availableFundValueTv = (TextView) viewFinder.findView(R.id.tv_available_fund_value);
        availableFundTypeTv = (TextView) viewFinder.findView(R.id.available_fund_type_tv);
    }

    /**
     * Despite its name, this only looks up views and adjusts margins. Style one sets just the
     * status text margins; the other style sets both the progress bar and status text margins, all
     * from the same two dimension resources.
     */
    private void refreshPrimeInfo() {

        balanceView = viewFinder.findView(R.id.trade_margin_balance_view);
        quoteBalanceTv = (TextView) viewFinder.findView(R.id.quote_balance_tv);
        quoteBalanceLabelTv = (TextView) viewFinder.findView(R.id.quote_balance_label_tv);
        baseBalanceTv = (TextView) viewFinder.findView(R.id.base_balance_tv);
        baseBalanceLabelTv = (TextView) viewFinder.findView(R.id.base_balance_label_tv);
        flPriceTv = (TextView) viewFinder.findView(R.id.fl_price_tv);
        liquidatingLayout = (LinearLayout) viewFinder.findView(R.id.liquidating_instruction_ll);
        liquidationInstructionTv = (TextView) viewFinder.findView(R.id.liquidation_instruction_tv);
        riskRateUi = (MarginRiskRateUI) viewFinder.findView(R.id.trade_margin_risk_rate);
        riskRateUi.setOnRiskTipsClickListener(new MarginRiskRateUI.OnRiskTipsClickListener() {
            @Override
            public void onRiskTipsClick(View view) {
                // Tapping the risk tips icon records a button event under the margin click name.
                EventLogger.logButtonEvent(getContext(), "app_margin_click", "riskRate_icon");
            }
        });

        if (UserConfig.getInstance().isHandicapStyleOne()) {
            riskRateUi.setRiskRateStatusTvMarginLeft((int) getActivity().getResources().getDimension(R.dimen.global_margin_left));
            riskRateUi.setRiskRateStatusTvMarginRight((int) getActivity().getResources().getDimension(R.dimen.global_margin_right));
        } else {
            riskRateUi.setRiskRatePbMarginLeft((int) getActivity().getResources().getDimension(R.dimen.global_margin_left));
            riskRateUi.setRiskRatePbMarginRight((int) getActivity().getResources().getDimension(R.dimen.global_margin_right));
            riskRateUi.setRiskRateStatusTvMarginLeft((int) getActivity().getResources().getDimension(R.dimen.global_margin_left));
            riskRateUi.setRiskRateStatusTvMarginRight((int) getActivity().getResources().getDimension(R.dimen.global_margin_right));
        }

    }

    @Override
    protected void initData() {
        super.initData();
        bindDepthListeners();
    }

    /**
     * Both listeners use views bound in refreshPrimeInfo, so this has to run after initViews.
     */
    private void bindDepthListeners() {
        // Tapping the liquidation price opens a one-button dialog explaining liquidation, and its
        // button only dismisses the dialog.
        flPriceTv.setOnClickListener(v -> {
            DialogUtils.showNewOneButtonDialog(getActivity()
                    , getString(R.string.liquidation_instruction)
                    , getString(R.string.liquidation_instruction_detail)
                    , getString(R.string.liquidation_instruction_dialog_ok)
                    , (dialog, which) -> {
                        dialog.dismiss();
                    }
            );
        });

        // The empty listener still makes the layout clickable, so taps on it are consumed with no
        // action.
        liquidatingLayout.setOnClickListener(v -> {

        });
    }

    @Override
    protected TradeMarginPresenter createPresenter() {
        return new TradeMarginPresenter();
    }

    @Override
    protected MarginRiskRateView createView() {
        // Goes through getTradeView so that a subclass can supply another view object; here the
        // view is this fragment.
        return getTradeView();
    }

    protected MarginRiskRateView getTradeView() {
        return this;
    }

    @Override
    public void showRiskRateDetail(String symbol, Map<String, String> contactBalance) {
        // The currency names and their display precisions are looked up for the presenter's
        // current trade type.
        String coinQuote = SymbolHelper.getQuoteCurrencyOf(symbol, getPresenter().getTradeType());
        int quotePrecision = PrecisionUtils
                .getPrecisionForType(getPresenter().getTradeType(), coinQuote);

        String coinBase = SymbolHelper.getBaseCurrencyOf(symbol, getPresenter().getTradeType());
        int basePrecision = PrecisionUtils
                .getPrecisionForType(getPresenter().getTradeType(),coinBase);

        // The map is keyed by currency name. When buying, the available fund shows the quote
        // balance at quote precision; when selling, it shows the base balance at base precision.
        // The type label is formatted with !isBuy to match the side.
        if (contactBalance != null) {
            quoteBalanceTv.setText(NumberUtils.truncate(contactBalance.get(coinQuote), quotePrecision));
            baseBalanceTv.setText(NumberUtils.truncate(contactBalance.get(coinBase), basePrecision));

            if (getPresenter().isBuy()) {
                availableFundValueTv.setText(NumberUtils.truncate(contactBalance.get(coinQuote), quotePrecision));
            } else {
                availableFundValueTv.setText(NumberUtils.truncate(contactBalance.get(coinBase), basePrecision));
            }

            availableFundTypeTv.setText(CurrencyUtils.formatAmount(symbol, !getPresenter().isBuy()).toUpperCase(Locale.US));

        } else {
            // With no balances every figure shows zero, and the available fund uses quote
            // precision whichever side is selected.
            quoteBalanceTv.setText(NumberUtils.truncate(0d,quotePrecision));
            baseBalanceTv.setText(NumberUtils.truncate(0d, basePrecision));
            availableFundValueTv.setText(NumberUtils.truncate(0d,quotePrecision));
            availableFundTypeTv.setText(CurrencyUtils.formatAmount(symbol, !getPresenter().isBuy()).toUpperCase(Locale.US));
        }

        // The liquidation price shows "--" unless the repository holds margin data for this symbol
        // that has a loan.
        MarginBalanceQueryData marginBalanceQueryData = AccountBalanceRepository.getInstance().getMarginBalance(symbol);

        if (marginBalanceQueryData == null || !marginBalanceQueryData.isLoan()) {
            flPriceTv.setText("--");
        } else {
            // getFlPrice must be a numeric string, because the BigDecimal constructor throws
            // NumberFormatException otherwise; a zero or negative price, such as "-5", is shown as
            // "0" at the symbol's rate precision.
            if (new BigDecimal(marginBalanceQueryData.getFlPrice()).compareTo(BigDecimal.ZERO) <= 0) {
                flPriceTv.setText(NumberUtils.truncate("0", PrecisionUtils.getRatePrecision(symbol)));
            } else {
                flPriceTv.setText(NumberUtils.truncate(marginBalanceQueryData.getFlPrice(), PrecisionUtils.getRatePrecision(symbol)));
            }
        }
    }

    @Override
    public void updateInputLabels(boolean reverse, int quoteScale, String symbol) {
        // The base fragment's labels are updated first; both margin balance labels then get their
        // upper-cased currency through the same format string.
        super.updateInputLabels(reverse, quoteScale, symbol);

        quoteBalanceLabelTv.setText(String.format(getString(R.string.available_margin_asset),
                SymbolHelper.getQuoteCurrencyOf(symbol, getPresenter().getTradeType()).toUpperCase(Locale.US)));
        baseBalanceLabelTv.setText(String.format(getString(R.string.available_margin_asset),
                SymbolHelper.getBaseCurrencyOf(symbol, getPresenter().getTradeType()).toUpperCase(Locale.US)));

        // Null-checked because this may run before initAssetViews has bound the view.
        if (availableFundTypeTv != null) {
            // Uses !reverse in the same way showRiskRateDetail uses !isBuy for this label.
            availableFundTypeTv.setText(CurrencyUtils.formatAmount(symbol, !reverse).toUpperCase(Locale.US));
        }
    }

    @Override
    public void showRiskRateMessage(int visibility, String symbol) {
        // The instruction text is rebuilt with the symbol's display name on every call, even when
        // the layout is being hidden; visibility is passed straight to the layout.
        liquidationInstructionTv.setText(String.format(getString(R.string.margin_liquidating_instruction),
                SymbolHelper.getSymbolNameOf(symbol, getPresenter().getTradeType())));
        liquidatingLayout.setVisibility(visibility);
    }

    @Override
    public void resetAvailableFund() {
        // These three views are written without null checks, so this must not run before
        // refreshPrimeInfo; only the header value is guarded.
        quoteBalanceTv.setText("--");
        baseBalanceTv.setText("--");
        flPriceTv.setText("--");

        if (availableFundValueTv != null) {
            availableFundValueTv.setText("--");
        }
    }

    @Override
    public SymbolBean getCurrentSymbol() {
        // This view supplies no symbol bean, and callers get null.
        return null;
    }

    @Override
    public void setEtpTagsVisible(boolean visible) {

    }

    @Override
    public void setAvailableFundEnabled(boolean enabled) {

        // Each field is reset only when disabling and only if its view is bound; enabling leaves
        // the current figures as they are until the next showRiskRateDetail.
        if (quoteBalanceTv != null && !enabled) {
            quoteBalanceTv.setText("--");
        }

        if (baseBalanceTv != null && !enabled) {
            baseBalanceTv.setText("--");
        }

        if (flPriceTv != null && !enabled) {
            flPriceTv.setText("--");
        }

        if (availableFundValueTv != null && !enabled) {
            availableFundValueTv.setText("--");
        }
    }

    @Override
    public String getAvailableFund() {
        // This view supplies no fund text, and callers get null.
        return null;
    }

    @Override
    public void updatePriceInput(boolean reverse) {

    }

    @Override
    public void updateBuyButton() {

    }

    @Override
    public MarginRiskRateUI getMarginRiskRateUI() {
        return riskRateUi;
    }

}
