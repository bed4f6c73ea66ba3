/*
 * Singleton with two concurrent maps keyed by tag: the registered listener and the last reported
 * progress. seekProgress records the value before notifying, so a screen that registers later can
 * read getLastProgress and resume from it. Success and failure only notify; neither clears the
 * stored progress, which stays until resetProgress or clearLastProgress is called.
 */
package com.chat.base.net.ud;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按 tag 分发上传/下载进度。每个 tag 一个监听（后注册的替换）；最后进度保留到被清除。
 * 监听在调用 seek/notify 的线程上回调。
 */
public class WKProgressManager {
    /**
     * ConcurrentHashMap rejects null keys, so every tag must be non-null.
     */
    private final Map<Object, IProgress> listeners = new ConcurrentHashMap<>();
    private final Map<Object, Integer> lastProgress = new ConcurrentHashMap<>();

    private WKProgressManager() {
    }

    private static class Holder {
        static final WKProgressManager INSTANCE = new WKProgressManager();
    }

    public static WKProgressManager getInstance() {
        return Holder.INSTANCE;
    }

    public static void seekProgress(Object tag, int progress) {
        getInstance().lastProgress.put(tag, progress);
        IProgress l = getInstance().listeners.get(tag);
        // With no listener registered, the value is still stored.
        if (l != null) l.onProgress(tag, progress);
    }

    public static void resetProgress(Object tag) {
        getInstance().lastProgress.remove(tag);
    }

    public static void notifyUploadSuccess(Object tag, String path) {
        IProgress l = getInstance().listeners.get(tag);
        if (l != null) l.onSuccess(tag, path);
    }

    public static void notifyFail(Object tag, String msg) {
        IProgress l = getInstance().listeners.get(tag);
        if (l != null) l.onFail(tag, msg);
    }

    /** 没有记录时返回 -1 */
    public static int getLastProgress(Object tag) {
        // -1 means nothing was recorded, which is distinct from a real 0.
        return getInstance().lastProgress.getOrDefault(tag, -1);
    }

    public void registerProgress(Object tag, IProgress listener) {
        listeners.put(tag, listener);
    }

    /**
     * Leaves the last progress in place.
     */
    public void unregisterProgress(Object tag) {
        listeners.remove(tag);
    }

    public void clearLastProgress(Object tag) {
        resetProgress(tag);
    }

    public interface IProgress {
        void onProgress(Object tag, int progress);

        void onSuccess(Object tag, String path);

        void onFail(Object tag, String msg);
    }
}
