/*
 * Binds a RealTimePrice to a market row. The row shows the symbol name, a coloured price, the
 * percent change against oPrice and a converted currency line. A tap opens that symbol's market
 * page. The item is kept in the view tag so one instance can serve every row.
 */
package com.renbetec.index.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ToastUtils;
import com.renbetec.currencyconfig.pricing.CurrencyPricing;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.index.bean.RealTimePrice;
import com.renbetec.login.nav.LoginNavigator;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.NetworkStatus;
import com.renbetec.utils.PrecisionUtils;

import java.math.BigDecimal;

public class IndexPriceItem implements View.OnClickListener, RecyclerItem<RealTimePrice> {
    @Override
    public int getLayoutId() {
        return R.layout.index_price_item;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, RealTimePrice item, ViewGroup parent) {
        Context context = holder.itemView.getContext();
        TextView rate = holder.getHelper().findTextView(R.id.index_rate);
        TextView price = holder.getHelper().findTextView(R.id.index_price);
        TextView price_cny = holder.getHelper().findTextView(R.id.index_price_cny);
        holder.itemView.setOnClickListener(this);
        holder.itemView.setTag(R.id.item_data, item);
        String type = SymbolHelper.getSymbolNameOf(item.getSymbolId(), TradeType.PRO);
        holder.getHelper().findTextView(R.id.index_type).setText(type);
        double lastPrice = item.getLastPrice();
        double oPrice = item.getoPrice();
        double tempPrice = lastPrice - oPrice;
        int textColor;
        // The colour follows the sign of lastPrice - oPrice. For example, 101 - 100 > 0 picks
        // color_rise, a negative result picks color_down, and zero picks color_flat.
        if (Double.compare(tempPrice, 0) > 0) {
            textColor = ContextCompat.getColor(context, R.color.color_rise);
        } else if (Double.compare(tempPrice, 0) < 0) {
            textColor = ContextCompat.getColor(context, R.color.color_down);
        } else {
            textColor = ContextCompat.getColor(context, R.color.color_flat);
        }
        price.setTextColor(textColor);
        rate.setTextColor(textColor);
        // A negative price shows "--" for both texts but keeps the colour chosen above.
        if (Double.compare(item.getPrice(), 0) < 0) {
            price.setText("--");
            rate.setText("--");
        } else {
            price.setText(NumberUtils.roundHalfUp2(item.getPrice(), PrecisionUtils.getQuotePrecision(item.getSymbolId())));
            // BigDecimal.valueOf keeps decimals such as 105.1 - 100 exact at 5.1. For example,
            // price 105 and oPrice 100 give b1 = 5 and the prefix "+". The percent is then 5 * 100
            // / 100 = 5.0, truncated rather than rounded, and shown as "+5.0…%".
            BigDecimal b1 = BigDecimal.valueOf(item.getPrice()).subtract(BigDecimal.valueOf(item.getoPrice()));
            // A zero opening price would divide by zero. It instead shows a zero with
            // getTwoPrecision digits, with no sign and no "%". String.format uses the default
            // locale's decimal separator.
            if (BigDecimal.valueOf(item.getoPrice()).compareTo(BigDecimal.ZERO) != 0) {
                String beforeStr = b1.compareTo(BigDecimal.ZERO) >= 0 ? "+" : "";
                String percent = NumberUtils.truncate(String.valueOf(b1.doubleValue() * 100 / item.getoPrice()), PrecisionUtils.getTwoPrecision(item.getSymbolId()));
                rate.setText(beforeStr + percent + "%");
            } else {
                rate.setText(String.format("%." + PrecisionUtils.getTwoPrecision(item.getSymbolId()) + "f", 0F));
            }
        }
        // The converted amount comes from the symbol id alone, not from this item's price fields.
        String usdPrice = CurrencyPricing.formatBalanceTotal(context, CurrencyPricing.convertSymbolPrice(item.getSymbolId(), TradeType.PRO));
        price_cny.setVisibility(View.VISIBLE);
        price_cny.setText(usdPrice);
    }

    @Override
    public void onClick(View v) {
        // Without a network, a tap only shows a toast through the application context and never
        // navigates.
        if (!NetworkStatus.isNetworkConnected(v.getContext())) {
            ToastUtils.showCustomShort(HuobiApplication.getInstance2(), R.string.server_error);
            return;
        }
        RealTimePrice item = (RealTimePrice) v.getTag(R.id.item_data);
        String symbolId = item.getSymbolId();
        LoginNavigator.openMarket(v.getContext(), symbolId, false, TradeType.PRO);
    }

}
