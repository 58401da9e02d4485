/*
 * Writes the drawable shown by the view to a new PNG under the activity's external pictures
 * directory, then toasts success or failure.
 */
package com.renbetec.otc.persenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.renbetec.R;
import com.renbetec.app.HuobiView;
import com.renbetec.baselib.mvp.ActivityPresenter;
import com.renbetec.baselib.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the shown payee QR image as a PNG in the app's pictures folder.
 */
public class ImagePresenter extends ActivityPresenter<ImagePresenter.ImageView2> {

    public void saveImage(Drawable drawable) {
        // Only bitmap-backed drawables can be written; any other drawable returns silently,
        // without a toast.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The millisecond timestamp gives each save its own file name, otc_<millis>.png, so
        // earlier saves are not overwritten.
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "otc_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            ToastUtils.showCustomShort(getStringRes(R.string.otc_order_image_save_success));
        } catch (Exception e) {
            ToastUtils.showCustomShort(getStringRes(R.string.otc_order_image_down_failed_text));
        }
    }

    public interface ImageView2 extends HuobiView {
    }
}
