package com.renbetec.social.share;

import android.content.Context;

/** One share target: shares a web page or an image; installed tells whether its app is present. */
public abstract class ShareHandler {

    protected Context context;
    protected boolean installed;

    public ShareHandler(Context context) {
        this.context = context;
    }

    public boolean isInstalled() {
        return installed;
    }

    /** Called when the target's screen has returned to the app. */
    public void complete() {
    }

    public abstract void shareWebpage(String title, String describe, String url);

    public abstract void shareImage(String title, String path);
}
