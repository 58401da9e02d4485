/*
 * Fills one pager page from a WelcomeItem: the image, an optional shadow, a title painted with a
 * horizontal gradient, and the description. A button is shown only when showButton is set, and its
 * click goes to the item's listener.
 */
package com.renbetec.welcome.handler;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetec.R;
import com.renbetec.baselib.adapter.recyclerview.EasyViewHolder;
import com.renbetec.baselib.adapter.recyclerview.RecyclerItem;
import com.renbetec.baselib.util.ViewCache;

/**
 * binds a WelcomeItem to its page
 */
public class WelcomeItemHandler implements RecyclerItem<WelcomeItem> {

    @Override
    public int getLayoutId() {
        return R.layout.item_welcome;
    }

    @Override
    public void bindView(EasyViewHolder holder, int position, WelcomeItem item, ViewGroup parent) {
        ViewCache views = holder.getHelper();
        ((ImageView) views.findView(R.id.welcome_item_img)).setImageResource(item.imageRes);

        ImageView shadow = views.findView(R.id.welcome_item_img_shadow);
        // A shadowRes of 0 means no shadow, and the view is then taken out of its parent rather
        // than hidden.
        if (item.shadowRes != 0) {
            shadow.setImageResource(item.shadowRes);
        } else {
            // no shadow view on this page, so the pager's fade-in skips it
            ((ViewGroup) shadow.getParent()).removeView(shadow);
        }

        TextView title = views.findView(R.id.welcome_item_title);
        title.setText(item.title);
        // The gradient spans the title's measured width from x 0, and CLAMP holds the end colour
        // past it; a null title measures as empty.
        float width = title.getPaint().measureText(item.title == null ? "" : item.title);
        title.getPaint().setShader(new LinearGradient(0, 0, width, 0, item.startColor, item.endColor, Shader.TileMode.CLAMP));
        ((TextView) views.findView(R.id.welcome_item_desc)).setText(item.description);

        TextView button = views.findView(R.id.welcome_item_button);
        // Visibility is set on every bind, so it never carries over from an earlier item.
        button.setVisibility(item.showButton ? View.VISIBLE : View.GONE);
        if (item.showButton) {
            button.setText(item.buttonText);
            button.setTextColor(item.buttonTextColor);
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.buttonIcon, 0);
            button.setOnClickListener(v -> {
                if (item.listener != null) {
                    item.listener.onExperienceClick();
                }
            });
        }
    }
}
