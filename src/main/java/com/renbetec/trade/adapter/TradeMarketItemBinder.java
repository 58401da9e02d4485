/*
 * Binds one market row with the symbol name, latest price and percent change against the ticker's
 * open price, colors it by state and direction, and posts the chosen symbol when the row is
 * tapped. bindView delegates to bindMarketItem and stores the item as the view's tag for onClick.
 * boundRows maps each symbol to the views of the row showing it, so primeInfoSubscriber can redraw
 * just that row when prime trade info arrives. bindMarketItem keeps that map in step with view
 * recycling. resources and the three view fields are overwritten on every bind, and resources must
 * have been set by a bind before the subscriber colors a row.
 */
package com.renbetec.trade.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.homemarket.bean.MarketItem;
import com.renbetec.statistics.EventLogger;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.trade.model.LabelledTradeType;
import com.renbetec.trade.prime.bean.PrimeTradeInfoBean;
import com.renbetec.trade.prime.handler.PrimeTradeManager;
import com.renbetec.utils.PrecisionUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Subscriber;

public class TradeMarketItemBinder implements View.OnClickListener, RecyclerItem<MarketItem> {

    private Resources resources;

    public Map<String, PrimeTradeInfoBean> primeTradeInfos = new HashMap<>();

    /**
     * Each emitted item is cast to PrimeTradeInfoBean and handed to updatePrimeInfo; completion
     * and errors are ignored.
     */
    Subscriber primeInfoSubscriber = new Subscriber() {

        public void onCompleted() {
        }

        public void onError(Throwable exception) {
        }

        public void onNext(Object obj) {
            updatePrimeInfo((PrimeTradeInfoBean) obj);
        }

        // A null bean, or one whose symbol has no bound row, leaves the rows as they are.
        public void updatePrimeInfo(PrimeTradeInfoBean primeTradeInfoBean) {
            // boundRows is read when each item arrives, so the row found is the one most recently
            // bound to that symbol code.
            ViewCache row = primeTradeInfoBean == null ? null : boundRows.get(primeTradeInfoBean.getSymbolCode());
            if (row != null) {
                // This is the same override bindMarketItem applies for prime info, except that it
                // does not check the prime state or trade type.
                row.findTextView(R.id.item_trade_market_price).setText("--");
                row.findTextView(R.id.item_trade_market_percent).setText(primeTradeInfoBean.getPrimeInfoState());
                row.findTextView(R.id.item_trade_market_percent).setTextColor(resources.getColor(R.color.hb_cloud_primary_color));
            }
        }
    };

    /**
     * The views of the row each symbol is bound to; a recycled row moves to its new symbol.
     */
    private final Map<String, ViewCache> boundRows = new HashMap<>();

    /**
     * These refer to the views of the most recently bound row only; bindMarketItem works through
     * them while filling that row.
     */
    private TextView priceView;
    private TextView percentView;
    private TextView quoteCurrencyView;

    @Override
    public int getLayoutId() {
        return R.layout.item_trade_coin_market;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, MarketItem item, ViewGroup parent) {
        View view = holder.itemView;
        bindMarketItem(holder, item, view.getContext());
        view.setTag(R.id.item_data1, item);
        view.setOnClickListener(TradeMarketItemBinder.this);
    }

    private void bindMarketItem(EasyViewHolder holder, MarketItem marketItem, Context context) {

        ViewCache cache = holder.getHelper();

        resources = holder.itemView.getResources();

        final TextView nameView = cache.findTextView(R.id.item_trade_market_name);
        priceView = cache.findTextView(R.id.item_trade_market_price);
        percentView = cache.findTextView(R.id.item_trade_market_percent);
        quoteCurrencyView = cache.findTextView(R.id.item_chart_quotecurrency);

        // A null symbol becomes "", so boundRows keys and the precision lookups never receive
        // null.
        final String coinName = marketItem.getSymbol() == null ? "" : marketItem.getSymbol();
        // Removing the cache from whatever symbol it held before keeps one row per symbol: a row
        // bound to "a" and recycled for "b" goes from {a: row} to {} to {b: row}. The put then
        // replaces any other row previously registered under the same symbol.
        boundRows.values().remove(cache);
        boundRows.put(coinName, cache);

        // When isLabuanActive is true, the name comes from SymbolHelper and the quote-currency
        // view is left as it was.
        if (AppConfigUtil.isLabuanActive()) {
            nameView.setText(SymbolHelper.getSymbolNameAny(coinName));
        } else {

            nameView.setText(marketItem.getDisplayName());
            if (marketItem.isShowQuoteCurrency()) {
                quoteCurrencyView.setVisibility(View.VISIBLE);
                // For a quote currency "usdt" the label is "/USDT"; the text is reset only when it
                // differs from what the view already shows.
                String label = "/" + SymbolHelper
                        .getQuoteCurrencyOf(coinName, marketItem.getTradeType())
                        .toUpperCase(Locale.US);
                if (quoteCurrencyView.getText() == null ||
                        !quoteCurrencyView.getText().equals(label)) {
                    quoteCurrencyView.setText(label);
                }
            } else {
                quoteCurrencyView.setVisibility(View.GONE);
            }

        }

        // rel is price minus open and stays 0 when the price is empty or the open is null. For
        // example, price "10.5" with open 10 gives rel 0.5.
        double rel = 0;
        if (!TextUtils.isEmpty(marketItem.getPrice()) && marketItem.getTicker().getOpen() != null) {
            rel = Double.valueOf(marketItem.getPrice()) - marketItem.getTicker().getOpen();
        }

        if (marketItem.isFocused()) {
            holder.itemView.setBackgroundResource(R.color.global_module_focus_bg);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.selector_trade_coin_market_bg);
        }

        if (!TextUtils.isEmpty(marketItem.getPrice())) {
            priceView.setText(NumberUtils.truncate(marketItem.getPrice(), PrecisionUtils.getQuotePrecision(coinName)));
        } else {
            priceView.setText("--");
        }

        // Suspended and transfer-board symbols grey all three texts, hide the price behind "--"
        // and show the state label in place of the change.
        if ("suspend".equals(marketItem.getState())
                || "transfer-board".equals(marketItem.getState())) {

            nameView.setTextColor(ContextCompat.getColor(context, R.color.global_default_text_color));
            priceView.setTextColor(ContextCompat.getColor(context, R.color.global_default_text_color));
            percentView.setTextColor(ContextCompat.getColor(context, R.color.global_default_text_color));

            priceView.setText("--");

            if ("suspend".equals(marketItem.getState())) {
                percentView.setText(R.string.trade_suspend);
            } else {
                percentView.setText(R.string.trade_transfer_board);
            }

        } else if ("fuse".equals(marketItem.getState())) {
            nameView.setTextColor(ContextCompat.getColor(context, R.color.baseColorDisableButton));
            priceView.setTextColor(ContextCompat.getColor(context, R.color.baseColorThreeLevelText));
            percentView.setTextColor(ContextCompat.getColor(context, R.color.baseColorThreeLevelText));

            final String rate;
            // A null or zero open gives "--" and avoids dividing by zero. Otherwise, open 10 and
            // rel 0.5 give 5.0 truncated plus "%", prefixed "+" because rel is at least 0. A
            // negative rel carries its own minus sign.
            if (marketItem.getTicker().getOpen() == null || Double.compare(marketItem.getTicker().getOpen(), 0) == 0) {
                rate = "--";
            } else {
                rate = (Double.compare(rel, 0) >= 0 ? "+" : "") +
                        NumberUtils.truncate((rel / marketItem.getTicker().getOpen() * 100.0), PrecisionUtils.getTwoPrecision(marketItem.getSymbol()))
                                + "%";
            }
            // In the fuse state the price keeps the truncated value set above and only the colors
            // change.
            percentView.setText(rate);

        } else if ("pre-online".equals(marketItem.getState())) {

            nameView.setTextColor(ContextCompat.getColor(context, R.color.global_default_text_color));
            priceView.setTextColor(ContextCompat.getColor(context, R.color.global_default_text_color));
            percentView.setTextColor(ContextCompat.getColor(context, R.color.global_default_text_color));

            priceView.setText("--");
            percentView.setText(R.string.trade_pre_online);

        } else {
            nameView.setTextColor(ContextCompat.getColor(context, R.color.global_main_text_color));
            // Rise, down and flat colors follow the sign of rel, so an empty price or a null open
            // shows the flat color.
            if (Double.compare(rel, 0) > 0) {
                percentView.setTextColor(resources.getColor(R.color.color_rise));
                priceView.setTextColor(resources.getColor(R.color.color_rise));
            } else if (Double.compare(rel, 0) < 0) {
                priceView.setTextColor(resources.getColor(R.color.color_down));
                percentView.setTextColor(resources.getColor(R.color.color_down));
            } else {
                priceView.setTextColor(resources.getColor(R.color.color_flat));
                percentView.setTextColor(resources.getColor(R.color.color_flat));
            }

            if (marketItem.getTicker().getOpen() == null || Double.compare(marketItem.getTicker().getOpen(), 0) == 0) {
                percentView.setText("--");
            } else {
                final String rate = (Double.compare(rel, 0) >= 0 ? "+" : "") +
                        NumberUtils.truncate((rel / marketItem.getTicker().getOpen() * 100.0), PrecisionUtils.getTwoPrecision(marketItem.getSymbol()))
                        + "%";

                percentView.setText(rate);
            }
        }

        // Prime trade info overrides the price and change display
        PrimeTradeInfoBean primeTradeInfoBean;

        // This runs after the state branches, so for PRO symbols whose prime state is below 4 it
        // wins over every state's price and change text. The name color is left untouched.
        primeTradeInfoBean = PrimeTradeManager.getInstance().findTradeInfo(marketItem.getSymbol());

        if (primeTradeInfoBean != null && marketItem.getTradeType().equals(TradeType.PRO)) {
            if (primeTradeInfoBean.getPrimeState() < 4) {
                priceView.setText("--");
                percentView.setText(primeTradeInfoBean.getPrimeInfoState());
                percentView.setTextColor(resources.getColor(R.color.hb_cloud_primary_color));
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The item comes from the tag bindView set. The symbol event is always posted, but only
        // PRO and MARGIN symbols are also logged, each under its own event name.
        MarketItem mMarketItem = (MarketItem) v.getTag(R.id.item_data1);
        EventBus.getDefault().post(new LabelledTradeType(mMarketItem.getSymbol(), mMarketItem.getTradeType()));
        if (mMarketItem.getTradeType() == TradeType.PRO) {
            EventLogger.logSymbolEvent(v.getContext(), "app_crypto_symbol_click", mMarketItem.getSymbol());
        } else if (mMarketItem.getTradeType() == TradeType.MARGIN) {
            EventLogger.logSymbolEvent(v.getContext(), "app_margin_symbol_click", mMarketItem.getSymbol());
        }
    }
}
