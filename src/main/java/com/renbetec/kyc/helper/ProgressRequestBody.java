package com.renbetec.kyc.helper;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * An image file upload that reports how much of it was written, in percent.
 */
public class ProgressRequestBody extends RequestBody {

    public interface UploadProgressListener {
        void onProgress(int progress);
    }

    private static final int SEGMENT_SIZE = 2048;

    private final File file;
    private final UploadProgressListener listener;

    public ProgressRequestBody(File file, UploadProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("image/*");
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        long total = contentLength();
        long written = 0;
        try (Source source = Okio.source(file)) {
            long read;
            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                written += read;
                sink.flush();
                // Integer percent of the file length: 6144 of 8192 bytes gives 75. An empty file
                // reports 100 and never divides by zero.
                listener.onProgress(total == 0 ? 100 : (int) (written * 100 / total));
            }
        }
    }
}
