/*
 * Binds one purchase or redemption history row: a type label, an amount, the creation time and a
 * status text, and opens a details screen on tap. The record type chooses the label and the
 * amount. A purchase shows the hb10 amount from the detail's obtained-currency list, while a
 * redemption or any other type shows the record's own amount. The record travels on the row view's
 * tag to onClick, which hands it to EtfCurrencyHistoryDetailsActivity.start.
 */
package com.renbetec.etf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.NumberUtils;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.etf.entity.EtfPurchaseRedemption;
import com.renbetec.etf.entity.UnitPrice;
import com.renbetec.etf.ui.EtfCurrencyHistoryDetailsActivity;
import com.renbetec.utils.DateUtils;

public class PurchaseRedemptionDelegate implements View.OnClickListener, RecyclerItem<EtfPurchaseRedemption> {
    @Override
    public int getLayoutId() {
        return R.layout.item_purchase_redemption;
    }

    @Override
    public void bindView(EasyViewHolder easyViewHolder, int i, EtfPurchaseRedemption etfPurchaseRedemption, ViewGroup viewGroup) {
        View itemView = easyViewHolder.itemView;
        Context context = easyViewHolder.itemView.getContext();
        // Listener and tag are reset on every bind because views are recycled; onClick reads the
        // record from this tag.
        itemView.setOnClickListener(this);
        itemView.setTag(R.id.item_data1, etfPurchaseRedemption);

        ViewCache helper = easyViewHolder.getHelper();
        TextView labelTv = helper.findTextView(R.id.currency_record_label);
        TextView timeTv = helper.findTextView(R.id.currency_record_time);
        TextView statusTv = helper.findTextView(R.id.currency_record_status);
        TextView amountTv = helper.findTextView(R.id.currency_record_amount);
        switch (etfPurchaseRedemption.getType()) {
            case EtfPurchaseRedemption.TYPE_PURCHASE:
                labelTv.setText(context.getString(R.string.etf_finance_purchase_type));
                // Cleared first so that a recycled row never keeps the previous row's amount when
                // this record has no hb10 entry.
                amountTv.setText("");
                // If there is no detail, the list is empty, or no entry matches, the amount view
                // is left empty.
                if (etfPurchaseRedemption.getDetail() != null && etfPurchaseRedemption.getDetail().getObtainCurrencyList() != null && !etfPurchaseRedemption.getDetail().getObtainCurrencyList().isEmpty()) {
                    // a purchase shows the obtained hb10 amount
                    for (UnitPrice unitPrice : etfPurchaseRedemption.getDetail().getObtainCurrencyList()) {
                        // Calling equalsIgnoreCase on the literal means a null currency just fails
                        // the match; the first matching entry wins because of the break.
                        if ("hb10".equalsIgnoreCase(unitPrice.getCurrency())) {
                            amountTv.setText(NumberUtils.formatSignificant(unitPrice.getAmount(), 12, 8));
                            break;
                        }
                    }
                }
                break;
            case EtfPurchaseRedemption.TYPE_REDEMPTION:
                labelTv.setText(context.getString(R.string.etf_finance_redemption_type));
                amountTv.setText(NumberUtils.formatSignificant(etfPurchaseRedemption.getAmount(), 12, 8));
                break;
            // Any type other than TYPE_PURCHASE or TYPE_REDEMPTION gets the currency_detail_system
            // label but still shows its own amount.
            default:
                labelTv.setText(context.getString(R.string.currency_detail_system));
                amountTv.setText(NumberUtils.formatSignificant(etfPurchaseRedemption.getAmount(), 12, 8));
                break;
        }
        timeTv.setText(DateUtils.formatDateTime(etfPurchaseRedemption.getGmtCreated()));
        statusTv.setText(R.string.etf_purchase_redemption_status_not_complete);
    }

    @Override
    public void onClick(View v) {
        // The cast relies on bindView having stored an EtfPurchaseRedemption under item_data1 for
        // this view.
        EtfPurchaseRedemption redemption = (EtfPurchaseRedemption) v.getTag(R.id.item_data1);
        EtfCurrencyHistoryDetailsActivity.start(v.getContext(), redemption);
    }
}
