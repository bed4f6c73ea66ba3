/*
 * Uploads one local file as the body of a single HTTP PUT on its own background thread, using one
 * lazily built OkHttp client that every call shares. The request body streams the file in 8 KiB
 * reads and maps the bytes written onto a progress range the caller gives, sending each change to
 * WKProgressManager. The final result goes to a Callback, and every progress update and callback
 * is posted to the main thread through one Handler.
 */
package com.chat.base.net.ud;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

/**
 * Direct upload: a raw OkHttp PUT of the original file body to the given URL,
 * with long read/write timeouts, streamed from the file with progress callbacks.
 */
public final class WKDirectUploadClient {

    /**
     * Built once, on first use, by client(). It is volatile so that the double-checked lock
     * publishes a fully built client to other upload threads.
     */
    private static volatile OkHttpClient rawClient;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private WKDirectUploadClient() {
    }

    public interface Callback {
        void onSuccess();

        void onError(String message);
    }

    private static OkHttpClient client() {
        if (rawClient == null) {
            synchronized (WKDirectUploadClient.class) {
                // The second check inside the lock keeps two racing threads from each building a
                // client.
                if (rawClient == null) {
                    rawClient = new OkHttpClient.Builder()
                            .connectTimeout(120, TimeUnit.SECONDS)
                            .readTimeout(120, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.MINUTES)
                            .build();
                }
            }
        }
        return rawClient;
    }

    /**
     * PUT the file to {@code directUrl} on a background thread, reporting progress to
     * {@link WKProgressManager} for {@code tag} within [progressStart, progressEnd).
     * Callbacks are delivered on the main thread.
     *
     * @param progressStart starting value of the progress range
     * @param progressEnd   ending value of the progress range (exclusive)
     */
    public static void putFile(String directUrl, String contentType, File file, Object tag,
                               int progressStart, int progressEnd, Callback callback) {
        // Each call starts a new thread, so the caller returns at once and learns the outcome only
        // through the callback.
        new Thread(() -> {
            try {
                MediaType mediaType = MediaType.parse(
                        contentType != null ? contentType : "application/octet-stream");
                RequestBody body = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return mediaType;
                    }

                    @Override
                    public long contentLength() {
                        // Declaring the exact length lets OkHttp send a Content-Length header
                        // instead of using chunked transfer encoding.
                        return file.length();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        byte[] buffer = new byte[8192];
                        long total = file.length();
                        long written = 0;
                        int lastProgress = -1;
                        try (FileInputStream in = new FileInputStream(file)) {
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                sink.write(buffer, 0, n);
                                written += n;
                                // An empty file never reports progress, which also avoids dividing
                                // by zero.
                                if (total > 0) {
                                    // The cast applies to the whole percentage, which is then
                                    // scaled into the range. With start 20, end 80 and half the
                                    // file written, 50 * 60 / 100 = 30, giving 50.
                                    int progress = progressStart
                                            + (int) ((written * 100f) / total)
                                            * Math.max(0, progressEnd - progressStart) / 100;
                                    // Completion is held one below progressEnd: 100% in 20..80
                                    // first computes 80, then clamps to 79. Reaching the end value
                                    // is left to whoever handles success.
                                    if (progress >= progressEnd) {
                                        progress = progressEnd - 1;
                                    }
                                    // Posting only when the integer value changes limits
                                    // main-thread messages to one per distinct value, rather than
                                    // one per 8 KiB read.
                                    if (progress != lastProgress) {
                                        lastProgress = progress;
                                        int p = progress;
                                        MAIN.post(() -> WKProgressManager.seekProgress(tag, p));
                                    }
                                }
                            }
                        }
                    }
                };
                Request request = new Request.Builder().url(directUrl).put(body).build();
                // execute() blocks this worker thread, and try-with-resources closes the response
                // on both branches. Any status outside 2xx is reported along with its code.
                try (Response response = client().newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        MAIN.post(callback::onSuccess);
                    } else {
                        MAIN.post(() -> callback.onError("direct upload HTTP " + response.code()));
                    }
                }
            } catch (Exception e) {
                // Catches I/O errors from streaming the file or from the call itself. A fixed
                // message is used when the exception has none.
                MAIN.post(() -> callback.onError(e.getMessage() != null ? e.getMessage() : "direct upload failed"));
            }
        }, "wk-direct-upload").start();
    }
}
