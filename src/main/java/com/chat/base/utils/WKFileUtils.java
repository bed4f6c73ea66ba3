/*
 * File helpers that create directories, copy a local video into the shared Movies collection,
 * guess MIME types from extensions, and run a blocking download that reports success as a boolean.
 * On Q and above, the video copy inserts a pending MediaStore row, streams the file into it and
 * then publishes it, deleting the row on an I/O error. Below Q it copies into the public Movies
 * directory and asks the media scanner to index the result.
 */
package com.chat.base.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.chat.base.net.ud.WKDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 文件工具：建目录、保存视频到相册、MIME 类型、阻塞下载。
 */
public class WKFileUtils {
    private WKFileUtils() {
    }

    private static class Holder {
        static final WKFileUtils INSTANCE = new WKFileUtils();
    }

    public static WKFileUtils getInstance() {
        return Holder.INSTANCE;
    }

    public void createFileDir(String dir) {
        // mkdirs creates any missing parents. Its result is ignored, so an existing directory is
        // not treated as an error.
        new File(dir).mkdirs();
    }

    /** 把本地视频复制到 MediaStore.Video，返回是否成功 */
    public boolean saveVideoToAlbum(Activity activity, String path) {
        File src = new File(path);
        String mime = getMimeTypeForName(src.getName());
        if (!mime.startsWith("video/")) mime = "video/mp4";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Returns false if the insert fails. Exceptions from the copy reach the outer
                // catch and become false.
                return copyToMediaStore(activity.getContentResolver(), src, mime);
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            dir.mkdirs();
            // Keeps the source file name, so FileOutputStream overwrites a file of the same name
            // in Movies.
            File dest = new File(dir, src.getName());
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
                copy(in, out);
            }
            // The scan callback is null, so the scan is not awaited and true is returned at once.
            MediaScannerConnection.scanFile(activity, new String[]{dest.getAbsolutePath()}, new String[]{mime}, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean copyToMediaStore(ContentResolver resolver, File src, String mime) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, src.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, mime);
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (InputStream in = new FileInputStream(src); OutputStream out = resolver.openOutputStream(uri)) {
            // A null stream is turned into an IOException so the catch below removes the row.
            if (out == null) throw new IOException("no output stream");
            copy(in, out);
        } catch (IOException e) {
            // On an I/O error, the incomplete row is deleted and the error is rethrown.
            resolver.delete(uri, null, null);
            throw e;
        }
        ContentValues done = new ContentValues();
        done.put(MediaStore.Video.Media.IS_PENDING, 0);
        // Clearing the pending flag makes the video visible in the shared collection.
        resolver.update(uri, done, null, null);
        return true;
    }

    /** 按扩展名取 MIME 类型，未知返回 "*\/*" */
    public String getMimeTypeForName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0 && dot < fileName.length() - 1) {
                String ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                if (!TextUtils.isEmpty(mime)) return mime;
            }
        }
        return "*/*";
    }

    /** 阻塞下载到 destPath，成功时返回 true。不要在主线程调用 */
    public boolean downloadUrlToFile(String url, String destPath) {
        try {
            // Any exception from the save call becomes false, and a normal return counts as
            // success.
            WKDownloader.save(url, destPath, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream. Each pass writes only the n bytes actually read into
        // the 8 KB buffer.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Flushes before the caller's try-with-resources closes the streams.
        out.flush();
    }
}
