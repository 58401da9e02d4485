/*
 * Produces a timestamped PNG path for a share image, either in the app's external cache or in the
 * camera folder on external storage, creating that folder first, and wraps the path in a File
 * without creating the file itself.
 */
package com.renbetec.utils;

import android.os.Environment;

import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.util.Logger;

import java.io.File;

public class ShareImageFiles {

    /**
     * 返回分享图片的保存路径：false 时存于外部缓存目录，true 时存于相册目录
     */
    public static String buildShareImagePath(String exchangeType, boolean shareImage) {
        String path;
        if (!shareImage) {
            path = BaseApplication.getInstance().getExternalCacheDir() + File.separator + "share_image";
        } else {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM/Camera";
        }

        File file = new File(path);
        if (!file.exists()) {
            // Also creates any missing parent folders.
            file.mkdirs();
        }

        // The name uses the current millisecond time, so two calls in the same millisecond give
        // the same path.
        return path + File.separator + ("share_" + System.currentTimeMillis() + ".png");
    }

    public static File createShareTempFile(String exchangeType, boolean shareImage) {
        File file = new File(buildShareImagePath(exchangeType, shareImage));
        Logger.debug("create temp file", file.getAbsolutePath());
        return file;
    }
}
