/*
 * Attaches the caller's view when its page is created and detaches it when the page is destroyed,
 * so a view must not already sit in another parent. The pager's object for a page is the view
 * itself.
 */
package com.renbetec.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Pages that are ready-made views, one per page, in list order. */
public class ViewPagerAdapter extends PagerAdapter {

    private final List<View> views;

    public ViewPagerAdapter() {
        this(new ArrayList<>());
    }

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    /**
     * Returns the live list: views added to it show after notifyDataSetChanged.
     */
    public List<View> getViews() {
        return views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
