/*
 * Moves images between forms: an image file is downsampled and re-encoded as JPEG into the image
 * picker's cache dir, Base64 text and app resources are decoded, views and drawables are drawn
 * onto new ARGB_8888 bitmaps, bitmaps are written to a file or to PNG bytes, and text becomes a QR
 * code through ZXing. All methods are static and share no state, so calls need no particular
 * order. saveBitmapToFile reports failure as null, while the QR methods let ZXing's
 * WriterException propagate.
 */
package com.renbetec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.renbetec.baselib.e.picker.ImagePicker;
import com.renbetec.baselib.util.ConvertUtils;
import com.renbetec.baselib.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class BitmapUtils {
    /**
     * Decodes the file downsampled and re-encodes it as JPEG quality 80 into a new file in the
     * picker's cache dir. A missing file is returned as is, and null comes back when decoding
     * yields no bitmap or writing the new file fails.
     */
    public static File compressImageFile(Context context, String filePath, double maxSizeMb) {
        File compressedFile = null;
        File file = new File(filePath);
        if (file.exists()) {
            long dataSize = file.length();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, which halves decode
            // memory; the JPEG output drops alpha anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The sample size is the file size over the limit, rounded up and at least 1. For
            // example, a 5 MB file with maxSizeMb 1 gives ceil(5.0) = 5, which the decoder rounds
            // down to 4 (a quarter of the width and height), and a 300 KB file gives 1, so it is
            // not downsampled. The ratio uses compressed bytes, not pixel count.
            options.inSampleSize = (int) Math.max(1, Math.ceil(dataSize * 1.0F / (1024 * 1024 * maxSizeMb)));
            // 压缩图片
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            // decodeFile returns null for data it cannot decode as an image, which leaves
            // compressedFile null.
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Encoding goes to memory first, so the target file is created only after compress
                // has finished.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                String ext = getFileExtension(filePath);
                FileOutputStream fos = null;
                try {
                    // The name keeps the source extension though the bytes are always JPEG, and
                    // two calls in the same millisecond with the same extension write the same
                    // file. If writing throws, null is returned.
                    compressedFile = new File(ImagePicker.getInstance().getCacheDirPath(context) + File.separator + System.currentTimeMillis() + ext);
                    fos = new FileOutputStream(compressedFile);
                    fos.write(baos.toByteArray());
                    fos.flush();
                } catch (Exception e) {
                    Logger.logException(e);
                    compressedFile = null;
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (baos != null) {
                            baos.close();
                        }
                    } catch (IOException e) {
                        Logger.logException(e);
                    }
                }
            }
        } else {
            // a missing file is handed back unchanged
            compressedFile = file;
        }
        return compressedFile;
    }

    /**
     * Returns the suffix from the last dot, with the dot included, so "/img/a.png" gives ".png". A
     * null or empty path, or one with no dot, gives ".jpg".
     */
    private static String getFileExtension(String path) {
        String ext = ".jpg";
        if (!TextUtils.isEmpty(path)) {// 防止空指针
            int index = path.lastIndexOf('.');
            if (index != -1) {
                ext = path.substring(index);
            }
        }
        return ext;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, and decodeByteArray
     * returns null when the bytes are not an image.
     */
    public static Bitmap decodeBase64Bitmap(String bitmap) {
        byte[] bytes = Base64.decode(bitmap, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /**
     * view转为bitmap
     *
     * @param view 需要转bitmap的View
     * @return bitmap
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = null;
        if (view != null) {
            // The bitmap takes the view's laid-out size; before layout both sizes are 0, and
            // createBitmap throws IllegalArgumentException.
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Returns the file's absolute path, or null when either argument is null or anything thrown
     * while opening, writing or flushing is caught; those exceptions are not logged.
     */
    @Nullable
    public static String saveBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format, File saveFile) {
        if (bitmap == null || saveFile == null) {
            return null;
        }
        ConvertUtils.prepareFile(saveFile);

        String cachePath = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(saveFile);
            // PNG is lossless and ignores the quality value; for JPEG and WEBP, 100 keeps the most
            // detail.
            bitmap.compress(format, 100, fos);
            fos.flush();
            cachePath = saveFile.getAbsolutePath();
        } catch (Exception e) {
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }

        return cachePath;
    }

    /**
     * 创建二维码
     *
     * @param content 二维码内容
     * @param size    二维码大小
     * @return 返回二维码Bitmap
     */
    public static Bitmap createQrCode(String content, int size) throws WriterException {
        // A margin of 0 leaves no quiet zone, unlike ZXing's default of 4 modules.
        return createQrCodeWithMargin(content, size, 0);
    }

    /**
     * 带 padding的二维码
     *
     * @param content 二维码内容
     * @param size    二维码大小
     * @param margin  留白数
     * @return 二维码Bitmap
     */
    public static Bitmap createQrCodeWithMargin(String content, int size, int margin) throws WriterException {
        // UTF-8 lets non-ASCII content be encoded, and MARGIN sets the blank border in modules.
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, 1);
        hints.put(EncodeHintType.MARGIN, margin);

        MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, size, size, hints);

        // encode stretches the modules to fill size by size, but when size is smaller than the
        // code needs, the matrix comes back larger, so the bitmap dimensions are read from the
        // matrix.
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // A new int array is all 0, which is fully transparent, so only the dark modules are
        // written and the background stays transparent rather than white.
        int[] data = new int[width * height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                if (bitMatrix.get(x, y))
                    data[y * width + x] = 0xff000000; // 色块

        Bitmap qrCode = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        qrCode.setPixels(data, 0, width, 0, 0, width, height);
        return qrCode;
    }

    /**
     * 将bitmap与png 后缀名一起转换成字节
     *
     * @param bitmap 图片
     * @return png bytes
     */
    public static byte[] toPngBytes(Bitmap bitmap) {
        // A null bitmap throws NullPointerException here.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * 加载资源图片
     *
     * @param context  上下文
     * @param resource resource id
     * @return bitmap
     */
    public static Bitmap loadResourceBitmap(Context context, int resource) {
        return BitmapFactory.decodeResource(context.getResources(), resource);
    }

    /**
     * drawable转bitmap
     *
     * @param drawable drawable
     * @return bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Only three drawable types are handled; any other type, or null, yields null.
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            // The drawable's own bitmap is handed back, not a copy.
            bitmap = bd.getBitmap();
        } else if (drawable instanceof ColorDrawable) {
            ColorDrawable cd = (ColorDrawable) drawable;
            // A fixed 32 by 32 square filled with the color, whatever the drawable's bounds.
            bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(cd.getColor());
        } else if (drawable instanceof NinePatchDrawable) {
            NinePatchDrawable npd = (NinePatchDrawable) drawable;
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // draw paints only within the bounds, so they are set to the intrinsic size first;
            // this overwrites whatever bounds the caller's drawable had.
            npd.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            npd.draw(canvas);
        }
        return bitmap;
    }
}
