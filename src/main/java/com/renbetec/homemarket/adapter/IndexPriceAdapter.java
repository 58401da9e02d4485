package com.renbetec.homemarket.adapter;

import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.index.bean.RealTimePrice;

import java.util.List;

/**
 * The home page's price lists: type 0 top by volume, type 1 newest listings. The adapter shows
 * the list it is given, which the presenter fills and refills later.
 */
public class IndexPriceAdapter extends EasyAdapter<RealTimePrice> {

    public IndexPriceAdapter(List<RealTimePrice> data, int type) {
        super(data);
    }
}
