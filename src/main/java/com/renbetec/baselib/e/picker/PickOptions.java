/*
 * Crop-intent settings that ImagePicker copies into extras. By default it asks for a square crop
 * scaled to 100 by 100 pixels, saved as JPEG to the output file rather than returned inline in the
 * result.
 */
package com.renbetec.baselib.e.picker;

import android.graphics.Bitmap;

/**
 * 选择配置参数
 */

public class PickOptions {

    public static final String defaultOutputFormat = Bitmap.CompressFormat.JPEG.toString();

    // 默认参数配置
    public String mimeType = "image/*";
    public String outputFormat = defaultOutputFormat;
    public String cropFlag = "true";
    public boolean scaleFlag = true;
    public boolean returnData = false;
    public boolean noFaceDetection = true;
    public boolean scaleUpIfNeeded = true;
    public int aspectX = 1;
    public int aspectY = 1;
    public int outputX = 100;
    public int outputY = 100;
}
