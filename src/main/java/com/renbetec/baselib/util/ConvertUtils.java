package com.renbetec.baselib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.renbetec.baselib.core.BaseApplication;
import com.renbetec.baselib.e.digest.Md5Utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File helpers of the upgrade download and the image saving.
 */
public class ConvertUtils {

    /**
     * True when the file's MD5 equals the checksum, case ignored. An empty checksum is not
     * checked.
     */
    public static boolean verifyFile(String checksum, File file) throws IOException {
        if (checksum == null || checksum.length() == 0) {
            return file.exists();
        }
        byte[] bytes;
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            bytes = new byte[(int) in.length()];
            in.readFully(bytes);
        }
        return checksum.equalsIgnoreCase(Md5Utils.md5Hex(bytes));
    }

    /**
     * Hands the downloaded, verified package to the system installer: from Android 7 on through
     * the app's FileProvider (the package lies in the external cache), before that as a file.
     */
    public static void handleDownloadedFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists() || !file.setReadable(true, false)) {
            throw new IOException("Cannot open " + path);
        }
        Context context = BaseApplication.getInstance();
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /**
     * Creates the parent folders and removes an old file of the same name.
     */
    public static void prepareFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A new file in the public pictures folder, named by the time, with the format as extension.
     */
    public static File createFileName(String format) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(dir, System.currentTimeMillis() + "." + format.toLowerCase());
    }
}
