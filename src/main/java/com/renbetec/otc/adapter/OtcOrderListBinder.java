/*
 * Binds one order to a list row showing side label and color, coin, creation date, a status text
 * and color from the numeric status and side, an unread dot, quantity and total with their titles,
 * and the counterparty's name. Each bind also attaches two click handlers. Tapping the name opens
 * the counterparty's merchant page by user id, and tapping the row opens the seller or buyer
 * order-detail screen depending on side.
 */
package com.renbetec.otc.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.otc.bean.OtcOrderBean;
import com.renbetec.otc.bean.OtcOrderList;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.ui.MerchantDetailActivity;
import com.renbetec.otc.ui.OtcOrderBuyDetailActivity;
import com.renbetec.otc.ui.OtcOrderDetailSellerActivity;
import com.renbetec.utils.DateUtils;

public class OtcOrderListBinder implements RecyclerItem<OtcOrderList> {
    @Override
    public int getLayoutId() {
        return R.layout.item_otc_order_list;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, OtcOrderList data, ViewGroup parent) {

        View itemView = holder.itemView;
        Resources resources = itemView.getResources();
        ViewCache viewCache = holder.getHelper();

        TextView otcOrderTypeTv = (TextView) viewCache.findView(R.id.otc_order_type);
        TextView otcOrderCurrencyTv = (TextView) viewCache.findView(R.id.otc_order_currency);
        TextView otcOrderStatusTv = (TextView) viewCache.findView(R.id.otc_order_status);
        TextView otcOrderTimeTv = (TextView) viewCache.findView(R.id.otc_order_time);
        TextView otcOrderAmountTitle = (TextView) viewCache.findView(R.id.otc_order_amount_title);
        TextView otcOrderAmountTv = (TextView) viewCache.findView(R.id.otc_order_amount);
        TextView otcOrderTotalTitleTv = (TextView) viewCache.findView(R.id.otc_order_total_title);
        TextView otcOrderTotalTv = (TextView) viewCache.findView(R.id.otc_order_total);
        TextView merchantNameTv = (TextView) viewCache.findView(R.id.otc_order_merchant_name);
        View otcOrderIndicator = viewCache.findView(R.id.otc_order_indicator);
        //设置类型
        OtcOrderBean otcOrderBean = data.getOtcOrderBean();
        // isSeller is read again in the status switch and in the row click, so it controls the
        // label, the status wording for statuses 0 and 1, and which detail screen opens.
        if (otcOrderBean.isSeller()) {
            otcOrderTypeTv.setText(resources.getString(R.string.otc_sell));
            otcOrderTypeTv.setTextColor(otcOrderTypeTv.getResources().getColor(R.color.otc_order_list_item_symbol));
        } else {
            otcOrderTypeTv.setText(resources.getString(R.string.otc_buy));
            otcOrderTypeTv.setTextColor(otcOrderTypeTv.getResources().getColor(R.color.otc_order_item_buy_color));
        }
        // gmtCreate goes to formatDate as stored, with no division by 1000 as is done for chat
        // timestamps.
        otcOrderTimeTv.setText(DateUtils.formatDate(otcOrderBean.getGmtCreate()));//订单时间
        otcOrderCurrencyTv.setText(otcOrderBean.getCoinName());//订单币种
        // Statuses 0 and 1 depend on side. At 0 a seller sees "waiting for buyer payment" and a
        // buyer sees "needs payment"; at 1 a seller sees "waiting to release" and a buyer sees
        // "paid". Statuses 2, 3 and 4 read the same for both sides, and any other value leaves the
        // text and color from the recycled row.
        switch (otcOrderBean.getStatus()) {
            case 0:
                if (otcOrderBean.isSeller()) {//等待买家付款
                    otcOrderStatusTv.setText(resources.getString(R.string.otc_order_detail_seller_waiting_pay_status_text));
                    otcOrderStatusTv.setTextColor(resources.getColor(R.color.otc_order_item_release_color));
                } else {
                    otcOrderStatusTv.setText(resources.getString(R.string.otc_order_status_needpay));
                    otcOrderStatusTv.setTextColor(resources.getColor(R.color.otc_order_item_buy_color));
                }
                break;
            case 1:
                if (otcOrderBean.isSeller()) {//等待放币
                    otcOrderStatusTv.setText(resources.getString(R.string.otc_order_status_sell_paid));
                    otcOrderStatusTv.setTextColor(resources.getColor(R.color.otc_order_item_release_color));
                } else {//买家已付款
                    otcOrderStatusTv.setTextColor(resources.getColor(R.color.otc_order_item_buy_color));
                    otcOrderStatusTv.setText(resources.getString(R.string.otc_order_status_buy_paid));
                }
                break;
            case 2://已取消
                otcOrderStatusTv.setText(resources.getString(R.string.otc_order_status_cancel));
                otcOrderStatusTv.setTextColor(resources.getColor(R.color.global_secondary_text_color));
                break;
            case 3://已完成
                otcOrderStatusTv.setText(resources.getString(R.string.otc_order_status_finished));
                otcOrderStatusTv.setTextColor(resources.getColor(R.color.global_secondary_text_color));
                break;
            case 4://投诉
                otcOrderStatusTv.setText(resources.getString(R.string.otc_order_status_appeal));
                otcOrderStatusTv.setTextColor(resources.getColor(R.color.otc_order_item_buy_color));
                break;
        }
        //未读消息红点
        otcOrderIndicator.setVisibility(data.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        //币种数量
        otcOrderAmountTitle.setText(String.format(resources.getString(R.string.otc_order_amount), otcOrderBean.getCoinName()));
        //币种【币种简写】
        otcOrderTotalTitleTv.setText(String.format(resources.getString(R.string.otc_order_total), OtcDynamicModel.getCurrencyShortName(otcOrderBean.getCurrency())));
        // The total title takes the currency short name and the amount title takes the coin name,
        // both through String.format templates. The total shows getAmount and the amount shows
        // getQuantity, both via String.valueOf with no grouping or fixed decimals.
        otcOrderTotalTv.setText(String.valueOf(otcOrderBean.getAmount()));
        otcOrderAmountTv.setText(String.valueOf(otcOrderBean.getQuantity()));
        merchantNameTv.setText(otcOrderBean.getTradeUserName());
        // Copied into a final local so the lambda captures this row's id; it is sent as a long
        // extra named merchant_id.
        final long tradeUid = otcOrderBean.getTradeUid();
        merchantNameTv.setOnClickListener(v -> {
            Intent intent = new Intent(v.getContext(), MerchantDetailActivity.class);
            intent.putExtra("merchant_id", tradeUid);
            v.getContext().startActivity(intent);
        });
        //Item点击监听
        itemView.setOnClickListener(v -> {
            if (otcOrderBean.isSeller()) {
                // The id becomes a String by concatenation and is sent as orderId, so both detail
                // screens receive a String extra.
                String orderId = "" + otcOrderBean.getId();
                Intent intent = new Intent(itemView.getContext(), OtcOrderDetailSellerActivity.class);
                intent.putExtra("orderId", orderId);
                itemView.getContext().startActivity(intent);
            } else {
                String orderId = "" + otcOrderBean.getId();
                Intent intent = new Intent(itemView.getContext(), OtcOrderBuyDetailActivity.class);
                intent.putExtra("orderId", orderId);
                itemView.getContext().startActivity(intent);
            }
        });
    }

}
