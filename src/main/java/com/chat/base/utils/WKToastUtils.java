/*
 * Shows short toasts using WKConfig's context, and routes calls from other threads to the main
 * looper.
 */
package com.chat.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.chat.base.config.WKConfig;

/**
 * Toast 工具，使用 WKConfig 的应用上下文，总在主线程显示。
 */
public class WKToastUtils {
    private final Handler main = new Handler(Looper.getMainLooper());

    private WKToastUtils() {
    }

    private static class Holder {
        static final WKToastUtils INSTANCE = new WKToastUtils();
    }

    public static WKToastUtils getInstance() {
        return Holder.INSTANCE;
    }

    public void showToastNormal(String text) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) return;
        // On the main thread it shows at once. Otherwise it posts to the main looper so the Toast
        // is created there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(text);
        } else {
            main.post(() -> show(text));
        }
    }

    private void show(String text) {
        Toast.makeText(WKConfig.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
