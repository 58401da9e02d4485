/*
 * Singleton that starts the gallery (request 126), the camera (128) or the system crop activity
 * (127), then turns the matching onActivityResult into one call on a PickCallback. Images pass
 * through fixed files under the external cache "crop" folder. A gallery pick is first copied to a
 * local file, and a camera shot is written straight to a file. Crop then reads whichever source
 * cameraFile points to. The callback is one-shot: each result clears it, and it is put back only
 * when a crop step is chained, so setCallback must come before each pick.
 */
package com.renbetec.baselib.e.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.renbetec.baselib.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImagePicker {

    /**
     * When true, both gallery and camera results go through the crop activity before the callback
     * fires.
     */
    private boolean cropEnabled = true;
    /**
     * Set by createCameraUri; while non-null, buildCropIntent crops this camera file instead of
     * the gallery copy.
     */
    private File cameraFile;
    private PickCallback callback;
    private PickOptions config = new PickOptions();

    private static class InstanceHolder {
        private static ImagePicker instance = new ImagePicker();
    }

    private ImagePicker() {
    }

    public static ImagePicker getInstance() {
        return InstanceHolder.instance;
    }

    public ImagePicker setCropEnabled(boolean cropEnabled) {
        this.cropEnabled = cropEnabled;
        return this;
    }

    /**
     * Must be forwarded from the host's onActivityResult; results for any other request code are
     * cleared and ignored.
     */
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // The callback is taken and cleared first, so one result is delivered at most once, and a
        // result with no pending callback does nothing.
        PickCallback callback = this.callback;
        this.callback = null;
        if (callback == null)
            return;

        // Cancellation is reported for every request code before the switch runs.
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }

        switch (requestCode) {
            //拾取图片
            case 126:
                if (data == null) {
                    callback.onError("");
                    break;
                }
                // 读取图片数据
                copyUriToFile(act, data.getData(), getPicFile(act));
                // copyUriToFile deletes the target on failure, so a missing file here means the
                // copy did not succeed.
                if (!getPicFile(act).exists()) {
                    callback.onError("");
                    break;
                }
                if (cropEnabled) {
                    // Restores the callback so the later crop result (127) can reach it, and
                    // clears cameraFile so the gallery copy is cropped.
                    this.callback = callback;
                    cameraFile = null;
                    cropImage(act);
                } else {
                    callback.onPicked(Uri.fromFile(getPicFile(act)));
                }
                break;

            //拍照获取到的图片
            case 128:
                if (resultCode != Activity.RESULT_OK) {
                    callback.onError("");
                    break;
                }
                if (cropEnabled) {
                    this.callback = callback;
                    // cropImage reads cameraFile synchronously while building the intent, so
                    // cameraFile is cleared only afterwards.
                    cropImage(act);
                } else {
                    callback.onPicked(Uri.fromFile(cameraFile));
                }
                cameraFile = null;
                break;

            //处理裁切后的图片
            case 127:
                // A crop result other than OK or cancel produces no callback at all, since the
                // callback was already cleared.
                if (resultCode == Activity.RESULT_OK) {
                    Logger.debug("Photo cropped!");
                    callback.onPicked(Uri.fromFile(getCropFile(act, true)));
                }
                break;
        }
    }

    //调起相机拍照
    public void captureImage(Activity activity) {
        // Any failure, for example no camera app, is only logged, and no callback fires.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri cameraUri = createCameraUri(activity); // 创建图片地址uri，用于保存拍照后的照片
            // Because the camera app writes the photo to this URI, the result handler does not
            // need the returned Intent data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri); // 使用putExtra(Stringname,Parcelablevalue)
            activity.startActivityForResult(intent, 128);
        } catch (Exception e) {
            Logger.error("capture image exception - " + e.getMessage());
        }
    }

    /**
     * Side effect: sets cameraFile, which marks the next crop as a camera crop.
     */
    private Uri createCameraUri(Context context) {
        File f = new File(context.getExternalCacheDir(), "crop"); //设定缓存路径
        if (!f.exists()) {
            f.mkdir();
        }
        cameraFile = new File(f.getPath(), "camera_cache_file.jpg");

        // From Android N on, plain file URIs passed to other apps are rejected, so a FileProvider
        // content URI is used; the authority is the package name plus ".fileprovider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", cameraFile);
        } else {
            return Uri.fromFile(cameraFile);
        }
    }

    //调起相册
    public void pickImage(Activity activity) {
        try {
            Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(it, 126);
        } catch (Exception e) {
            Logger.error("no action:android.intent.action.PICK", e);
        }
    }


    /**
     * Replaces any earlier pending callback; set it before pickImage or captureImage.
     */
    public ImagePicker setCallback(PickCallback callback) {
        this.callback = callback;
        return this;
    }

    //处理裁切后的图片
    private void cropImage(Activity activity) {
        // Failures are only logged; the callback was already re-stored by onActivityResult and
        // then stays pending.
        try {
            // Removes the previous crop output, so the file returned for request 127 comes from
            // this crop.
            File cropFile = getCropFile(activity, true);
            if (cropFile.exists()) {
                cropFile.delete();
            }
            Intent cropIntent = buildCropIntent(activity);
            activity.startActivityForResult(cropIntent, 127);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    // 裁切后图片存储路径
    private File getCropFile(Context context, boolean zoned) {
        // With zoned true the result is crop/crop_cache_file.jpg in the external cache; otherwise
        // it is crop/pic_cache_file.jpg in the internal cache. All calls here pass true.
        File f;
        String cropPath;
        if (zoned) {
            f = new File(context.getExternalCacheDir(), "crop");
            cropPath = "crop_cache_file.jpg";
        } else {
            f = new File(context.getCacheDir(), "crop");
            cropPath = "pic_cache_file.jpg";
        }
        if (!f.exists()) {
            f.mkdir();
        }
        return new File(f.getPath(), cropPath);
    }

    // 拾取图片存储路径
    private File getPicFile(Context context) {
        // Shares the "crop" folder with the camera file; each new gallery pick overwrites the same
        // file.
        File f = new File(context.getExternalCacheDir(), "crop");
        if (!f.exists()) {
            f.mkdir();
        }
        return new File(f.getPath(), "pic_cache_file.jpg");
    }

    // 读取图片数据
    private void copyUriToFile(Activity activity, Uri src, File dst) {
        // Streams the content behind src into dst in 1 KB chunks; the BitmapFactory options are
        // not used.
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            is = activity.getContentResolver().openInputStream(src);
            fos = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            Logger.logException(e);
            // Deleting the partial file lets the caller detect the failure with an exists() check.
            dst.delete();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null) {
                    // Closing happens in finally so both streams are released even after a read
                    // failure; the output is flushed before it is closed.
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }


    //配置参数
    private Intent buildCropIntent(Activity activity) {
        // All crop extras come from config, so changes to PickOptions change what the crop
        // activity receives.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", config.cropFlag); //可裁剪
        intent.putExtra("scale", config.scaleFlag);
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", config.aspectX);
        intent.putExtra("aspectY", config.aspectY);
        // ouputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", config.outputX);
        intent.putExtra("outputY", config.outputY);
        intent.putExtra("return-data", config.returnData);
        intent.putExtra("outputFormat", config.outputFormat); //返回格式
        intent.putExtra("noFaceDetection", config.noFaceDetection);
        intent.putExtra("scaleUpIfNeeded", config.scaleUpIfNeeded);

        // The crop output goes to the same file that onActivityResult reads for request 127.
        intent.putExtra("output", Uri.fromFile(getCropFile(activity, true)));
        // 调用系统裁切功能
        File src = cameraFile != null ? cameraFile : getPicFile(activity);
        // Above API 23 the source must be a content URI, matching the SDK check in
        // createCameraUri.
        if (Build.VERSION.SDK_INT > 23) {
            intent.setDataAndType(FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", src), config.mimeType);
            // Lets the crop app read the FileProvider URI without holding storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(src), config.mimeType);
        }
        return intent;
    }

    //获取缓存文件夹路径
    public String getCacheDirPath(Context context) {
        // Creates the folder if needed and returns the folder that holds the camera, pick and crop
        // files.
        File f = new File(context.getExternalCacheDir(), "crop");
        if (!f.exists()) {
            f.mkdir();
        }
        return f.getAbsolutePath();
    }
}
