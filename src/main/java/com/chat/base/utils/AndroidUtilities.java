/*
 * Static helpers built on the system display metrics and a handler bound to the main looper.
 */
package com.chat.base.utils;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸、dp 换算与主线程调度。
 */
public class AndroidUtilities {
    public static Point displaySize = new Point();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    static {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Filled once, when the class loads, from the system metrics.
        displaySize.set(dm.widthPixels, dm.heightPixels);
    }

    private AndroidUtilities() {
    }

    public static int dp(float value) {
        // Rounds up, so a fractional result never shrinks. For example, 1dp at density 2.75 gives
        // 3.
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }

    /** 投递到主线程执行 */
    public static void runOnUIThread(Runnable runnable) {
        // post queues the runnable even when the caller is already on the main thread, so it runs
        // later, not inline.
        MAIN.post(runnable);
    }
}
