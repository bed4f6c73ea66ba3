package com.chat.base.net.ud;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chat.base.net.OkHttpUtils;
import com.chat.base.utils.WKMediaUrlHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            MAIN.post(() -> {
                if (listener != null) listener.onFail(url, "invalid download url or path");
            });
            return;
        }
        new Thread(() -> run(url, savePath, listener), "wk-download").start();
    }

    private void run(String url, String savePath, WKProgressManager.IProgress listener) {
        File target = new File(savePath);
        File tmp = new File(savePath + ".tmp");
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = OkHttpUtils.getInstance()
                    .okHttpClientForDownload(WKMediaUrlHelper.needsAuthToken(url))
                    .newCall(request).execute()) {
                ResponseBody body = response.body();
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
                        if (total > 0) {
                            int p = (int) (written * 100 / total);
                            if (p != last) {
                                last = p;
                                MAIN.post(() -> {
                                    if (listener != null) listener.onProgress(url, p);
                                });
                            }
                        }
                    }
                }
            }
            if (target.exists()) target.delete();
            if (!tmp.renameTo(target)) {
                throw new IOException("rename failed");
            }
            MAIN.post(() -> {
                if (listener != null) listener.onSuccess(url, savePath);
            });
        } catch (Exception e) {
            tmp.delete();
            String msg = e.getMessage() != null ? e.getMessage() : "download failed";
            MAIN.post(() -> {
                if (listener != null) listener.onFail(url, msg);
            });
        }
    }
}
