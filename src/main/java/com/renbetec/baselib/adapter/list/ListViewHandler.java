package com.renbetec.baselib.adapter.list;

import com.renbetec.baselib.adapter.ViewHandler;

/**
 * ViewHandler of ListAdapter rows.
 */
public interface ListViewHandler<T> extends ViewHandler<ListViewHolder, T> {
}
