/*
 * Carries one share outcome (platform plus result type) as an event object; the share handlers
 * post it on the EventBus. buildMessage turns it into a localized line: a platform label followed
 * by a success, failure or completed text. CANCEL and FAILURE both end up with the failure text.
 */
package com.renbetec.social.share.event;

import android.text.TextUtils;

import com.renbetec.R;
import com.renbetec.app.HuobiApplication;
import com.renbetec.social.share.HBShareHelper;

public class ShareBusEvent {
    public enum Type {
        SUCCESS, CANCEL, COMPLETED, FAILURE
    }

    private HBShareHelper.Platform platform;
    private Type type;
    private String label;

    /**
     * Example: TYPE_QQ with SUCCESS gives the QQ label, a space, then the success text. label is
     * written only here, so it stays unset until this runs.
     */
    public String buildMessage() {
        switch (platform) {
            case TYPE_WEIBO:
                label = HuobiApplication.getInstance2().getResources().getString(R.string.ssdk_sinaweibo);
                break;
            case TYPE_QQ:
                label = HuobiApplication.getInstance2().getResources().getString(R.string.ssdk_qq);
                break;
            case TYPE_WECHAT:
                label = HuobiApplication.getInstance2().getResources().getString(R.string.ssdk_wechat);
                break;
            case TYPE_TWITTER:
                label = HuobiApplication.getInstance2().getResources().getString(R.string.ssdk_twitter);
                break;
            case TYPE_FACEBOOK:
                label = HuobiApplication.getInstance2().getResources().getString(R.string.ssdk_facebook);
                break;
            case TYPE_TELEGRAM:
                label = HuobiApplication.getInstance2().getResources().getString(R.string.ssdk_telegram);
                break;
            case TYPE_WECHAT_MOMENTS:
                label = HuobiApplication.getInstance2().getResources().getString(R.string.ssdk_wechatmoments);
                break;
        }
        // Any type other than SUCCESS picks the failure text here, so CANCEL reads the same as
        // FAILURE.
        String suffix = HuobiApplication.getInstance2().getResources().getString(isSuccess() ? R.string.invite_share_success : R.string.invite_share_fail);
        // COMPLETED replaces whatever suffix was chosen above.
        if (isCompleted()) {
            suffix = HuobiApplication.getInstance2().getResources().getString(R.string.invite_share_completed);
        }
        // A platform the switch does not list leaves label unset, so only the suffix comes back.
        if (!TextUtils.isEmpty(label)) {
            return label + " " + suffix;
        } else {
            return suffix;
        }
    }

    public ShareBusEvent(HBShareHelper.Platform platform, Type type) {
        this.platform = platform;
        this.type = type;
    }

    public boolean isSuccess() {
        return type == Type.SUCCESS;
    }

    public boolean isCompleted() {
        return type == Type.COMPLETED;
    }
}
