/*
 * A RecyclerView that creates its layout manager and EasyAdapter lazily on the first setData call.
 * Later calls put the new list into the same adapter and refresh every row.
 */
package com.renbetec.baselib.adapter.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.renbetec.baselib.adapter.ViewHandlerNamed;

import java.util.List;

public class EasyRecyclerView extends RecyclerView {
    private EasyAdapter<ViewHandlerNamed> adapter;

    public EasyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public EasyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }

    public void setData(List<ViewHandlerNamed> data) {
        // A layout manager set from XML or by the caller is kept; StableLinearLayoutManager is
        // only the fallback.
        if (getLayoutManager() == null) {
            this.setLayoutManager(new StableLinearLayoutManager(getContext()));
        }
        if (adapter == null) {
            adapter = new EasyAdapter<>(data);
            setAdapter(adapter);
        } else {
            adapter.setItems(data);
            // The whole list may have changed, so every row is invalidated rather than only
            // specific positions.
            adapter.notifyDataSetChanged();
        }
    }

}
