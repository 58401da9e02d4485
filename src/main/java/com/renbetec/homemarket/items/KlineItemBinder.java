/*
 * Binds a market list row that shows a symbol's name, last price, converted price, traded amount
 * and change-rate badge, and makes the row open that symbol's market. Both bind entry points store
 * the symbol as a view tag, install a click listener that reads it back, then call bindKline to
 * fill the views. bindKline first derives the texts from the tick. One of four branches keyed on
 * the item's state then sets colors, visibilities and the badge, and a Prime check afterwards can
 * overwrite the price, amount and badge texts.
 */
package com.renbetec.homemarket.items;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.homemarket.adapter.PayloadRecyclerItem;
import com.renbetec.homemarket.bean.MarketItemWrapper;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.statistics.EventLogger;
import com.renbetec.trade.prime.bean.PrimeTradeInfoBean;
import com.renbetec.trade.prime.handler.PrimeTradeManager;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.PrecisionUtils;

import java.util.List;
import java.util.Locale;

public class KlineItemBinder implements PayloadRecyclerItem<MarketItemWrapper> {
    @Override
    public int getLayoutId() {
        return R.layout.layout_kline_view;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, MarketItemWrapper item, ViewGroup payloads) {
        View itemView = holder.itemView;
        // The listener reads the symbol from this tag, and the tag is refreshed on each bind, so a
        // recycled row opens the symbol it currently shows.
        itemView.setTag(R.id.item_data1, item.getSymbol());
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no network only a toast is shown; nothing opens and no click is logged.
                if (!NetworkStatus.isNetworkConnected(v.getContext())) {
                    ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.server_error);
                } else {
                    String mSymbol = (String) v.getTag(R.id.item_data1);
                    // Prime symbols are launched by an Intent whose action is TabKeys.proKey, with
                    // the symbol under "symbolId". Every other symbol goes through
                    // LoginNavigator.openMarket with the item's trade type.
                    if (PrimeTradeManager.getInstance().isPrimeSymbol(mSymbol)) {
                        Intent intent = new Intent(TabKeys.proKey);
                        intent.putExtra("symbolId", mSymbol);
                        itemView.getContext().startActivity(intent);
                    } else {
                        LoginNavigator.openMarket(v.getContext(), mSymbol, false, item.getTradeType());
                    }

                    EventLogger.logSymbolEvent(v.getContext(), "app_market_symbol_click", (String) v.getTag(R.id.item_data1));
                }
            }
        });
        bindKline(holder, item);
    }

    private void bindKline(EasyViewHolder holder, MarketItemWrapper item) {
        final ViewCache viewCache = holder.getViewCache();
        Context mContext = holder.itemView.getContext();
        Resources res = holder.itemView.getResources();

        final TextView symbol = viewCache.findTextView(R.id.item_chart_basecurrency);

        final TextView quotecurrency = viewCache.findTextView(R.id.item_chart_quotecurrency);


        final TextView price = viewCache.findTextView(R.id.item_chart_price);
        final TextView amount = viewCache.findTextView(R.id.item_chart_amount);
        final TextView priceCny = viewCache.findTextView(R.id.item_chart_price_cny);
        final TextView percent = viewCache.findTextView(R.id.item_chart_percent);

        final TextView amountDesc = viewCache.findTextView(R.id.item_chart_amount_desc);
        final TextView tvSuspend = viewCache.findTextView(R.id.item_suspend);
        // A null symbol becomes an empty id, so the precision and pricing lookups below get a
        // non-null string.
        final String symbolId = item.getSymbol() == null ? "" : item.getSymbol();
        final Double curPrice = item.getTick().getClose();
        final Double openPrice = item.getTick().getOpen();
        // Hidden here first; only the fuse and normal branches below can make it visible again.
        priceCny.setVisibility(View.GONE);
        // A missing close price shows "--"; otherwise the price text is truncated to the symbol's
        // quote precision.
        final String quotePrice = curPrice == null ? "--" : NumberUtils.truncate(String.valueOf(curPrice), PrecisionUtils.getQuotePrecision(symbolId));
        final String quotecurrencyName = SymbolHelper.getQuoteCurrencyOf(symbolId, item.getTradeType());

        // The current currency label is prefixed only when the conversion returned text.
        String priceCnyText = CurrencyPricing.convertSymbolPrice(symbolId, item.getTradeType());
        if (!TextUtils.isEmpty(priceCnyText))
            priceCnyText = CurrencyPricing.getCurrentCurrencyLabel() + priceCnyText;
        // Each guarded setText in this method skips writing a value that the view already shows,
        // which avoids redundant writes when rows are rebound often.
        if (priceCny.getText() == null || !priceCny.getText().equals(priceCnyText))
            priceCny.setText(priceCnyText);

        if (symbol.getText() == null || !symbol.getText().equals(item.getDisplayName()))
            symbol.setText(item.getDisplayName());

        // A display name such as "BTC/USDT" already includes the quote, so the separate quote view
        // is hidden and the normal size is used. A name like "BTC" gets the big size plus "/USDT",
        // built from the quote currency name and upper-cased with Locale.US so the result does not
        // depend on the device locale.
        if (item.getDisplayName().contains("/")) {
            quotecurrency.setVisibility(View.GONE);
            symbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.kline_normal_textsize));
        } else {
            quotecurrency.setVisibility(View.VISIBLE);
            symbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.kline_big_textsize));
            String quoteText = "/" + quotecurrencyName.toUpperCase(Locale.US);
            if (quotecurrency.getText() == null || !quotecurrency.getText().equals(quoteText))
                quotecurrency.setText(quoteText);
        }

        if (price.getText() == null || !price.getText().equals(quotePrice))
            price.setText(quotePrice);

        // The amount is truncated to whole units; a missing amount shows "0".
        String amountValue = "0";

        if (item.getTick().getAmount() != null)
            amountValue = NumberUtils.truncate(item.getTick().getAmount().doubleValue(), 0);

        if (amount.getText() == null || !amount.getText().equals(amountValue))
            amount.setText(amountValue);

        // The change stays 0 when either price is missing, which selects the flat badge in the
        // normal branch.
        double change = 0.0;
        if (curPrice != null && openPrice != null)
            change = curPrice - openPrice;

        String changeRateText = "--";

        // For example, close 0.5 and open 0.4 give 0.1 / 0.4 * 100 = 25, shown as "+25" plus "%".
        // The text stays "--" when either price is null or 0.
        if (curPrice != null && openPrice != null &&
                Double.compare(curPrice, 0) != 0 && Double.compare(openPrice, 0) != 0)
            changeRateText = (Double.compare(change, 0) >= 0 ? "+" : "")
                    + NumberUtils.truncate(change / openPrice * 100, PrecisionUtils.getTwoPrecision(item.getSymbol())) + "%";

        // Each branch resets colors and visibilities because rows are recycled, and a holder may
        // carry settings from a row in another state. Suspended and transfer-board rows hide the
        // price views and show the pause badge with a state label instead of a change rate.
        if ("suspend".equals(item.getState()) || "transfer-board".equals(item.getState())) {
            symbol.setTextColor(ContextCompat.getColor(mContext, R.color.global_default_text_color));
            amountDesc.setTextColor(ContextCompat.getColor(mContext, R.color.global_default_text_color));
            amount.setTextColor(ContextCompat.getColor(mContext, R.color.global_default_text_color));
            tvSuspend.setVisibility(View.VISIBLE);
            price.setVisibility(View.GONE);
            priceCny.setVisibility(View.GONE);
            percent.setBackground(res.getDrawable(R.drawable.btn_pause_bg));
            if ("suspend".equals(item.getState())) {
                percent.setText(R.string.trade_suspend);
            } else {
                percent.setText(R.string.trade_transfer_board);
            }
        } else if ("fuse".equals(item.getState())) {
            int colorTextGray = ContextCompat.getColor(mContext, R.color.global_default_text_color);
            symbol.setTextColor(colorTextGray);
            amountDesc.setTextColor(colorTextGray);
            amount.setTextColor(colorTextGray);
            price.setTextColor(colorTextGray);
            priceCny.setTextColor(colorTextGray);
            percent.setBackgroundColor(colorTextGray);
            percent.setTextColor(Color.WHITE);
            percent.setText(changeRateText);
            tvSuspend.setVisibility(View.GONE);
            price.setVisibility(View.VISIBLE);
            priceCny.setVisibility(View.VISIBLE);
            // The converted price is hidden when the quote currency already is the display
            // currency, unless the item forces the conversion to show.
            if (CurrencyPricing.isCurrentCurrency(quotecurrencyName) && !item.isForceShowConverted()) {
                priceCny.setVisibility(View.GONE);
            } else {
                priceCny.setVisibility(View.VISIBLE);
            }
        } else if ("pre-online".equals(item.getState())) {
            symbol.setTextColor(ContextCompat.getColor(mContext, R.color.global_default_text_color));
            amountDesc.setTextColor(ContextCompat.getColor(mContext, R.color.global_default_text_color));
            amount.setTextColor(ContextCompat.getColor(mContext, R.color.global_default_text_color));

            percent.setBackground(res.getDrawable(R.drawable.btn_pause_bg));
            percent.setText(R.string.trade_pre_online);
            tvSuspend.setVisibility(View.VISIBLE);
            price.setVisibility(View.GONE);
            priceCny.setVisibility(View.GONE);
            amount.setText("--");
        } else {
            // Normal trading: the badge background follows the sign of change, with rise for
            // positive, down for negative and flat for zero.
            tvSuspend.setVisibility(View.GONE);
            price.setVisibility(View.VISIBLE);

            symbol.setTextColor(ContextCompat.getColor(mContext, R.color.global_main_text_color));
            amountDesc.setTextColor(ContextCompat.getColor(mContext, R.color.global_secondary_text_color));
            amount.setTextColor(ContextCompat.getColor(mContext, R.color.global_secondary_text_color));

            if (Double.compare(change, 0) > 0) {
                percent.setBackground(res.getDrawable(R.drawable.btn_rise_bg));
            } else if (Double.compare(change, 0) < 0) {
                percent.setBackground(res.getDrawable(R.drawable.btn_down_bg));
            } else {
                percent.setBackground(res.getDrawable(R.drawable.btn_flat_bg));
            }

            if (percent.getText() == null || !percent.getText().equals(changeRateText))
                percent.setText(changeRateText);

            if (CurrencyPricing.isCurrentCurrency(quotecurrencyName) && !item.isForceShowConverted()) {
                priceCny.setVisibility(View.GONE);
            } else {
                priceCny.setVisibility(View.VISIBLE);
            }
        }

        // Prime symbols that are not yet trading show their state instead of prices
        PrimeTradeInfoBean bean = PrimeTradeManager.getInstance().findTradeInfo(item.getSymbol());
        // This check runs after the state branches, so its "--" texts and the Prime badge with the
        // bean's state text replace whatever those branches set.
        if (bean != null && bean.getPrimeState() < 4) {
            amount.setText("--");
            price.setText("--");
            priceCny.setText("--");
            percent.setText(bean.getPrimeInfoState());
            percent.setBackground(res.getDrawable(R.drawable.btn_prime_bg));
        }

        // The amount and its label appear only on the default platform, whatever the state branch
        // chose.
        amountDesc.setVisibility(AppConfigUtil.isDefaultPlatform() ? View.VISIBLE : View.GONE);
        amount.setVisibility(AppConfigUtil.isDefaultPlatform() ? View.VISIBLE : View.GONE);
    }

    /**
     * A partial update rebinds just like a full bind: the tag and listener are set again and
     * bindKline refills every view. Unlike bindView's listener, this one logs no symbol-click
     * event.
     */
    @Override
    public void bindViewWithPayloads(EasyViewHolder holder, int position, MarketItemWrapper entity, ViewGroup payloads, List<Object> payload) {
                View itemView = holder.itemView;
        itemView.setTag(R.id.item_data1, entity.getSymbol());
        itemView.setOnClickListener(v -> {
            if (!NetworkStatus.isNetworkConnected(v.getContext())) {
                ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.server_error);
            } else {
                String mSymbol = (String) v.getTag(R.id.item_data1);

                if (PrimeTradeManager.getInstance().isPrimeSymbol(mSymbol)) {
                    Intent intent = new Intent(TabKeys.proKey);
                    intent.putExtra("symbolId",mSymbol);
                    itemView.getContext().startActivity(intent);
                } else {
                    LoginNavigator.openMarket(v.getContext(), mSymbol, false, entity.getTradeType());
                }
            }
        });
        bindKline(holder, entity);
    }
}
