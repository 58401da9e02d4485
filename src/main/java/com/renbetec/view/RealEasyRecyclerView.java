package com.renbetec.view;

import android.content.Context;
import android.util.AttributeSet;

/** The list view of the screens that bind ViewHandlerNamed items through setData. */
public class RealEasyRecyclerView extends com.renbetec.baselib.adapter.recyclerview.EasyRecyclerView {

    public RealEasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealEasyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
