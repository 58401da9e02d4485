/*
 * Binds share-platform tiles and plays a staggered bounce on each one as it is bound. Every
 * instance shares two static fields: the start delay, which grows by 100 ms per bind and resets
 * when position 0 binds, and a 5 dp offset computed once on first use. The tile model sits on the
 * view's tag so that a tap hands its platform to the listener.
 */
package com.renbetec.invite.viewholder;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;
import com.renbetec.invite.bean.InviteSharePlatformItem;
import com.renbetec.baselib.util.ScreenUtils;

public class InviteSharePlatformHolder implements View.OnClickListener, RecyclerItem<InviteSharePlatformItem> {

    /**
     * Grows across binds until position 0 is bound again; for example, binding positions 0, 1 and
     * 2 starts their animations at 0, 100 and 200 ms.
     */
    private static int animationDelay = 0;
    private static float shareItemOffset = 0;

    @Override
    public int getLayoutId() {
        return R.layout.layout_invite_share_platform_list_item;
    }

    @Override
    public void bindView(EasyViewHolder easyViewHolder, int position, InviteSharePlatformItem data, ViewGroup parent) {
        if (easyViewHolder == null || data == null) {
            return;
        }
        if (position == 0) {
            animationDelay = 0;
        }

        easyViewHolder.itemView.setTag(data);
        easyViewHolder.itemView.setOnClickListener(this);

        ViewCache viewCache = easyViewHolder.getHelper();
        ImageView imageView = (ImageView) viewCache.findView(R.id.id_invite_share_platform_list_item_iv);
        TextView textView = (TextView) viewCache.findView(R.id.id_invite_share_platform_list_item_tv);
        imageView.setImageResource(data.iconResId);
        textView.setText(data.title);

        // Zero marks the offset as not yet computed, so the dp conversion runs only once.
        if (shareItemOffset == 0) {
            shareItemOffset = ScreenUtils.dpToPx(5.0F);
        }
        // Set first so the tile already sits at the offset during the start delay rather than
        // jumping there when the animation begins.
        easyViewHolder.itemView.setTranslationY(shareItemOffset);
        // The view moves from +offset to -offset, then a quarter of the offset each way, before
        // settling at 0, over 1500 ms with deceleration.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(easyViewHolder.itemView, View.TRANSLATION_Y, shareItemOffset, -shareItemOffset, shareItemOffset / 4, -shareItemOffset / 4, 0).setDuration(1500);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setStartDelay(animationDelay);
        animationDelay += 100;
        objectAnimator.start();
    }

    @Override
    public void onClick(View v) {
        InviteSharePlatformItem item = (InviteSharePlatformItem) v.getTag();
        if (item != null && item.listener != null) {
            item.listener.onPlatformSelected(item.platform);
        }
    }
}
