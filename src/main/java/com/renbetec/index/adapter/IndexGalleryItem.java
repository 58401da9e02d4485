/*
 * Binds a HomeActivityEntity to a gallery card in a RecyclerView. bindView fills the title and
 * description, starts an asynchronous image load with a default placeholder, tags the card with
 * its entity under R.id.item_data and sizes it for a two-column grid. onClick reads the entity
 * back from that tag and opens its URL in WebViewActivity.
 */
package com.renbetec.index.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.renbetec.R;
import com.renbetec.activity.WebViewActivity;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.image.ImageLoaderHelper;
import com.renbetec.baselib.util.ScreenUtils;
import com.renbetec.entity.HomeActivityEntity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class IndexGalleryItem implements View.OnClickListener, RecyclerItem<HomeActivityEntity> {
    @Override
    public int getLayoutId() {
        return R.layout.activity_index_gallery_item;
    }



    @Override
    public void bindView(final EasyViewHolder holder, int position, final HomeActivityEntity item, ViewGroup parent) {
        holder.getHelper().findTextView(R.id.id_index_gallery_item_title).setText(item.getTitle());
        holder.getHelper().findTextView(R.id.id_index_gallery_item_content).setText(item.getDescribe());
        // Only the completion callback does any work; the start, failure and cancellation
        // callbacks do nothing.
        ImageLoaderHelper.getInstance().display(
                holder.getHelper().findImageView(R.id.id_index_gallery_item_image),
                item.getImg(),
                R.drawable.default_image,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Title and description are filled at bind time; here they are refreshed only
                        // while the holder is still bound to this item.
                        if (holder.itemView.getTag(R.id.item_data) != item) {
                            return;
                        }
                        holder.getHelper().findTextView(R.id.id_index_gallery_item_title).setText(item.getTitle());
                        holder.getHelper().findTextView(R.id.id_index_gallery_item_content).setText(item.getDescribe());
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
        // The tag is what onClick and the completion check read. It is reset on every bind, so a
        // recycled view reports its current item.
        holder.itemView.setTag(R.id.item_data,item);
        holder.itemView.setOnClickListener(this);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // 两列，三处 10dp 间距；高度为宽度的一半
        lp.width = ((ScreenUtils.getScreenWidth()) - (ScreenUtils.dpToPx(10.0F) * 3)) / 2;
        // With a 1080px screen and dpToPx(10) of 30, the width is (1080 - 90) / 2 = 495px and this
        // height is 495 / 2 = 247px, because integer division drops the half pixel.
        lp.height = lp.width / 2;
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        // The entity comes from the clicked view's tag, not from a field, because this one
        // instance is the listener for every card it binds.
        HomeActivityEntity item = (HomeActivityEntity) v.getTag(R.id.item_data);
        WebViewActivity.startWebView(v.getContext(),item.getUrl(),item.getTitle(),v.getContext().getString(R.string.head_return),false);
    }
}
