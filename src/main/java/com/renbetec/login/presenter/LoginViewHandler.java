/*
 * Fills each bank row from a CloudBankBean through the RecyclerItem contract, where getLayoutId
 * supplies the row layout and bindView sets the text and the tap handler. The tap ends the
 * activity that hosts the list, so the list lives in a screen opened for a result.
 */
package com.renbetec.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.cloud.kyc.bean.CloudBankBean;

/**
 * One bank of the bank picker; tapping it returns bankName, bankCode and channelNames to the
 * calling activity.
 */
public class LoginViewHandler implements RecyclerItem<CloudBankBean> {
    @Override
    public int getLayoutId() {
        // The root view of this layout must be a TextView, because bindView casts holder.itemView
        // to one.
        return R.layout.account_item_bank;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, CloudBankBean model, ViewGroup parent) {
        ((TextView) holder.itemView).setText(model.bankName);
        holder.itemView.setOnClickListener(v -> {
            // The cast needs the row's context to be the Activity itself; any other context throws
            // ClassCastException.
            Activity activity = (Activity) v.getContext();
            Intent data = new Intent();
            data.putExtra("bankName", model.bankName);
            data.putExtra("bankCode", model.bankCode);
            data.putExtra("channelNames", model.channelNames);
            // RESULT_OK with these extras reaches onActivityResult of the activity that started
            // this one, and finish() hands control back to it.
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        });
    }
}
