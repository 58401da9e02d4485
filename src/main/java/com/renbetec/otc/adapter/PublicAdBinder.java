/*
 * Binds a public ad to a full card showing the merchant avatar, name and online dot, level and tag
 * badges, monthly deal count, completion rate, coin quantity, trade limit, price, payment-method
 * icons, and a buy/sell button. The avatar gradient and level badge come from the merchant level.
 * Tapping the merchant area starts the merchant page when logged in, or passes the same intent to
 * the login navigator as a jump target. The button only passes the ad to its listener.
 */
package com.renbetec.otc.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.account.helper.AccountHelper;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.login.bean.JumpTarget;
import com.renbetec.login.usercenter.navigation.LoginNavigator;
import com.renbetec.otc.bean.Ads;
import com.renbetec.otc.bean.MerchantTag;
import com.renbetec.otc.bean.TradeType;
import com.renbetec.otc.filter.OtcDynamicModel;
import com.renbetec.otc.helper.OtcAmountUtils;
import com.renbetec.otc.ui.MerchantDetailActivity;
import com.renbetec.otc.widget.AvatarImageView;
import com.renbetec.otc.widget.IndicatorPotView;

import java.util.List;

public class PublicAdBinder implements RecyclerItem<Ads> {

    @Override
    public int getLayoutId() {
        return R.layout.item_otc_public_ad;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, Ads data, ViewGroup parent) {

        ViewCache viewCache = holder.getHelper();
        final Resources resources = holder.itemView.getResources();
        Context context = holder.itemView.getContext();
        String currencySymbol = OtcDynamicModel.getCurrencySymbol(data.getCurrency());
        AvatarImageView avatarImageView = (AvatarImageView) viewCache.findView(R.id.merchantHeader);
        TextView merchantName = (TextView) viewCache.findView(R.id.merchantName);
        TextView merchantDealNum = (TextView) viewCache.findView(R.id.merchantDealNum);
        TextView merchantDealRatio = (TextView) viewCache.findView(R.id.merchantDealRatio);
        TextView coinNum = (TextView) viewCache.findView(R.id.coinNum);
        TextView coinUnit = (TextView) viewCache.findView(R.id.coinUnit);
        TextView rationedExchangeVol = (TextView) viewCache.findView(R.id.rationedExchangeVol);
        TextView unitPriceValue = (TextView) viewCache.findView(R.id.unitPriceValue);
        IndicatorPotView meechantOnlineStatusView = (IndicatorPotView) viewCache.findView(R.id.merchantOnlineStatus);
        LinearLayout payMethodContainer = (LinearLayout) viewCache.findView(R.id.support_pay_container);
        LinearLayout merchantTagsLayout = (LinearLayout) viewCache.findView(R.id.merchantTagsLayout);
        Button sellBtn = (Button) viewCache.findView(R.id.buy_or_sell_btn);
        View otcMerchantLayout = viewCache.findView(R.id.merchant_layout);
        //渲染头像
        if (!TextUtils.isEmpty(data.getUserName()))
            avatarImageView.setText(String.valueOf(data.getUserName().charAt(0)));
        // setBgColor is given 0, and both gradient ends use the second color pair only for
        // merchant level 3 and the first pair for every other level. The initial is written only
        // when the name is non-empty.
        avatarImageView.setBgColor(0);
        avatarImageView.setStartColor(data.getMerchantLevel() != 3 ? resources.getColor(R.color.otc_avatar_bg_start_color1) : resources.getColor(R.color.otc_avatar_bg_start_color2));
        avatarImageView.setEndColor(data.getMerchantLevel() != 3 ? resources.getColor(R.color.otc_avatar_bg_end_color1) : resources.getColor(R.color.otc_avatar_bg_end_color2));
        meechantOnlineStatusView.setCenterColor(data.isOnline() ? resources.getColor(R.color.otc_avatar_on_line_color) : resources.getColor(R.color.otc_avatar_off_line_color));
        merchantName.setText(data.getUserName());
        // Level 2 gets the V badge and level 3 the crown; level 1 or any other value leaves 0,
        // which later means no level badge is added.
        int merchantLeaveIcon = 0;
        if (data.getMerchantLevel() == 1)
        {
            merchantLeaveIcon = 0;
        } else if (data.getMerchantLevel() == 2)
        {
            merchantLeaveIcon = R.drawable.otc_market_v_icon;
        } else if (data.getMerchantLevel() == 3)//皇冠
        {
            merchantLeaveIcon = R.drawable.otc_market_crown_icon;
        }

        //支撑的支付方式 显示银行图标
        int payMethodImageView = payMethodContainer.getChildCount();
        // Icon views are reused: the container grows only by the shortfall, so 1 existing child
        // and 3 methods inflates 2 more. Extra children are never removed. The loop below sets
        // each child at an index under the method count visible and loads its bank image, and sets
        // the rest to gone.
        List<String> payMethodArr = data.getPayMethod();
        if (payMethodImageView < payMethodArr.size())
            for (int i = 0; i < payMethodArr.size() - payMethodImageView; i++) {
                ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_otc_pay_method_icon, payMethodContainer, false);
                payMethodContainer.addView(imageView);
            }
        for (int i = 0; i < payMethodContainer.getChildCount(); i++) {
            ImageView img = (ImageView) payMethodContainer.getChildAt(i);
            ViewUtils.setVisibleOrGone(img, i < payMethodArr.size());
            if (i < payMethodArr.size()) {
                String path = OtcDynamicModel.getPayMethodBankImage(payMethodArr.get(i));
                ImageLoaderHelper.getInstance().display(img, path);
            }
        }
        //渲染商家等级标志
        merchantTagsLayout.removeAllViews();
        // The tags layout was just emptied so badges do not pile up across recycled binds. The
        // level badge, if any, comes first, then the tag icons.
        if (merchantLeaveIcon > 0) {
            ImageView merchantTagIcon = new ImageView(context);
            merchantTagIcon.setImageResource(merchantLeaveIcon);
            merchantTagsLayout.addView(merchantTagIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        //渲染商家标签
        if (data.getMerchantTags() != null && data.getMerchantTags().size() > 0) {
            // Only the BLUE_SHIELD id produces an icon; other ids are skipped, and a repeated id
            // adds a second shield.
            for (Integer tag : data.getMerchantTags()) {
                if (tag.intValue() == MerchantTag.BLUE_SHIELD.id) {
                    ImageView merchantTagIcon = new ImageView(context);
                    merchantTagIcon.setImageResource(R.drawable.otc_blue_shield_icon);
                    merchantTagsLayout.addView(merchantTagIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            }
        }

        merchantDealNum.setText(String.valueOf(data.getTradeMonthTimes()));
        // The rate is printed as given followed by a literal percent sign, so 98.5 shows as 98.5%.
        merchantDealRatio.setText(String.format("%s%%", data.getOrderCompleteRate()));
        coinNum.setText(OtcAmountUtils.formatAmount(data.getTradeCount()));
        coinUnit.setText(OtcDynamicModel.getCoinShortName(data.getCoinId()));
        double min = data.getMinTradeLimit();
        double max = data.getMaxTradeLimit();
        rationedExchangeVol.setText(resources.getString(R.string.otc_limit_range, OtcAmountUtils.formatWithPrefixInteger(currencySymbol, min), OtcAmountUtils.formatGroupedInteger(max)));

        OtcAmountUtils.setFormattedText(unitPriceValue, currencySymbol, data.getPrice());
        TradeType tradeType = data.getTradeType();
        // A taker limit replaces only the label. The background still follows the trade type: a
        // non-buy ad gets the buy label and background, and a buy ad gets the sell ones.
        if (data.hasTakerLimit()) {
            sellBtn.setText(R.string.otc_taker_limit);
        } else {
            sellBtn.setText(!tradeType.isBuy() ? resources.getString(R.string.otc_buy) : resources.getString(R.string.otc_sell));
        }
        sellBtn.setBackgroundResource(!tradeType.isBuy() ? R.drawable.btn_sel_otc_merchant_buy_bg : R.drawable.btn_sel_otc_merchant_sell_bg);

        //item 点击监听
        otcMerchantLayout.setOnClickListener(v -> {
            // Both branches build the same merchant-page intent. When logged out it goes to the
            // login navigator instead of being started, and the item's context is cast to Activity
            // for that call.
            if (AccountHelper.getInstance().isLogin()) {
                Intent intent = new Intent(v.getContext(), MerchantDetailActivity.class);
                intent.putExtra("merchant_id", data.getUid());
                v.getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(v.getContext(), MerchantDetailActivity.class);
                intent.putExtra("merchant_id", data.getUid());

                LoginNavigator.getInstance().routeLogin(
                        (Activity) holder.itemView.getContext(), new JumpTarget(intent, null));
            }

        });

        //买卖按钮
        sellBtn.setOnClickListener(v -> {

            // If the ad has no listener, a tap on the button does nothing.
            if (data.getListener() != null)
                data.getListener().onAdsSelected(data);

        });

    }
}
