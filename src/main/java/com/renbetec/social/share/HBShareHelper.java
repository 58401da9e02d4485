/*
 * Wraps one ShareHandler chosen in the constructor by platform. shareLink and shareImage first
 * check that the target app is present. The hosting activity must forward onActivityResult so that
 * a return with REQUEST_SHARE reaches the handler's complete. AppShare, the nested handler for
 * Facebook, Telegram, QQ and Weibo, fixes its installed flag at construction, builds an
 * ACTION_SEND intent for its package and posts COMPLETED on return.
 */
package com.renbetec.social.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renbetec.baselib.util.PackageUtils;
import com.renbetec.social.share.event.ShareBusEvent;
import com.renbetec.social.share.twitter.TwitterShare;
import com.renbetec.social.share.wechat.WeChatShare;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Shares a link or an image to one platform: WeChat chats and Moments through the WeChat SDK,
 * Twitter through its composer, the other apps through a send intent addressed to them. The
 * outcome arrives as a ShareBusEvent; a platform whose app is missing reports FAILURE at once.
 */
public class HBShareHelper {

    public enum Platform {
        TYPE_WEIBO, TYPE_QQ, TYPE_WECHAT, TYPE_WECHAT_MOMENTS, TYPE_TWITTER, TYPE_FACEBOOK, TYPE_TELEGRAM
    }

    /** The request code the Twitter composer is started with. */
    public static final int REQUEST_SHARE = 10001;

    private final Platform platform;
    private final ShareHandler handler;

    public HBShareHelper(Activity activity, Platform platform) {
        this.platform = platform;
        switch (platform) {
            case TYPE_WECHAT:
            case TYPE_WECHAT_MOMENTS:
                handler = new WeChatShare(activity, platform);
                break;
            case TYPE_TWITTER:
                handler = new TwitterShare(activity);
                break;
            case TYPE_FACEBOOK:
                handler = new AppShare(activity, platform, "com.facebook.katana");
                break;
            case TYPE_TELEGRAM:
                handler = new AppShare(activity, platform, "org.telegram.messenger");
                break;
            case TYPE_QQ:
                handler = new AppShare(activity, platform, "com.tencent.mobileqq");
                break;
            // Only TYPE_WEIBO reaches the default, since every other constant has its own case.
            default:
                handler = new AppShare(activity, platform, "com.sina.weibo");
                break;
        }
    }

    public void shareLink(String title, String text, String url) {
        if (checkInstalled()) {
            handler.shareWebpage(title, text, url);
        }
    }

    public void shareImage(String text, String path) {
        if (checkInstalled()) {
            handler.shareImage(text, path);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code counts, so a cancelled share also calls complete.
        if (requestCode == REQUEST_SHARE) {
            handler.complete();
        }
    }

    private boolean checkInstalled() {
        // A FAILURE event is posted on the EventBus and nothing is shared; the caller gets no
        // other signal.
        if (!handler.isInstalled()) {
            EventBus.getDefault().post(new ShareBusEvent(platform, ShareBusEvent.Type.FAILURE));
        }
        return handler.isInstalled();
    }

    /** A send intent to one app, started for a result; its return counts as COMPLETED. */
    private static class AppShare extends ShareHandler {

        private final Platform platform;
        private final String packageName;

        AppShare(Context context, Platform platform, String packageName) {
            super(context);
            this.platform = platform;
            this.packageName = packageName;
            // Checked once here, so installing or removing the app later does not change this
            // handler's answer.
            installed = PackageUtils.isPackageInstalled(context, packageName);
        }

        @Override
        public void complete() {
            // Posted whatever the target app reported back.
            EventBus.getDefault().post(new ShareBusEvent(platform, ShareBusEvent.Type.COMPLETED));
        }

        @Override
        public void shareWebpage(String title, String describe, String url) {
            // EXTRA_TEXT joins describe and url with one space. The cast to Activity holds because
            // HBShareHelper passes its activity.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(packageName)
                    .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, describe + " " + url);
            ((Activity) context).startActivityForResult(intent, REQUEST_SHARE);
        }

        @Override
        public void shareImage(String title, String path) {
            // The image is attached as a file Uri built from path.
            Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").setPackage(packageName)
                    .putExtra(Intent.EXTRA_TEXT, title).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            ((Activity) context).startActivityForResult(intent, REQUEST_SHARE);
        }
    }
}
