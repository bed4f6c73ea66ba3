/*
 * Saves a bitmap as a JPEG at quality 95 into the shared Pictures collection and reports where it
 * went. On Q and above it goes through MediaStore, inserting a pending row and publishing it after
 * the write. Below Q it writes a file into the public Pictures directory and can ask the media
 * scanner to index it. Every exception is swallowed, and a non-null listener is called once with
 * the location or null.
 */
package com.chat.base.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片保存到相册。
 */
public class ImageUtils {
    private ImageUtils() {
    }

    private static class Holder {
        static final ImageUtils INSTANCE = new ImageUtils();
    }

    public static ImageUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 以 JPEG 存入 MediaStore.Images；listener 收到保存位置（Q 及以上为 content Uri），失败为 null。
     */
    public void saveBitmap(Activity activity, Bitmap bitmap, boolean notifyAlbum, ISaveBitmapListener listener) {
        String result = null;
        // The name comes from the current time in milliseconds, in the form IMG_<millis>.jpg.
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On this branch notifyAlbum is not consulted.
                result = saveToMediaStore(activity.getContentResolver(), bitmap, name);
            } else {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The mkdirs result is ignored. If the directory still does not exist, the
                // FileOutputStream constructor throws and result stays null.
                dir.mkdirs();
                File file = new File(dir, name);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                // Set only after the write block finishes without throwing, and the stream is
                // closed by then.
                result = file.getAbsolutePath();
                if (notifyAlbum) {
                    MediaScannerConnection.scanFile(activity, new String[]{result},
                            new String[]{"image/jpeg"}, null);
                }
            }
        } catch (Exception ignore) {
        }
        // Called on the caller's thread after all the work is done, with null for any failure.
        if (listener != null) listener.onResult(result);
    }

    private String saveToMediaStore(ContentResolver resolver, Bitmap bitmap, String name) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // IS_PENDING 1 hides the row from other apps until the write completes.
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A failed insert returns null, which the caller reports as failure.
        if (uri == null) return null;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new java.io.IOException("compress failed");
            }
        } catch (Exception e) {
            // On failure, the half-written row is deleted before the error is rethrown, so no
            // empty entry is left behind.
            resolver.delete(uri, null, null);
            throw e;
        }
        ContentValues done = new ContentValues();
        done.put(MediaStore.Images.Media.IS_PENDING, 0);
        // Clearing the pending flag publishes the image. The returned string is the content Uri,
        // not a file path.
        resolver.update(uri, done, null, null);
        return uri.toString();
    }

    public interface ISaveBitmapListener {
        void onResult(String path);
    }
}
