/*
 * Opens a URL string with an ACTION_VIEW intent. A null context or an empty URL does nothing, and
 * any exception thrown while parsing or starting the activity is caught and printed.
 */
package com.renbetec.constants;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;


public class UriUtils {

    public static void openUri(Context context, String url) {
        try {
            if (context != null && !TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
