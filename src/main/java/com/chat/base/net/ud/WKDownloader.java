/*
 * download runs save on a new thread for each call. It relays progress, success and failure to the
 * listener through the main looper, passing the url as the tag. save streams the response in 8 KB
 * reads into a temporary sibling file and renames it only after the whole body has arrived, so
 * savePath is filled only by a completed download. The token header is sent only for URLs that
 * WKMediaUrlHelper.needsAuthToken accepts.
 */
package com.chat.base.net.ud;

import android.os.Handler;
import android.os.Looper;

import com.chat.base.net.OkHttpUtils;
import com.chat.base.utils.WKMediaUrlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.IntConsumer;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载：后台线程写临时文件，成功后改名为 savePath；回调在主线程，tag 为 url。
 */
public class WKDownloader {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private WKDownloader() {
    }

    private static class Holder {
        static final WKDownloader INSTANCE = new WKDownloader();
    }

    public static WKDownloader getInstance() {
        return Holder.INSTANCE;
    }

    public void download(String url, String savePath, WKProgressManager.IProgress listener) {
        new Thread(() -> {
            try {
                // Progress and success are posted from the same thread to one Handler, so the
                // listener receives every progress value before onSuccess.
                save(url, savePath, p -> MAIN.post(() -> listener.onProgress(url, p)));
                MAIN.post(() -> listener.onSuccess(url, savePath));
            } catch (Exception e) {
                // Falls back to a fixed message when the exception has none.
                String msg = e.getMessage() != null ? e.getMessage() : "download failed";
                MAIN.post(() -> listener.onFail(url, msg));
            }
        }, "wk-download").start();
    }

    /** 阻塞下载到 savePath（先写 savePath.tmp，失败时删掉）；progress 收到变化的百分比，可为 null */
    public static void save(String url, String savePath, IntConsumer progress) throws IOException {
        File target = new File(savePath);
        File tmp = new File(savePath + ".tmp");
        try {
            // Creates any missing directories above the target; an existing directory is fine.
            target.getParentFile().mkdirs();
            Request request = new Request.Builder().url(url).build();
            try (Response response = OkHttpUtils.getInstance()
                    .okHttpClientForDownload(WKMediaUrlHelper.needsAuthToken(url))
                    .newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-success status is turned into an IOException so the cleanup below runs.
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("download HTTP " + response.code());
                }
                long total = body.contentLength();
                long written = 0;
                int last = -1;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream();
                     FileOutputStream out = new FileOutputStream(tmp)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        // For example, with 200000 bytes total the value after 8192 bytes is 4.
                        // With an unknown length (-1), p stays -1, which equals the initial last,
                        // so no progress is reported at all.
                        int p = total > 0 ? (int) (written * 100 / total) : -1;
                        if (progress != null && p != last) {
                            last = p;
                            progress.accept(p);
                        }
                    }
                }
            }
            // renameTo returns false instead of throwing, so the failure is raised here.
            if (!tmp.renameTo(target)) throw new IOException("rename failed");
        } catch (Exception e) {
            // Removes any partial temp file on every failure, then rethrows the original
            // exception.
            tmp.delete();
            throw e;
        }
    }
}
