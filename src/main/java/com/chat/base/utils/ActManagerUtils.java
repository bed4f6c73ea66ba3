/*
 * Keeps weak references to activities, ordered by their last resume, fed by lifecycle callbacks. A
 * resume moves the activity to the end of the list and a destroy removes it. Both also prune
 * references whose activity was collected. The current-activity lookup walks from the newest entry
 * and skips any activity that is finishing or destroyed. Each method that touches the list is
 * synchronized on the singleton.
 */
package com.chat.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪 Activity，提供当前前台 Activity。由 Application 注册。
 */
public class ActManagerUtils implements Application.ActivityLifecycleCallbacks {
    // 按最近一次 onResume 排序，最后一个为最新
    private final List<WeakReference<Activity>> resumed = new ArrayList<>();

    private ActManagerUtils() {
    }

    private static class Holder {
        /**
         * The holder class creates the instance lazily and thread-safely on the first getInstance
         * call.
         */
        static final ActManagerUtils INSTANCE = new ActManagerUtils();
    }

    public static ActManagerUtils getInstance() {
        return Holder.INSTANCE;
    }

    /** 最近一次 resume 且未 finishing/destroyed 的 Activity，没有则为 null */
    public synchronized Activity getCurrentActivity() {
        for (int i = resumed.size() - 1; i >= 0; i--) {
            Activity a = resumed.get(i).get();
            // If the newest activity is finishing, the lookup falls back to the one resumed before
            // it. It returns null only when no live activity remains.
            if (a != null && !a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    private void remove(Activity activity) {
        // Compares by identity, and also drops entries whose activity has been collected, so dead
        // references do not pile up.
        resumed.removeIf(ref -> ref.get() == null || ref.get() == activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // Removing first keeps each activity in the list at most once, so a re-resume moves it to
        // the end.
        remove(activity);
        resumed.add(new WeakReference<>(activity));
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        remove(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
