/*
 * Each page gets a new EasyViewHolder built from its handler's layout. The holder is bound, added
 * to the container and returned as the page key, and destroyItem detaches it again; pages are
 * never recycled.
 */
package com.renbetec.baselib.adapter.pager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.baselib.adapter.ViewHandlerFactory;
import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;

import java.util.List;

/**
 * One page per item: the item's handler (a RecyclerItem) gives the page layout and binds it.
 */
public class PagerListAdapter<T extends ViewHandlerNamed> extends PagerAdapter {
    private final List<T> items;

    public PagerListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives no pages.
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the item view itself.
        return view == object;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        T item = items.get(position);
        EasyViewHolder holder = EasyViewHolder.create(container, ViewHandlerFactory.getHandler(item.getViewHandlerName()).getLayoutId());
        // ViewHandlerFactory caches handlers, so this second lookup returns the same instance that
        // gave the layout.
        ViewHandlerFactory.getHandler(item.getViewHandlerName()).bindView(holder, position, item, container);
        container.addView(holder.itemView);
        return holder.itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
