/*
 * Feeds a RollPagerView from a caller-set list of CloudBannerItem, creating a new ImageView for
 * each page and removing it in destroyItem. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged rebuilds all pages and a new list or posDelta takes effect.
 */
package com.renbetec.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.entity.CloudBannerItem;
import com.renbetec.view.rollviewpager.RollPagerView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Banners of a RollPagerView: each page shows the banner image (a plain placeholder until it loads,
 * or when the banner has none), a tap opens its link in the web
 * view. Page p shows banner (p + posDelta) modulo the count.
 */
public class BannerPagerAdapter extends PagerAdapter {

    private final RollPagerView pager;
    private List<CloudBannerItem> banners = new ArrayList<>();
    /**
     * Shifts which banner each page shows, letting the caller rotate the starting banner.
     */
    private int posDelta;

    public BannerPagerAdapter(RollPagerView pager) {
        this.pager = pager;
    }

    public void setData(List<CloudBannerItem> banners) {
        this.banners = banners;
    }

    public int getPosDelta() {
        return posDelta;
    }

    public void setPosDelta(int posDelta) {
        this.posDelta = posDelta;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int count = banners.size();
        // The second modulo keeps the index non-negative when position + posDelta is negative:
        // with 3 banners, position 0 and posDelta -4, -4 % 3 is -1 and (-1 + 3) % 3 gives banner
        // 2.
        CloudBannerItem banner = banners.get(((position + posDelta) % count + count) % count);
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Set first because Picasso is skipped for an empty URL, which leaves this image in place.
        image.setImageResource(R.drawable.default_image);
        if (!TextUtils.isEmpty(banner.getImageUrl())) {
            Picasso.with(container.getContext()).load(banner.getImageUrl()).placeholder(R.drawable.default_image).into(image);
        }
        // The banner is captured per page, so a tap opens the link of the banner this page was
        // built for.
        image.setOnClickListener(v -> WebViewActivity.startWebView(pager.getContext(), banner.getLinkUrl(), banner.getBannerName(), null, false));
        container.addView(image);
        return image;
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
