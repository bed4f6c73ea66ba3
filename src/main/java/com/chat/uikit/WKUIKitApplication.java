/*
 * Eagerly created singleton holding the application context; getContext returns null until init
 * runs, which WKApplication.onCreate does at start-up.
 */
package com.chat.uikit;

import android.content.Context;

/**
 * uikit 模块的应用级单例：持有 Application 上下文（通话小窗等由此取得 Application）。
 */
public class WKUIKitApplication {
    private static final WKUIKitApplication INSTANCE = new WKUIKitApplication();

    private Context context;

    private WKUIKitApplication() {
    }

    public static WKUIKitApplication getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one passed in, so this static reference
        // holds no Activity alive.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
