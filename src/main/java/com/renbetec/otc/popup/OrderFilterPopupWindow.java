/*
 * Popup for choosing order filters in three groups (trade type, order status and merchant level),
 * each allowing at most one choice or none. Callers seed the current selection with applyFilter,
 * which copies the values and syncs the check boxes. A check box click toggles its group's field
 * between that choice and the group's empty value, then redraws the group from the field, so the
 * fields rather than the boxes' own toggling decide what is checked. Reset and confirm both report
 * the three values to the listener and dismiss the popup.
 */
package com.renbetec.otc.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.otc.bean.Merchant;
import com.renbetec.otc.bean.TradeType;

public class OrderFilterPopupWindow extends BaseFilterPopupWindow implements View.OnClickListener {
    /**
     * Null until applyFilter or reset runs; updateTradeTypeChecks then leaves both trade type
     * boxes unchecked.
     */
    private TradeType tradeType;
    // 6 means no status filter
    private int status = 6;
    private Merchant merchant;

    private TextView resetView;
    private TextView confirmView;

    private CheckBox buyCheckBox;
    private CheckBox sellCheckBox;

    private CheckBox unpayCheckBox;
    private CheckBox paidCheckBox;
    private CheckBox finishedCheckBox;
    private CheckBox cancelCheckBox;
    private CheckBox appealCheckBox;

    private CheckBox normalCheckBox;
    private CheckBox superCheckBox;

    private OnFilterSelectedListener listener;

    public OrderFilterPopupWindow(Context context, View anchor) {
        super(context, anchor);
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public void applyFilter(TradeType tradeType, int status, Merchant merchant) {
        this.tradeType = tradeType;
        this.status = status;
        this.merchant = merchant;
        refreshCheckBoxes();
    }

    /**
     * Updates all three groups. It needs the views found in initPopup, which runs inside the
     * constructor, so it works at any point after construction.
     */
    private void refreshCheckBoxes() {
        updateTradeTypeChecks();
        updateStatusChecks();
        updateMerchantChecks();
    }

    private void updateTradeTypeChecks() {
        if (tradeType == TradeType.NONE) {
            buyCheckBox.setChecked(false);
            sellCheckBox.setChecked(false);
        } else {
            buyCheckBox.setChecked(tradeType == TradeType.BUY);
            sellCheckBox.setChecked(tradeType == TradeType.SELL);
        }
    }

    /**
     * Status codes map to boxes as 0 unpay, 1 paid, 2 cancel, 3 finished and 4 appeal. A value of
     * 6 clears all five boxes, and any other value unmatched here also leaves every box unchecked.
     */
    private void updateStatusChecks() {
        if (status == 6) {
            unpayCheckBox.setChecked(false);
            paidCheckBox.setChecked(false);
            cancelCheckBox.setChecked(false);
            finishedCheckBox.setChecked(false);
            appealCheckBox.setChecked(false);
        } else {
            unpayCheckBox.setChecked(status == 0);
            paidCheckBox.setChecked(status == 1);
            cancelCheckBox.setChecked(status == 2);
            finishedCheckBox.setChecked(status == 3);
            appealCheckBox.setChecked(status == 4);
        }
    }

    private void updateMerchantChecks() {
        if (merchant == Merchant.NONE) {
            normalCheckBox.setChecked(false);
            superCheckBox.setChecked(false);
        } else {
            normalCheckBox.setChecked(merchant == Merchant.NORMAL);
            superCheckBox.setChecked(merchant == Merchant.SUPER);
        }

    }

    @Override
    int getLayoutId() {
        return R.layout.dialog_otc_order_filter;
    }

    @Override
    void initPopup(Context context) {
        super.initPopup(context);
        // Replaces the size the base measured with wrap-content height and full width.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        resetView = (TextView) contentView.findViewById(R.id.otc_order_filter_reset_tv);
        confirmView = (TextView) contentView.findViewById(R.id.otc_order_filter_sure_tv);

        buyCheckBox = (CheckBox) contentView.findViewById(R.id.otc_order_tradetype_buy_cb);
        sellCheckBox = (CheckBox) contentView.findViewById(R.id.otc_order_tradetype_sell_cb);

        unpayCheckBox = (CheckBox) contentView.findViewById(R.id.otc_order_status_unpay_cb);
        paidCheckBox = (CheckBox) contentView.findViewById(R.id.otc_order_status_paid_cb);
        finishedCheckBox = (CheckBox) contentView.findViewById(R.id.otc_order_status_finished_cb);
        cancelCheckBox = (CheckBox) contentView.findViewById(R.id.otc_order_status_cancel_cb);
        appealCheckBox = (CheckBox) contentView.findViewById(R.id.otc_order_status_appeal_cb);

        normalCheckBox = (CheckBox) contentView.findViewById(R.id.otc_order_merchant_normal_cb);
        superCheckBox = (CheckBox) contentView.findViewById(R.id.otc_order_merchant_super_cb);

        bindListeners();
    }

    private void bindListeners() {
        resetView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        buyCheckBox.setOnClickListener(this);
        sellCheckBox.setOnClickListener(this);
        unpayCheckBox.setOnClickListener(this);
        paidCheckBox.setOnClickListener(this);
        cancelCheckBox.setOnClickListener(this);
        finishedCheckBox.setOnClickListener(this);
        appealCheckBox.setOnClickListener(this);
        normalCheckBox.setOnClickListener(this);
        superCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Check box clicks change only a field and its group's boxes; the popup stays open until
        // reset or confirm is tapped.
        switch (v.getId()) {
            case R.id.otc_order_filter_reset_tv:
                // Clears the fields and reports the cleared filter; the boxes are not redrawn
                // here, and the next applyFilter does that.
                reset();
                notifyListener();
                dismiss();
                break;
            case R.id.otc_order_filter_sure_tv:
                notifyListener();
                dismiss();
                break;
            case R.id.otc_order_tradetype_buy_cb:
                tradeType = tradeType == TradeType.BUY ? TradeType.NONE : TradeType.BUY;
                updateTradeTypeChecks();
                break;
            case R.id.otc_order_tradetype_sell_cb:
                tradeType = tradeType == TradeType.SELL ? TradeType.NONE : TradeType.SELL;
                updateTradeTypeChecks();
                break;
            case R.id.otc_order_merchant_normal_cb:
                merchant = merchant == Merchant.NORMAL ? Merchant.NONE : Merchant.NORMAL;
                updateMerchantChecks();
                break;
            case R.id.otc_order_merchant_super_cb:
                merchant = merchant == Merchant.SUPER ? Merchant.NONE : Merchant.SUPER;
                updateMerchantChecks();
                break;
            case R.id.otc_order_status_unpay_cb:
                // Example: with status 1, tapping paid sets it to 6 and clears every status box;
                // tapping unpay then sets 0 and checks only unpay. Trade type and merchant toggle
                // the same way, with NONE as their empty value.
                status = status == 0 ? 6 : 0;
                updateStatusChecks();
                break;
            case R.id.otc_order_status_paid_cb:
                status = status == 1 ? 6 : 1;
                updateStatusChecks();
                break;
            case R.id.otc_order_status_finished_cb:
                status = status == 3 ? 6 : 3;
                updateStatusChecks();
                break;
            case R.id.otc_order_status_cancel_cb:
                status = status == 2 ? 6 : 2;
                updateStatusChecks();
                break;
            case R.id.otc_order_status_appeal_cb:
                status = status == 4 ? 6 : 4;
                updateStatusChecks();
                break;
        }
    }

    /**
     * Sets each group to its empty value without updating the check boxes.
     */
    public void reset() {
        tradeType = TradeType.NONE;
        status = 6;
        merchant = Merchant.NONE;
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onFilterSelected(tradeType, status, merchant);
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(TradeType tradeType, int status, Merchant merchant);
    }
}
