/* Stand-in for Walle library internals (com.meituan.android.walle:library, not served): only what ChannelReader and PayloadReader call. */
package com.meituan.android.walle;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.Map;

/** Finds the APK Signing Block (just before the ZIP central directory) and its id-value pairs. */
final class ApkUtil {
    private static final int EOCD_SIG = 0x06054b50;
    private static final long MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private ApkUtil() {
    }

    private static ByteBuffer read(FileChannel channel, long position, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        channel.read(buffer, position);
        buffer.flip();
        return buffer;
    }

    /** The whole block (both size fields, pairs and magic) and its offset in the file. */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel channel) throws IOException, SignatureNotFoundException {
        long fileSize = channel.size();
        if (fileSize < 22) throw new SignatureNotFoundException("not a zip file");
        int tailSize = (int) Math.min(fileSize, 22 + 0xffff);
        ByteBuffer tail = read(channel, fileSize - tailSize, tailSize);
        int eocd = -1;
        for (int i = tailSize - 22; i >= 0; i--) {
            if (tail.getInt(i) == EOCD_SIG && (tail.getShort(i + 20) & 0xffff) == tailSize - 22 - i) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) throw new SignatureNotFoundException("no end of central directory");
        long cdOffset = tail.getInt(eocd + 16) & 0xffffffffL;
        if (cdOffset < 32) throw new SignatureNotFoundException("no room for a signing block");
        ByteBuffer footer = read(channel, cdOffset - 24, 24);
        if (footer.getLong(8) != MAGIC_LO || footer.getLong(16) != MAGIC_HI) {
            throw new SignatureNotFoundException("no APK Signing Block before the central directory");
        }
        long blockSize = footer.getLong(0);
        long start = cdOffset - blockSize - 8;
        if (blockSize < 24 || blockSize > Integer.MAX_VALUE - 8 || start < 0) {
            throw new SignatureNotFoundException("bad APK Signing Block size " + blockSize);
        }
        ByteBuffer block = read(channel, start, (int) (blockSize + 8));
        if (block.getLong(0) != blockSize) throw new SignatureNotFoundException("APK Signing Block sizes differ");
        return new Pair<>(block, start);
    }

    /** Each pair: 8-byte length, 4-byte id, then length - 4 bytes of value (a slice of the block). */
    public static Map<Integer, ByteBuffer> findIdValues(ByteBuffer block) throws SignatureNotFoundException {
        block.order(ByteOrder.LITTLE_ENDIAN);
        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        int position = 8;
        int end = block.capacity() - 24;
        while (position + 12 <= end) {
            long length = block.getLong(position);
            if (length < 4 || length > end - position - 8) throw new SignatureNotFoundException("bad pair length " + length);
            int id = block.getInt(position + 8);
            ByteBuffer value = block.duplicate();
            value.position(position + 12);
            value.limit(position + 8 + (int) length);
            values.put(id, value.slice());
            position += 8 + (int) length;
        }
        return values;
    }
}
