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
        Context ctx = WKConfig.getInstance().getContext();
        return ctx == null ? null : ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private String uidKey(String key) {
        return WKConfig.getInstance().getUid() + "_" + key;
    }

    /** 不存在时返回 "" */
    public String getSP(String key) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) return "";
        String v = sp.getString(key, "");
        return v == null ? "" : v;
    }

    public void putSP(String key, String value) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) return;
        sp.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) return;
        sp.edit().putInt(key, value).apply();
    }

    public void putSPWithUID(String key, String value) {
        putSP(uidKey(key), value);
    }

    /** 不存在时返回 ""，从不为 null */
    public String getSPWithUID(String key) {
        return getSP(uidKey(key));
    }

    /** 不存在时返回 -1 */
    public int getIntWithUID(String key) {
        SharedPreferences sp = sp();
        if (sp == null || key == null) return -1;
        return sp.getInt(uidKey(key), -1);
    }

    public void putIntWithUID(String key, int value) {
        putInt(uidKey(key), value);
    }
}
