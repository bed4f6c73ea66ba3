/*
 * Holds two OkHttp clients, built once per process: a plain one and a derived one that adds the
 * current token to each request. Because the token client comes from newBuilder, it shares the
 * plain client's connection pool and dispatcher.
 */
package com.chat.base.net;

import android.text.TextUtils;

import com.chat.base.config.WKConfig;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 共享的 OkHttp 客户端：接口请求用 getOkHttpClient()，下载用 okHttpClientForDownload()。
 */
public class OkHttpUtils {
    private final OkHttpClient plainClient = new OkHttpClient();
    /** 请求时读取当前 token，非空才加 `token` 头 */
    private final OkHttpClient tokenClient = plainClient.newBuilder().addInterceptor(chain -> {
        // The token is read on every request, so login and logout take effect without rebuilding
        // the client. header replaces any token header already set.
        Request request = chain.request();
        String token = WKConfig.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    }).build();

    private OkHttpUtils() {
    }

    private static class Holder {
        static final OkHttpUtils INSTANCE = new OkHttpUtils();
    }

    public static OkHttpUtils getInstance() {
        return Holder.INSTANCE;
    }

    public OkHttpClient getOkHttpClient() {
        return tokenClient;
    }

    /**
     * Downloads choose per URL whether to send the token, while API calls always use the token
     * client.
     */
    public OkHttpClient okHttpClientForDownload(boolean withToken) {
        return withToken ? tokenClient : plainClient;
    }
}
