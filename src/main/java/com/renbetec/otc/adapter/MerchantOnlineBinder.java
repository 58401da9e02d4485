/*
 * Binds an ad to a compact merchant row showing coin name and logo, quantity, trade limit range,
 * price, one icon per accepted payment method, and a buy/sell button. The button's label and
 * background show the side opposite the ad's trade type, and a taker-limit flag can replace the
 * label. One listener instance serves every row: bindView stores the ad and position as view tags,
 * and onClick reads them back and forwards them to the ad's own listener.
 */
package com.renbetec.otc.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.otc.bean.Ads;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.helper.OtcAmountUtils;
import com.renbetec.otc.listener.AdsListener;

public class MerchantOnlineBinder implements View.OnClickListener, RecyclerItem<Ads> {
    @Override
    public int getLayoutId() {
        return R.layout.item_merchant_online_sell_buy;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, Ads data, ViewGroup parent) {

        ViewCache viewCache = holder.getHelper();

        Resources resources = holder.itemView.getResources();
        Context context = holder.itemView.getContext();

        ImageView cointype_iv = (ImageView) viewCache.findView(R.id.otc_merchant_cointype_iv);
        TextView coinname_tv = (TextView) viewCache.findView(R.id.otc_merchant_coinname_tv);
        TextView coinnum_tv = (TextView) viewCache.findView(R.id.otc_merchant_coinnum_tv);
        TextView limitmoney_tv = (TextView) viewCache.findView(R.id.otc_merchant_limitmoney_tv);
        TextView price_tv = (TextView) viewCache.findView(R.id.otc_merchant_price_tv);
        TextView sell_tv = (TextView) viewCache.findView(R.id.otc_merchant_buy_sell);
        LinearLayout payMethodContainer = (LinearLayout) viewCache.findView(R.id.support_pay_container);
        TradeType tradeType = data.getTradeType();
        String currencySymbol = OtcDynamicModel.getCurrencySymbol(data.getCurrency());
        //显示币种名字
        String coinShortName = OtcDynamicModel.getCoinShortName(data.getCoinId());
        coinname_tv.setText(coinShortName);
        coinnum_tv.setText(data.getTradeCount() + " " + coinShortName);
        double min = data.getMinTradeLimit();
        double max = data.getMaxTradeLimit();
        // Min gets the currency symbol as a prefix and max is only grouped; both fill the
        // otc_limit_range template.
        limitmoney_tv.setText(resources.getString(R.string.otc_limit_range, OtcAmountUtils.formatWithPrefixInteger(currencySymbol, min), OtcAmountUtils.formatGroupedInteger(max)));

        OtcAmountUtils.setFormattedText(price_tv, currencySymbol, data.getPrice());

        ImageLoaderHelper.getInstance().display(cointype_iv, OtcDynamicModel.getCoinLogo(data.getCoinId()));

        //支持的支付方式 显示银行图标
        payMethodContainer.removeAllViews();
        // The container was just emptied, so icons are rebuilt on each bind: one inflated
        // ImageView per payment method, loaded from that method's bank image path. An empty list
        // leaves the row with no icons.
        for (String payMethod : data.getPayMethod()) {
            ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_otc_pay_method_icon, payMethodContainer, false);
            payMethodContainer.addView(imageView);
            String path = OtcDynamicModel.getPayMethodBankImage(payMethod);
            ImageLoaderHelper.getInstance().display(imageView, path);
        }

        // A buy ad gets the sell label and sell background, and any other ad gets the buy pair.
        if (tradeType.isBuy()) {
            sell_tv.setText(resources.getText(R.string.otc_merchant_sell));
            sell_tv.setBackgroundResource(R.drawable.btn_sel_otc_merchant_sell_bg);
        } else {
            sell_tv.setText(resources.getText(R.string.otc_merchant_buy));
            sell_tv.setBackgroundResource(R.drawable.btn_sel_otc_merchant_buy_bg);
        }

        //显示吃单标签
        if ((data.getTakerLimit() & 1) > 0 || (data.getTakerLimit() & 0xa) > 0) {
            // If bit 0 or either bit of mask 0xa (bits 1 and 3) is set, the taker-limit text
            // replaces the label while the background chosen above stays. For example, takerLimit
            // 8 gives 8 & 0xa = 8 and the label changes, but takerLimit 4 matches neither test and
            // keeps it.
            sell_tv.setText(R.string.otc_taker_limit);
        }
        // Both tags are rewritten on every bind, so the shared onClick always sees the row's
        // current ad and position, never a recycled row's.
        sell_tv.setTag(R.id.item_data, data);
        sell_tv.setTag(R.id.item_data1, position);
        sell_tv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Depends on bindView having set both tags; the position is the one captured at bind time.
        // If the ad has no listener, the click is ignored.
        Ads ads = (Ads) v.getTag(R.id.item_data);
        int position = (int) v.getTag(R.id.item_data1);
        AdsListener adsListener = ads.getAdsClickListener();
        if (adsListener != null) adsListener.onAdsUpdated(ads, position);

    }
}
