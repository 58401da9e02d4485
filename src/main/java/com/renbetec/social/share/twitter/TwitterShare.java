/*
 * Shares to Twitter by building a TweetComposer intent and starting it for a result with request
 * code 10001. The constructor's package check decides the inherited installed flag. complete()
 * adds a COMPLETED bus event after the base handling. Both share methods cast the context to
 * Activity, so it must be an Activity or they throw ClassCastException.
 */
package com.renbetec.social.share.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renbetec.baselib.util.Logger;
import com.renbetec.baselib.util.PackageUtils;
import com.renbetec.social.share.HBShareHelper;
import com.renbetec.social.share.ShareHandler;
import com.renbetec.social.share.event.ShareBusEvent;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

public class TwitterShare extends ShareHandler {

    public TwitterShare(Context context) {
        super(context);
        // True when the Twitter app's package is found on the device.
        installed = PackageUtils.isAnyPackageInstalled(new String[]{
                "com.twitter.android"
        });
    }

    @Override
    public void complete() {
        super.complete();
        // Posts COMPLETED rather than SUCCESS, so buildMessage shows the completed text with the
        // Twitter label.
        EventBus.getDefault().post(new ShareBusEvent(HBShareHelper.Platform.TYPE_TWITTER, ShareBusEvent.Type.COMPLETED));
    }

    @Override
    public void shareWebpage(String title, String describe, String url) {
        try {
            Intent intent = new TweetComposer.Builder(context)
                    .text(describe)
                    .url(new URL(url))
                    .createIntent();
            ((Activity) context).startActivityForResult(intent, 10001);
        } catch (MalformedURLException e) {
            // A URL that does not parse starts no intent and posts no event; it is only logged.
            Logger.logException(e);
        }
    }

    @Override
    public void shareImage(String title, String path) {
        // The local file path becomes a file Uri for the composer's image.
        Intent intent = new TweetComposer.Builder(context)
                .text(title)
                .image(Uri.fromFile(new File(path)))
                .createIntent();
        ((Activity) context).startActivityForResult(intent, 10001);
    }
}
