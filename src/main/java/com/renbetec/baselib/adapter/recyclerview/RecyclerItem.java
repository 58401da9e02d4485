package com.renbetec.baselib.adapter.recyclerview;

import com.renbetec.baselib.adapter.ViewHandler;

/**
 * Marker type that declares nothing beyond ViewHandler.
 */
public interface RecyclerItem extends ViewHandler {

}
