/*
 * Binds a PrimeListItem into prime_list_item_layout for a recycler adapter. It looks up the title
 * and description TextViews through the holder's ViewCache, copies in the item's text and shows
 * the title only when the item asks for it.
 */
package com.renbetec.trade.prime.list;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.baselib.util.ViewUtils;
import com.renbetec.trade.prime.bean.PrimeListItem;

public class PrimeListItemBinder implements RecyclerItem<PrimeListItem> {
    @Override
    public int getLayoutId() {
        return R.layout.prime_list_item_layout;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, PrimeListItem primeListItem, ViewGroup viewGroup) {
        ViewCache viewCache = holder.getHelper();
        TextView mTitle = (TextView) viewCache.findView(R.id.id_prime_list_item_title);
        TextView mDesc = (TextView) viewCache.findView(R.id.id_prime_list_item_desc);
        mTitle.setText(primeListItem.getTitle());
        mDesc.setText(primeListItem.getDesc());
        // Visibility is set on every bind so that a recycled row never keeps the previous item's
        // title state.
        ViewUtils.setVisibleOrGone(mTitle, primeListItem.isShowTitle());
    }
}
