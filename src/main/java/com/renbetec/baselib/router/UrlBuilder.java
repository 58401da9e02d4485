package com.renbetec.baselib.router;

import android.net.Uri;
import android.util.Pair;

public class UrlBuilder {

    public static final String buildUrl(String path, Pair<String, String>... params) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("hbc");
        builder.authority("app");
        builder.path(path);

        if (params != null) {
            for (Pair<String, String> param : params) {
                // The builder percent-encodes each value; a repeated key is appended again, not
                // replaced.
                builder.appendQueryParameter(param.first, param.second);
            }
        }

        return builder.build().toString();
    }

}
