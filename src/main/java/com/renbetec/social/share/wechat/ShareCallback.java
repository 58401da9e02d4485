/*
 * Receives the three outcomes of a share and keeps the platform it was made for; WeChatShare
 * implements it to post bus events.
 */
package com.renbetec.social.share.wechat;

import com.renbetec.social.share.HBShareHelper;

public abstract class ShareCallback {

    public HBShareHelper.Platform platform;

    public ShareCallback(HBShareHelper.Platform platform) {
        this.platform = platform;
    }

    public abstract void onSuccess();

    public abstract void onFailure(Exception e);

    public abstract void onCancel();
}
