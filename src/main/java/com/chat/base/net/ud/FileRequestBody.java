/*
 * Counts bytes as the wrapped body is written and maps the count into a caller-chosen progress
 * band, so several stages of one upload can share a single bar. A new counting sink is made on
 * every writeTo call, so a repeated write starts its counters from zero. Only changed values are
 * posted, each to the main looper for WKProgressManager.seekProgress.
 */
package com.chat.base.net.ud;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 包装 RequestBody，写出时把进度（缩放到 [start, end)）报给 WKProgressManager，
 * 在主线程、仅在变化时回调。
 */
public class FileRequestBody extends RequestBody {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final RequestBody delegate;
    private final Object tag;
    private final int startProgress;
    private final int endProgress;

    public FileRequestBody(RequestBody delegate, Object tag, int startProgress, int endProgress) {
        this.delegate = delegate;
        this.tag = tag;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        ForwardingSink counting = new ForwardingSink(sink) {
            long written = 0;
            int lastProgress = -1;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                // An unknown (negative) or zero length reports nothing.
                if (total <= 0) return;
                // 与 WKDirectUploadClient 相同：先取整百分比再缩放，封顶 end-1
                int progress = startProgress
                        + (int) ((written * 100f) / total)
                        * (endProgress - startProgress) / 100;
                if (progress >= endProgress) {
                    progress = endProgress - 1;
                }
                if (progress != lastProgress) {
                    lastProgress = progress;
                    // Copied into a local so the posted lambda captures this value rather than a
                    // later one.
                    int p = progress;
                    MAIN.post(() -> WKProgressManager.seekProgress(tag, p));
                }
            }
        };
        BufferedSink buffered = Okio.buffer(counting);
        delegate.writeTo(buffered);
        // Flush pushes the last buffered bytes through the counting sink so they are written and
        // counted. The buffer is not closed, because closing it would also close the sink passed
        // in.
        buffered.flush();
    }
}
