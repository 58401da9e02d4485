/*
 * Downloads a file over HTTP with resume support and reports whole-number percent progress.
 * download sends a Range request from a given byte offset, streams the body into the file, checks
 * it against a checksum, then renames it and hands it on. A network interceptor on the client
 * wraps every response body in ProgressResponseBody. Its source counts bytes as they are read and
 * feeds PercentProgressListener, which passes each new percent to the PercentListener given to
 * setListener. Set the listener before calling download, because the field is read during the
 * transfer.
 */
package com.renbetec.appupgrade.download;

import com.renbetec.baselib.util.ConvertUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * @Description: 文件下载类
 * 使用示例：
 * Downloader downloader = new Downloader()
 * PercentListener listener = new PercentListener(){onPercent(String percent){}};
 * downloader.setListener(listener);
 * downloader.download(downloadUrl,  filePath,  checksum,  length);
 */
public class Downloader {

    /**
     * Read on every body read; if it is null, percents are still computed but not delivered.
     */
    private PercentListener listener;

    public void setListener(PercentListener listener) {
        this.listener = listener;
    }

    /**
     * Built once per Downloader: the copied builder keeps the 10 second connect timeout and adds
     * the interceptor, so every call on this client gets a progress-reporting body.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .build()
            .newBuilder()
            .addNetworkInterceptor(chain -> {
                Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), new PercentProgressListener()))
                        .build();
            })
            .build();

    /**
     * Returns true only when the body was written, the checksum matched and handleDownloadedFile
     * finished without IOException. Any exception along the way is printed and gives false.
     */
    public boolean download(String url, String dir, String checksum,long length) {
        boolean isSuccess = false;
        Call call = null;
        Response response = null;
        try {
            try {
                File file = new File(dir);
                // The RANGE header asks for the bytes from offset length to the end; with length 0
                // the whole file is requested.
                Request request = new Request.Builder()
                        .url(url)
                        .header("RANGE", "bytes="+length+"-")
                        .build();
                call = client.newCall(request);
                response = call.execute();

                // Only a 206 reply is appended; any other 2xx reply overwrites the file from the
                // start, because the server then sent the whole content. Non-2xx replies write
                // nothing and return false.
                if (response.isSuccessful()) {
                    //以追加方式写入文件末尾，配合 RANGE 续传
                    BufferedSink appendingSink = Okio.buffer(response.code() == 206
                            ? Okio.appendingSink(file) : Okio.sink(file));
                    try {
                        appendingSink.writeAll(response.body().source());
                    } finally {
                        if (appendingSink != null) {
                            appendingSink.close();
                        }
                    }
                    // Runs after the sink is closed, so every buffered byte is in the file; on a
                    // mismatch the file at dir is deleted.
                    if (ConvertUtils.verifyFile(checksum, new File(dir))) {
                        // Drops the last five characters of the path, so dir must end in a
                        // five-character suffix; a path ending in ".temp", for example, is renamed
                        // without it.
                        String newFileDir = dir.substring(0, dir.length() - 5);
                        new File(dir).renameTo(new File(newFileDir));
                        try {
                            ConvertUtils.handleDownloadedFile(newFileDir);
                            isSuccess = true;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ConvertUtils.deleteFile(dir);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On failure, cancelling stops any transfer still in flight; the finally block below
            // closes the response in every case.
            if (!isSuccess) {
                if (call != null) {
                    call.cancel();
                }
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return isSuccess;
    }

    /**
     * Passes type and length through unchanged and only intercepts reads of the body source.
     */
    public static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final DownloadProgressListener listener;
        private BufferedSource bufferedSource;

        public ProgressResponseBody(ResponseBody body, DownloadProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Cached, so the wrapping happens once and every reader shares the same byte counter.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // At end of stream read returns -1, which adds nothing, and the listener gets
                    // done=true with the final total.
                    totalRead += bytesRead != -1 ? bytesRead : 0;
                    // contentLength belongs to this response, so for a 206 reply the percents
                    // cover only the remaining bytes, not the whole file.
                    listener.onProgress(totalRead, body.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            };
        }
    }

    public interface DownloadProgressListener {
        /**
         * 下载进度
         *
         * @param bytesRead     当前读取字节长度
         * @param contentLength 总长度
         */
        void onProgress(long bytesRead, long contentLength, boolean done);
    }

    /**
     * An inner rather than static class, so it can reach the enclosing Downloader's listener.
     */
    public class PercentProgressListener implements DownloadProgressListener {

        /**
         * Holds the last percent text, so each whole percent is delivered at most once.
         */
        private StringBuilder lastText = new StringBuilder();

        @Override
        public void onProgress(long bytesRead, long totalSize, boolean done) {
            String current = formatPercent(bytesRead + 0L, totalSize + 0L);
            if (!current.equals(lastText.toString())) {
                if (lastText.length() > 0) lastText.delete(0, lastText.length());
                lastText.append(current);
                //控制数据回调频率
                if (Integer.parseInt(current) % 1 == 0) {
                    // Skips a zero count and any count beyond the stated total.
                    if (bytesRead <= totalSize && bytesRead != 0) {
                        //通知回调
                        if (listener != null)
                            listener.onPercent(lastText.toString());
                    }
                }
            }
        }

        private String formatPercent(long bytesRead, long totalSize) {
            // Integer truncation: 512 of 2048 bytes gives 100*512/2048 = 25. A totalSize of 0
            // throws ArithmeticException, which rises through the read and is caught in download
            // as a failure.
            int percent = (int) (100 * bytesRead / totalSize);
            return percent + "";
        }
    }
}
