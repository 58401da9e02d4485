package com.renbetec.baselib.util;

import android.os.Environment;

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
     * Makes the downloaded package readable by the installer.
     */
    public static void handleDownloadedFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists() || !file.setReadable(true, false)) {
            throw new IOException("Cannot open " + path);
        }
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
