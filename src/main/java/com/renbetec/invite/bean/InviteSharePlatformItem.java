/*
 * Row model for the share-platform list: each item carries a platform, an icon resource and a
 * label to display, plus a listener that the holder calls with the platform when the row is
 * tapped.
 */
package com.renbetec.invite.bean;

import com.renbetec.baselib.adapter.ViewHandlerNamed;
import com.renbetec.invite.viewholder.InviteSharePlatformHolder;
import com.renbetec.social.share.HBShareHelper;

public class InviteSharePlatformItem implements ViewHandlerNamed {

    public HBShareHelper.Platform platform;
    public int iconResId;
    public String title;
    public OnPlatformSelectedListener listener;

    public InviteSharePlatformItem(HBShareHelper.Platform platform, int iconResId, String title, OnPlatformSelectedListener listener) {
        this.platform = platform;
        this.iconResId = iconResId;
        this.title = title;
        this.listener = listener;
    }

    @Override
    public String getViewHandlerName() {
        return InviteSharePlatformHolder.class.getName();
    }

    /**
     * Receives only the platform, not the item, so one listener can serve every row.
     */
    public interface OnPlatformSelectedListener {
        void onPlatformSelected(HBShareHelper.Platform platform);
    }
}
