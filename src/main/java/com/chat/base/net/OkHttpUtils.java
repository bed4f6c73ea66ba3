package com.chat.base.net;

import android.text.TextUtils;

import com.chat.base.config.WKConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 共享的 OkHttp 客户端：接口请求用 getOkHttpClient()，下载用 okHttpClientForDownload()。
 */
public class OkHttpUtils {
    private OkHttpClient apiClient;
    private OkHttpClient downloadClient;
    private OkHttpClient downloadClientWithToken;

    private OkHttpUtils() {
    }

    private static class Holder {
        static final OkHttpUtils INSTANCE = new OkHttpUtils();
    }

    public static OkHttpUtils getInstance() {
        return Holder.INSTANCE;
    }

    /** 请求时读取当前 token，非空才加 `token` 头 */
    private static final Interceptor TOKEN_INTERCEPTOR = chain -> {
        Request request = chain.request();
        String token = WKConfig.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            request = request.newBuilder().header("token", token).build();
        }
        return chain.proceed(request);
    };

    public synchronized OkHttpClient getOkHttpClient() {
        if (apiClient == null) {
            apiClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(TOKEN_INTERCEPTOR)
                    .build();
        }
        return apiClient;
    }

    public synchronized OkHttpClient okHttpClientForDownload(boolean withToken) {
        if (withToken) {
            if (downloadClientWithToken == null) {
                downloadClientWithToken = downloadBuilder().addInterceptor(TOKEN_INTERCEPTOR).build();
            }
            return downloadClientWithToken;
        }
        if (downloadClient == null) {
            downloadClient = downloadBuilder().build();
        }
        return downloadClient;
    }

    private OkHttpClient.Builder downloadBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .followRedirects(true)
                .followSslRedirects(true);
    }
}
