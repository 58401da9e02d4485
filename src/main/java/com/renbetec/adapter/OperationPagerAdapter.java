package com.renbetec.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.activity.WebViewActivity;
import com.renbetec.index.bean.OperationContentBean;
import com.renbetec.view.rollviewpager.RollPagerView;

import java.util.ArrayList;
import java.util.List;

/** Operation articles of a RollPagerView: one title per page, a tap opens its page in the web view. */
public class OperationPagerAdapter extends PagerAdapter {

    private final RollPagerView pager;
    private List<OperationContentBean> items = new ArrayList<>();

    public OperationPagerAdapter(RollPagerView pager) {
        this.pager = pager;
    }

    public void setData(List<OperationContentBean> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OperationContentBean item = items.get(position);
        TextView title = new TextView(container.getContext());
        title.setText(item.getTitle());
        title.setOnClickListener(v -> WebViewActivity.startWebView(pager.getContext(), item.getJumpUrl(), item.getTitle(), null, false));
        container.addView(title);
        return title;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
