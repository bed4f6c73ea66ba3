/*
 * Stores strings and ints in one private preference file, with paired variants that scope a key to
 * the current user. The per-user key is built from WKConfig.getUid, so the same key reads a
 * different value after the user changes. When no user is saved the prefix is empty, so the key
 * "draft" becomes "_draft".
 */
package com.chat.base.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具。"WithUID" 的 key 以当前 uid 为前缀。
 */
public class WKSharedPreferencesUtil {
    private static final String SP_NAME = "wk_sp";

    private WKSharedPreferencesUtil() {
    }

    private static class Holder {
        static final WKSharedPreferencesUtil INSTANCE = new WKSharedPreferencesUtil();
    }

    public static WKSharedPreferencesUtil getInstance() {
        return Holder.INSTANCE;
    }

    private SharedPreferences sp() {
        // Requires WKConfig.setContext to have run first.
        return WKConfig.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private String uidKey(String key) {
        return WKConfig.getInstance().getUid() + "_" + key;
    }

    /** 不存在时返回 "" */
    public String getSP(String key) {
        return sp().getString(key, "");
    }

    public void putSP(String key, String value) {
        // apply writes to disk asynchronously, but the in-memory value is visible to the next read
        // immediately.
        sp().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public void putSPWithUID(String key, String value) {
        putSP(uidKey(key), value);
    }

    /** 不存在时返回 "" */
    public String getSPWithUID(String key) {
        return getSP(uidKey(key));
    }

    /** 不存在时返回 -1 */
    public int getIntWithUID(String key) {
        return sp().getInt(uidKey(key), -1);
    }

    public void putIntWithUID(String key, int value) {
        putInt(uidKey(key), value);
    }
}
