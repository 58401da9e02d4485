/*
 * Binds one row of a ranked index list: name, quote currency, last price, converted price, amount,
 * a change-rate badge and a rank icon chosen by row position. The binder itself is the click
 * listener for every row it binds. bindChart stores the RealTimePrice as the row's tag, and
 * onClick reads it back to open that symbol's PRO market and to track a turnover or rise click
 * according to the mode set through setMode.
 */
package com.renbetec.homemarket.items;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.index.bean.RealTimePrice;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.main.track.HomeRankTracker;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.PrecisionUtils;

import java.util.Locale;

public class RealTimePriceBinder implements View.OnClickListener, RecyclerItem<RealTimePrice> {

    // Selects which ranking click is tracked: 0 or 1
    private int mode = 0;

    /**
     * Ten rank icons: position 0 shows index_no_1 and position 9 shows index_no_10, so pos must
     * stay within 0 to 9.
     */
    private static final int[] INDEX_ICONS = {
            R.drawable.index_no_1, R.drawable.index_no_2, R.drawable.index_no_3, R.drawable.index_no_4,
            R.drawable.index_no_5, R.drawable.index_no_6, R.drawable.index_no_7, R.drawable.index_no_8,
            R.drawable.index_no_9, R.drawable.index_no_10
    };

    @Override
    public int getLayoutId() {
        return R.layout.view_index_framelayout;
    }

    @Override
    public void bindView(EasyViewHolder holder, int pos, RealTimePrice item, ViewGroup parent) {
        bindChart(holder, item,pos);
    }

    private void bindChart(EasyViewHolder holder, RealTimePrice item,int pos) {
        final ViewCache viewCache = holder.getViewCache();
        // One listener instance serves all rows, so the clicked row's data travels in the tag set
        // next rather than in a field.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(R.id.item_data, item);
        Resources res = holder.itemView.getResources();

        final TextView symbol = viewCache.findTextView(R.id.item_chart_basecurrency);
        final TextView quotecurrency = viewCache.findTextView(R.id.item_chart_quotecurrency);
        final TextView price = viewCache.findTextView(R.id.item_chart_price);
        final TextView amount = viewCache.findTextView(R.id.item_chart_amount);
        final TextView priceCny = viewCache.findTextView(R.id.item_chart_price_cny);
        final TextView percent = viewCache.findTextView(R.id.item_chart_percent);
        final ImageView logo = viewCache.findImageView(R.id.iv_index);


        final TextView amountDesc = viewCache.findTextView(R.id.item_chart_amount_desc);
        amountDesc.setVisibility(AppConfigUtil.isDefaultPlatform() ? View.VISIBLE : View.GONE);

        amount.setVisibility(AppConfigUtil.isDefaultPlatform() ? View.VISIBLE : View.GONE);

        final String symbolId = item.getSymbolId() == null ? "" : item.getSymbolId();
        final Double curPrice = item.getLastPrice();
        final Double openPrice = item.getoPrice();

        final String quotePrice = curPrice == null ? "--" : NumberUtils.truncate(String.valueOf(curPrice),
                PrecisionUtils.getQuotePrecision(symbolId));

        // The converted price always uses TradeType.PRO, the same trade type onClick opens.
        String priceCnyText = CurrencyPricing.convertSymbolPrice(symbolId, TradeType.PRO);

        if (!TextUtils.isEmpty(priceCnyText)) {
            priceCnyText = CurrencyPricing.getCurrentCurrencyLabel() + priceCnyText;
        }
        priceCny.setText(priceCnyText);


        symbol.setText(item.getName());
        // A null name, or a name without "/", gets a separate "/QUOTE" view. A name like
        // "ETH/USDT" hides that view because the quote is already part of the name.
        if (item.getName() != null && item.getName().contains("/")) {
            quotecurrency.setVisibility(View.GONE);
        } else {
            quotecurrency.setVisibility(View.VISIBLE);
            quotecurrency.setText("/" + item.getQuoteCurrencyName().toUpperCase(Locale.US));
        }
        price.setText(quotePrice);

        // The amount is truncated to whole units; a missing amount shows "0".
        String amountValue = "0";
        if (item.getAmount() != null)
            amountValue = NumberUtils.truncate(item.getAmount().doubleValue(), 0);
        amount.setText(amountValue);

        double change = 0.0;
        if (curPrice != null && openPrice != null) {
            change = curPrice - openPrice;
        }

        String changeRateText = "--";

        // For example, last 90 and open 100 give a change of -10 and a rate of -10 / 100 * 100 =
        // -10. No plus sign is added, so the text is the truncated -10 followed by "%". A zero
        // change still gets a "+" because the sign test is >= 0.
        if (curPrice != null && openPrice != null && Double.compare(curPrice, 0) != 0
                && Double.compare(openPrice, 0) != 0)
            changeRateText = (Double.compare(change, 0) >= 0 ? "+" : "")
                    + NumberUtils.truncate(change / openPrice * 100, PrecisionUtils.getTwoPrecision(item.getSymbolId())) + "%";
        else {
            changeRateText = "--";
        }

        // The badge follows the raw change, so missing prices (change 0) get the flat background
        // next to "--".
        if (Double.compare(change, 0) > 0) {
            percent.setBackground(res.getDrawable(R.drawable.btn_rise_bg));
        } else if (Double.compare(change, 0) < 0) {
            percent.setBackground(res.getDrawable(R.drawable.btn_down_bg));
        } else {
            percent.setBackground(res.getDrawable(R.drawable.btn_flat_bg));
        }

        percent.setText(changeRateText);

        logo.setImageResource(INDEX_ICONS[pos]);

    }

    @Override
    public void onClick(View view) {
        // An offline tap only shows a toast; no market opens and nothing is tracked.
        if (!NetworkStatus.isNetworkConnected(view.getContext())) {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.server_error);
        } else {
            RealTimePrice rtp = (RealTimePrice) view.getTag(R.id.item_data);
            final String symbolId = rtp.getSymbolId();
            LoginNavigator.openMarket(view.getContext(), symbolId, false, TradeType.PRO);

            // Mode 0 tracks a turnover-rank click and mode 1 a rise-rank click; any other value
            // opens the market without tracking.
            if(mode == 0){
                HomeRankTracker.trackTurnoverClick(view.getContext(), rtp.getSymbolId());
            }else if(mode == 1){
                HomeRankTracker.trackRiseClick(view.getContext(), rtp.getSymbolId());
            }
        }
    }

    /**
     * The change applies to every row on its next click, including rows already bound, because
     * onClick reads the field at click time.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
