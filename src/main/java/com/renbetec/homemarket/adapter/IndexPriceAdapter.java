package com.renbetec.homemarket.adapter;

import com.renbetec.baselib.adapter.recyclerview.EasyAdapter;
import com.renbetec.index.bean.ChildRealTimePrice;
import com.renbetec.index.bean.RealTimePrice;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's price lists. Type 0 (top by volume) shows the rows as given; type 1 (newest
 * listings) shows them in the child row style (ChildRealTimePrice).
 */
public class IndexPriceAdapter extends EasyAdapter<RealTimePrice> {

    public IndexPriceAdapter(List<RealTimePrice> data, int type) {
        super(type == 1 ? asChildren(data) : data);
    }

    private static List<RealTimePrice> asChildren(List<RealTimePrice> data) {
        List<RealTimePrice> children = new ArrayList<>();
        for (RealTimePrice price : data) {
            children.add(new ChildRealTimePrice(price));
        }
        return children;
    }
}
