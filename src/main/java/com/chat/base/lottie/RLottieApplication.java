/*
 * Exposes one shared instance through getInstance, whose init takes a Context and performs no
 * work.
 */
package com.chat.base.lottie;

import android.content.Context;

/**
 * 轻量级Lottie引擎适配器
 */
public class RLottieApplication {
    private static final RLottieApplication INSTANCE = new RLottieApplication();

    public static RLottieApplication getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Lottie不需要初始化
    }
}
