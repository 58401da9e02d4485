/*
 * Binds one filter option to a checkbox row, restoring its checked state and attaching the
 * option's own change listener, with the option's toString as the label.
 */
package com.renbetec.otc.adapter;

import android.view.ViewGroup;
import android.widget.CheckBox;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.otc.bean.AdsFilterItem;

public class AdsFilterItemBinder implements RecyclerItem<AdsFilterItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_filter_ads;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, AdsFilterItem data, ViewGroup parent) {

        ViewCache viewCache = holder.getHelper();
        CheckBox checkBox = (CheckBox) viewCache.findView(R.id.checkbox);
        // The listener is cleared before setChecked so that restoring state on a recycled row does
        // not fire the previous option's listener with a false change.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(data.isChecked());
        checkBox.setOnCheckedChangeListener(data.getCheckedChangeListener());
        checkBox.setTag(position);
        checkBox.setText(data.getObject().toString());

    }
}
