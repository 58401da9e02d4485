/*
 * Opens router destinations from "hbc" text URLs: the URL's path picks the route, and caller
 * extras plus query parameters travel together as one bundle.
 */
package com.renbetec.baselib.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public class RouterNavigator {

    public static void navigate(Context context, String url) {
        navigate(context, url, null);
    }

    public static void navigate(Context context, String url, Bundle extras) {
        // Any other URL, including null or empty, is ignored without error.
        if (isHbcUrl(url)) {
            buildPostcard(url, extras)
                    .navigation(context);
        }
    }

    private static Postcard buildPostcard(String url, Bundle extras) {
        Uri uri = parseUri(url);
        Postcard postcard = ARouter.getInstance().build(uri.getPath());
        Bundle bundle = new Bundle();
        if (extras != null) {
            bundle.putAll(extras);
        }
        if (uri.getQueryParameterNames() != null) {
            bundle.putAll(extractQueryBundle(uri));
        }
        // Nothing is attached when neither source added a key.
        if (bundle.size() > 0) {
            postcard.with(bundle);
        }
        return postcard;
    }

    private static Uri parseUri(String url) {
        return Uri.parse(url);
    }

    private static Bundle extractQueryBundle(Uri uri) {
        Bundle bundle = new Bundle();
        if (uri.getQueryParameterNames() != null) {
            for (String key : uri.getQueryParameterNames()) {
                bundle.putString(key, uri.getQueryParameter(key));
            }
        }
        return bundle;
    }

    public static boolean isHbcUrl(String url) {
        return TextUtils.isEmpty(url) ? false : url.startsWith("hbc");
    }

}
