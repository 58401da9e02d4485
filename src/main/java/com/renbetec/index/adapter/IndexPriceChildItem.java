/*
 * Reuses all of IndexPriceItem's binding and clicks, swapping only the layout.
 */
package com.renbetec.index.adapter;

import com.renbetec.R;

public class IndexPriceChildItem extends IndexPriceItem {

    @Override
    public int getLayoutId() {
        return R.layout.index_price_item_child;
    }
}
