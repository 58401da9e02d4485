/*
 * Feeds a RollPagerView with OperationContentBean items, inflating item_index_operation for each
 * page and filling its title and content. POSITION_NONE from getItemPosition makes
 * notifyDataSetChanged rebuild every page from the current list. There is no offset or
 * wrap-around: position indexes the list directly.
 */
package com.renbetec.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.index.bean.OperationContentBean;
import com.renbetec.view.rollviewpager.RollPagerView;

import java.util.ArrayList;
import java.util.List;

/** Operation articles of a RollPagerView: its title and text on each page, a tap opens its page in the web view. */
public class OperationPagerAdapter extends PagerAdapter {

    private final RollPagerView pager;
    private List<OperationContentBean> items = new ArrayList<>();

    public OperationPagerAdapter(RollPagerView pager) {
        this.pager = pager;
    }

    public void setData(List<OperationContentBean> items) {
        // The list is kept as given; call notifyDataSetChanged afterwards for the pages to change.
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
        // attachToRoot is false because the page is added by hand below, as instantiateItem must
        // do itself.
        View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_index_operation, container, false);
        ((TextView) page.findViewById(R.id.index_operation_title)).setText(item.getTitle());
        ((TextView) page.findViewById(R.id.index_operation_content)).setText(item.getContent());
        // The article title doubles as the web view title.
        page.setOnClickListener(v -> WebViewActivity.startWebView(pager.getContext(), item.getJumpUrl(), item.getTitle(), null, false));
        container.addView(page);
        return page;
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
