/*
 * A singleton that returns wall-clock time in milliseconds from System.currentTimeMillis, which
 * can jump when the device clock is changed.
 */
package com.chat.base.utils;

public class WKTimeUtils {
    private WKTimeUtils() {
    }

    private static class Holder {
        static final WKTimeUtils INSTANCE = new WKTimeUtils();
    }

    public static WKTimeUtils getInstance() {
        return Holder.INSTANCE;
    }

    public long getCurrentMills() {
        return System.currentTimeMillis();
    }
}
