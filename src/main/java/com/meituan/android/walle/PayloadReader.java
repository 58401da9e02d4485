/*
 * Opens the APK read-only, finds its signing block and collects its ID-to-value entries into a
 * map. get picks one ID and copies its bytes, and getString decodes those bytes as UTF-8. An I/O
 * failure or a missing signing block gives null instead of an exception, so callers only need a
 * null check.
 */
package com.meituan.android.walle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * 读取 APK 签名块中指定 ID 的数据
 */
public final class PayloadReader {

    public static String getString(File apkFile, int payloadId) {
        byte[] bytes = get(apkFile, payloadId);

        if (bytes != null) {
            try {
                return new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    public static byte[] get(File apkFile, int payloadId) {
        final Map<Integer, ByteBuffer> sigBlocks = getAll(apkFile);
        if (sigBlocks == null) {
            return null;
        }

        ByteBuffer byteBuffer = sigBlocks.get(payloadId);
        // An ID absent from the block gives null, just as a missing block does.
        return byteBuffer == null ? null : getBytes(byteBuffer);
    }

    private static byte[] getBytes(ByteBuffer byteBuffer) {
        // The buffer may view part of a larger backing array, so position and limit are shifted by
        // arrayOffset. Only the bytes from position to limit are copied, which needs an
        // array-backed buffer.
        byte[] buf = byteBuffer.array();
        int offset = byteBuffer.arrayOffset();
        return Arrays.copyOfRange(buf, offset + byteBuffer.position(), offset + byteBuffer.limit());
    }

    private static Map<Integer, ByteBuffer> getAll(File apkFile) {
        Map<Integer, ByteBuffer> rst = null;
        FileChannel ch = null;
        RandomAccessFile apk = null;
        try {
            apk = new RandomAccessFile(apkFile, "r");
            ch = apk.getChannel();

            // If either lookup throws, rst stays null and the method returns null.
            rst = ApkUtil.findIdValues(ApkUtil.findApkSigningBlock(ch).getFirst());

        } catch (IOException | SignatureNotFoundException ignored) {
        } finally {
            // The channel and the file are closed in separate guarded steps, so a failed close
            // neither skips the other close nor hides the result.
            if (ch != null) {
                try {
                    ch.close();
                } catch (IOException ignored) {
                }
            }
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException ignored) {
                }
            }
        }
        return rst;
    }
}
