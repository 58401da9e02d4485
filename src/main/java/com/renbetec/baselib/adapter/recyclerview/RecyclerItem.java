package com.renbetec.baselib.adapter.recyclerview;

import com.renbetec.baselib.adapter.ViewHandler;

/**
 * ViewHandler of EasyAdapter rows.
 */
public interface RecyclerItem<T> extends ViewHandler<EasyViewHolder, T> {

}
