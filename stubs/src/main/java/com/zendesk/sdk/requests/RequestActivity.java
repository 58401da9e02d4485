/* Stand-in for the Zendesk Support SDK 1.x (com.zendesk:sdk, vendor repository only): opens the help desk's request page in the browser. */
package com.zendesk.sdk.requests;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zendesk.sdk.feedback.ZendeskFeedbackConfiguration;
import com.zendesk.sdk.network.impl.ZendeskConfig;

public class RequestActivity {
    public static void startActivity(Context context, ZendeskFeedbackConfiguration configuration) {
        String url = ZendeskConfig.INSTANCE.getZendeskUrl();
        if (url == null) return;
        Uri uri = Uri.parse(url).buildUpon().appendPath("hc").appendPath("requests").appendPath("new")
                .appendQueryParameter("subject", configuration == null ? null : configuration.getRequestSubject()).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
