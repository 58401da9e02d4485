/* Stand-in for Twitter Kit TweetComposer (com.twitter.sdk.android:tweet-composer, not served): builds the web or app share intent. */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        /** The Twitter app's share intent when an image goes along, else the web intent page. */
        public Intent createIntent() {
            String body = (text == null ? "" : text) + (url == null ? "" : " " + url);
            if (imageUri != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_TEXT, body);
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                intent.setPackage("com.twitter.android");
                return intent;
            }
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(body)));
        }
    }
}
