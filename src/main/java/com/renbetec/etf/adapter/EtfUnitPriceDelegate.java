/*
 * Binds one ETF unit-price row: the currency code, the available amount, and a planned amount
 * whose look depends on whether the balance is enough. When isEnough is false, the planned-amount
 * view becomes a clickable link with an arrow. This delegate is its click listener and reads the
 * row's item back from the view tag. Clicking opens a two-button dialog. Its confirm button looks
 * up a quote symbol for the currency and, if one is found, starts the pro trading screen and
 * finishes the current activity.
 */
package com.renbetec.etf.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.config2.TabKeys;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.currencyconfig.pricing.SymbolHelper;
import com.renbetec.etf.entity.EtfUnitPriceItem;
import com.renbetec.trade.bean.TradeType;
import com.renbetec.utils.PrecisionUtils;
import com.renbetec.view.CommonDialog;
import com.renbetec.view.DialogUtils;

import java.util.Locale;

/**
 * The class has no fields, so one instance can serve every row: row data travels on each view's
 * tag, not in the delegate.
 */
public class EtfUnitPriceDelegate implements View.OnClickListener, RecyclerItem<EtfUnitPriceItem> {
    @Override
    public int getLayoutId() {
        return R.layout.item_etf_unit_price;
    }

    @Override
    public void bindView(EasyViewHolder holder, int i, EtfUnitPriceItem unitPrice, ViewGroup viewGroup) {
        ViewCache helper = holder.getHelper();
        Context context = holder.itemView.getContext();
        TextView coinTv = (TextView) helper.findView(R.id.component_coin_tv);
        TextView availableTv = (TextView) helper.findView(R.id.purchase_available_tv);
        TextView planTv = (TextView) helper.findView(R.id.purchase_plan_to_tv);
        coinTv.setText(unitPrice.getCurrency().toUpperCase(Locale.US));
        // Both amounts are cut to the precision PrecisionUtils returns for this currency under
        // TradeType.PRO, so the available and planned figures show the same number of decimals.
        availableTv.setText(NumberUtils.truncateDownOrEmpty(unitPrice.getAvailable(), PrecisionUtils.getPrecisionForType(TradeType.PRO, unitPrice.getCurrency())));

        // The listener and tag are set on every bind because rows are recycled; a click must see
        // this row's item, not one left from an earlier binding.
        planTv.setOnClickListener(this);
        planTv.setTag(R.id.item_data1, unitPrice);
        if (unitPrice.isEnough()) {
            planTv.setText(NumberUtils.truncateDownOrEmpty(unitPrice.getPurchase(), PrecisionUtils.getPrecisionForType(TradeType.PRO, unitPrice.getCurrency())));
            planTv.setTextColor(ContextCompat.getColor(context, R.color.global_main_text_color));
            // This must come after setOnClickListener, since setting a click listener makes a view
            // clickable again; in this order the enough case stays inert even though a listener is
            // attached.
            planTv.setClickable(false);
            // Clears any arrow that a shortfall binding may have left on a recycled view.
            planTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // Purchase items format the shortfall with roundUp, and other items with truncateDownOrEmpty.
            // The same value can therefore show a different last digit.
            if (unitPrice.isPurchaseItem()) {
                planTv.setText(String.format(context.getString(R.string.etf_purchase_short_of), NumberUtils.roundUp(unitPrice.getPurchase(), PrecisionUtils.getPrecisionForType(TradeType.PRO, unitPrice.getCurrency()))));
            } else {
                planTv.setText(String.format(context.getString(R.string.etf_purchase_short_of), NumberUtils.truncateDownOrEmpty(unitPrice.getPurchase(), PrecisionUtils.getPrecisionForType(TradeType.PRO, unitPrice.getCurrency()))));
            }
            planTv.setTextColor(ContextCompat.getColor(context, R.color.global_jump_btn_color));
            planTv.setClickable(true);
            // The arrow goes in the right-hand drawable slot, the third argument, beside the
            // shortfall text.
            planTv.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, R.drawable.kline_item_introduction_arrow), null);
        }
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        // Final so the anonymous confirm listener below can capture it; the cast relies on
        // bindView having stored an EtfUnitPriceItem under item_data1.
        final EtfUnitPriceItem priceItem = (EtfUnitPriceItem) v.getTag(R.id.item_data1);
        // The title is an empty string; the first listener only dismisses, and the second one
        // navigates.
        DialogUtils.showNewTwoButtonDialog(
                context, "",
                context.getString(R.string.etf_purchase_short_of_dialog_message),
                context.getString(R.string.string_cancel),
                context.getString(R.string.etf_purchase_short_of_dialog_trade),
                new CommonDialog.CommonDialogClickListener() {
                    @Override
                    public void onCommonDialogClick(Dialog dialog, int button) {
                        dialog.dismiss();
                    }
                },
                new CommonDialog.CommonDialogClickListener() {
                    @Override
                    public void onCommonDialogClick(Dialog dialog, int button) {
                        dialog.dismiss();
                        // If no symbol is found for the currency, nothing further happens, and the
                        // dialog is already closed.
                        String symbolName = SymbolHelper.getMaxQuoteSymbol(TradeType.PRO, priceItem.getCurrency());
                        if (!TextUtils.isEmpty(symbolName)) {
                            Intent data = new Intent(TabKeys.proKey)
                                    .putExtra("symbolId", symbolName)
                                    .putExtra("trade_driection", true);
                            // The finish call that follows casts the view's context to Activity,
                            // so this row must live in a view whose context is an Activity.
                            context.startActivity(data);
                            ((Activity) context).finish();
                        }
                    }
                });
    }
}
