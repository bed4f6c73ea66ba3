/*
 * Wraps a click listener so that clicks within 500ms of the last accepted click are dropped.
 */
package com.chat.base.utils.singleclick;

import android.os.SystemClock;
import android.view.View;

/**
 * 防连点：距上次生效点击 500ms 内的点击被忽略。
 */
public class SingleClickUtil {
    private static final long INTERVAL_MS = 500;

    private SingleClickUtil() {
    }

    public static void onSingleClick(View view, View.OnClickListener listener) {
        // A one-element array gives the lambda mutable state. Each call creates a separate window
        // for that view.
        long[] last = {-1}; // 尚未点击过（开机计时可能不足 500ms）
        view.setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            // For example, with a click accepted at 1000, a click at 1400 is dropped and one at
            // 1500 is accepted. Dropped clicks do not move the window.
            if (last[0] >= 0 && now - last[0] < INTERVAL_MS) return;
            last[0] = now;
            listener.onClick(v);
        });
    }
}
