/*
 * Fills a margin pair row from a MarginBalanceDetailInfo and makes the row open
 * LoanSymbolDetailActivity for that pair. bindView writes the pair name, both available amounts
 * and the risk rate, then installs the click listener.
 */
package com.renbetec.finance.viewhandler;

import android.content.Intent;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.finance.bean.MarginBalanceDetailInfo;
import com.renbetec.finance.ui.LoanSymbolDetailActivity;

import java.util.Locale;

/**
 * A margin pair row: both currencies' available amounts and the risk rate; a tap opens the pair.
 */
public class MarginBalanceItemDelegate implements RecyclerItem<MarginBalanceDetailInfo> {

    @Override
    public int getLayoutId() {
        return R.layout.item_margin_balance;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, MarginBalanceDetailInfo item, ViewGroup parent) {
        ViewCache helper = holder.getHelper();
        // The two currencies are joined with "/" and then upper-cased with Locale.US. For example,
        // "btc" and "usdt" give "BTC/USDT".
        helper.findTextView(R.id.item_margin_balance_symbol).setText(
                (item.getBaseCurrency() + "/" + item.getQuoteCurrency()).toUpperCase(Locale.US));
        helper.findTextView(R.id.item_margin_balance_base).setText(item.getBaseCurrencyAvaiable());
        helper.findTextView(R.id.item_margin_balance_quote).setText(item.getQuoteCurrencyAvaiable());
        helper.findTextView(R.id.item_margin_balance_risk).setText(item.getRiskRate());
        // The listener is replaced on every bind, so a recycled row opens the pair it currently
        // shows. The "symbol" extra comes from getSymbol, not from the two currencies displayed.
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), LoanSymbolDetailActivity.class).putExtra("symbol", item.getSymbol())));
    }
}
