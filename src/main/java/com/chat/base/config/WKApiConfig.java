package com.chat.base.config;

import android.text.TextUtils;

import com.chat.base.utils.WKMediaUrlHelper;

/**
 * API 地址配置。baseUrl 以 "/v1/" 结尾，由 initBaseURL 设置。
 */
public class WKApiConfig {
    public static String baseUrl = "";

    private WKApiConfig() {
    }

    /** api 不带结尾 "/"，例如 https://host */
    public static void initBaseURL(String api) {
        baseUrl = api + "/v1/";
    }

    /** 把存储的媒体路径转成可加载的 URL；空路径返回 "" */
    public static String getShowUrl(String path) {
        if (TextUtils.isEmpty(path)) return "";
        return WKMediaUrlHelper.toRequestUrl(path);
    }
}
