/*
 * Shows a coin's short name as a chip whose selected state follows the coin's flag. A tap wraps
 * the coin in a CoinWrapper and posts it on the default EventBus, so what a tap does is decided by
 * whichever subscriber receives it.
 */
package com.renbetec.finance.viewhandler;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.finance.bean.CoinWrapper;
import com.renbetec.otc.bean.MarketCoin;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * A coin chip of the exchange / OTC transfer screen; a tap posts the coin to its presenter.
 */
public class OtcCoinItemDelegate implements RecyclerItem<MarketCoin.Coin> {

    @Override
    public int getLayoutId() {
        return R.layout.item_otc_transfer_coin;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, MarketCoin.Coin coin, ViewGroup parent) {
        TextView name = holder.getHelper().findTextView(R.id.item_otc_transfer_coin);
        name.setText(coin.getShortName().toUpperCase(Locale.US));
        // setSelected lets the layout's state drawables show the choice. This delegate never
        // changes the coin's flag itself, so the selection only moves when the coins are updated
        // and the rows are rebound.
        name.setSelected(coin.isSelected());
        holder.itemView.setOnClickListener(v -> {
            CoinWrapper wrapper = new CoinWrapper();
            wrapper.coin = coin;
            EventBus.getDefault().post(wrapper);
        });
    }
}
