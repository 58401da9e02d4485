/*
 * Binds a saved user pay method into a swipeable row showing bank name, icon by bank type, holder
 * name, account number and an active or inactive label. Toggle and delete taps change no data
 * here; each posts an OtcPayListUpdateEvent on the default EventBus carrying the bean and a flag,
 * so a subscriber does the work. When AppConfigUtil.isLabuanPlatform() is true, swiping is off and
 * the label is disabled and gets no toggle icon. Row taps are routed to onClick, which does
 * nothing.
 */
package com.renbetec.otc.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.currencyconfig.pricing.AppConfigUtil;
import com.renbetec.otc.bean.OtcPayListUpdateEvent;
import com.renbetec.otc.bean.UserPayMethodBean;
import com.renbetec.otc.helper.OtcPayMethodRepository;
import com.renbetec.view.swipemenulib.SwipeMenuLayout;

import org.greenrobot.eventbus.EventBus;

public class UserPayMethodDelegate implements RecyclerItem<UserPayMethodBean>, View.OnClickListener {


    @Override
    public int getLayoutId() {
        return R.layout.item_user_pay_method_detail;
    }

    @Override
    public void bindView(EasyViewHolder holder, int pos, final UserPayMethodBean data, ViewGroup parent) {
        final View view = holder.itemView;
        // Swipe is set in both branches on every bind, because the row view is recycled and would
        // otherwise keep the previous row's setting.
        SwipeMenuLayout item_pay_method_swipe = view.findViewById(R.id.item_pay_method_swipe);
        if (AppConfigUtil.isLabuanPlatform()) {
            item_pay_method_swipe.setSwipeEnable(false);
        } else {
            item_pay_method_swipe.setSwipeEnable(true);
        }
        Resources resources = view.getResources();
        ViewCache viewCache = holder.getHelper();

        TextView item_pay_name = viewCache.findView(R.id.item_pay_name);
        TextView activite = viewCache.findView(R.id.item_pay_activite);
        TextView item_pay_credit_name = viewCache.findView(R.id.item_pay_credit_name);
        TextView item_pay_credit_num = viewCache.findView(R.id.item_pay_credit_num);
        final FrameLayout right_menu = viewCache.findView(R.id.right_menu);
        final ImageView delete = viewCache.findView(R.id.delete);
        ImageView pay_icon = viewCache.findView(R.id.item_pay_icon);
            item_pay_name.setText(data.getBankName());
            OtcPayMethodRepository.setPayMethodIcon(pay_icon, data.getBankType());
            // Only isShow == 1 counts as active; any other value shows the inactive text and the
            // secondary color.
            activite.setText(data.getIsShow() == 1 ? resources.getString(R.string.otc_pay_method_activite) : resources.getString(R.string.otc_pay_method_unactivite));
            activite.setTextColor(ContextCompat.getColor(view.getContext(), data.getIsShow() == 1 ? R.color.pay_method_activite_state_color : R.color.pay_method_secondary_text_color));
            if (AppConfigUtil.isLabuanPlatform()) {
                activite.setEnabled(false);
            } else {
                // The icon follows the same isShow == 1 test as the text, so label and icon always
                // agree.
                Drawable drawable = ContextCompat.getDrawable(view.getContext(), data.getIsShow() == 1 ? R.drawable.balance_hide_selected : R.drawable.balance_hide_unselected);
                // setCompoundDrawables draws with the drawable's own bounds, which is why they are
                // set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());// 这一步必须要做,否则不会显示.
                activite.setCompoundDrawables(drawable, null, null, null);

            }
            activite.setText(data.getIsShow() == 1 ? resources.getString(R.string.otc_pay_method_activite) : resources.getString(R.string.otc_pay_method_unactivite));

            // Listeners are recreated on each bind and capture the final data, so a tap reports
            // the bean shown at the last bind.
            activite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 激活
                    OtcPayListUpdateEvent event = new OtcPayListUpdateEvent();
                    event.bean = data;
                    // The flag mirrors the current state: an active item (isShow == 1) posts 1,
                    // any other posts 0, and the subscriber decides what that means.
                    event.flag = data.getIsShow() == 1 ? 1 : 0;
                    EventBus.getDefault().post(event);

                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 删除
                    OtcPayListUpdateEvent event = new OtcPayListUpdateEvent();
                    event.bean = data;
                    // Flag 2 marks a delete, kept apart from the toggle's 0 and 1.
                    event.flag = 2;
                    EventBus.getDefault().post(event);

                }
            });


            item_pay_credit_name.setText(data.getUserName());
            int bankType = data.getBankType();
            //部分支付方式的账号加粗
            TextPaint textPaint = item_pay_credit_num.getPaint();
            // Bank types 1 to 4 and 7 to 10 get bold account text; others such as 5 or 6 are reset
            // to normal, which matters because the TextPaint belongs to a recycled view.
            switch (bankType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                case 8:
                case 9:
                case 10:
                    textPaint.setFakeBoldText(true);
                    break;
                default:
                    textPaint.setFakeBoldText(false);
            }
            // Only bank type 1 is passed through formatCardNumber; every other type shows the
            // number exactly as stored.
            if (bankType == 1) {
                item_pay_credit_num.setText(OtcPayMethodRepository.formatCardNumber(data.getBankNumber()));
            } else {
                item_pay_credit_num.setText(data.getBankNumber());
            }

            view.setTag(R.id.item_data, data);
            view.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

    }
}
