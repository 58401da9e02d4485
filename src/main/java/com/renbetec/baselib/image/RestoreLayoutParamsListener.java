/*
 * Reapplies the saved originalLayoutParams to the saved imageView when a load starts, completes or
 * is cancelled. The caller sets both package-private fields; when the params are null, nothing
 * happens. Failure is not overridden, so the inherited empty callback leaves the params as they
 * are.
 */
package com.renbetec.baselib.image;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Applies the captured layout params to the image view at each loading stage.
 */
class RestoreLayoutParamsListener extends SimpleImageLoadingListener {
    ViewGroup.LayoutParams originalLayoutParams;
    ImageView imageView;

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        if (this.originalLayoutParams != null) {
            // The stored imageView is updated, not the view argument passed by the loader.
            this.imageView.setLayoutParams(this.originalLayoutParams);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if (this.originalLayoutParams != null) {
            this.imageView.setLayoutParams(this.originalLayoutParams);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (this.originalLayoutParams != null) {
            this.imageView.setLayoutParams(this.originalLayoutParams);
        }
    }
}
